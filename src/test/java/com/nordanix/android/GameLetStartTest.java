/*
 * Checks the start path: after setup, a GL surface on the dummy view and one run of the main
 * looper leave build variant 1 chosen, the dummy view dropped and the resource menu view made.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nordanix.host.GPU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GameLetStartTest {

    @Test
    public void startsThroughTheDummyViewToTheResourceMenu() {
        GameLet game = Robolectric.buildActivity(GameLet.class).setup().get();
        assertNotNull(game.dummyView);

        // The 480 by 800 size matches the qualifiers.
        GPU.surface(game.dummyView, GPU.gl(), 480, 800);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, game.m_buildVariant);
        assertNull(game.dummyView);
        assertNotNull(game.initialMenuView);
    }
}
