/*
 * Calls GluPlayHaven.playHavenEvent on the GL thread as native would and checks, through
 * NativeLog, the callbackEvent calls it makes back to native. Keys are global in PHConstants, so
 * reset() clears them after each test.
 */
package com.nordanix.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nordanix.host.GPU;
import com.playhaven.src.common.PHConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PlayHavenTest {

    @After
    public void reset() {
        PHConstants.setKeys(null, null);
    }

    /** playHavenEvent as native calls it, on the GL thread; the placement is a C string. */
    private static int ph(int event, int p1, String placement) {
        int[] result = new int[1];
        // A lambda can only write an array element, so the result comes back through a one-slot
        // array read after onGLThread returns.
        GPU.onGLThread(GluView.instance, () -> result[0] = GluPlayHaven.playHavenEvent(event, p1,
                placement == null ? null : GluUtil.stringToNativeByteArray(placement)));
        return result[0];
    }

    @Test
    public void requestsFromNativeAnswerNative() {
        TestHost.toGameScreen();
        NativeLog log = new NativeLog();
        ph(1, 0, "token-7");
        ph(2, 0, "secret-7");
        ph(4, 0, null);
        ph(5, 3, "level_end");
        ph(5, 0, "level_end");
        ph(5, 0, "more_games");
        // Event 6 answers 1 while level_end still has a request on the main looper. It was asked
        // for twice, so one task leaves 1 and a second task leaves 0.
        assertEquals(1, ph(6, 0, "level_end"));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, ph(6, 0, "level_end"));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(0, ph(6, 0, "level_end"));
        assertEquals(1, ph(6, 0, "more_games"));
        TestHost.idle();
        assertEquals(0, ph(6, 0, "more_games"));
        ph(7, 0x00640032, "more_games");
        assertEquals("more_games", GluPlayHaven.instance.m_activityNotificationParam);

        // After one callback 1, each of the three event 5 requests ends in a 5 followed by a 9
        // with no content.
        String noContent = "playHaven callbackEvent(5, 0, null)/playHaven callbackEvent(9, 0, no content)";
        assertEquals(asList(("playHaven callbackEvent(1, 0, null)/" + noContent + "/" + noContent + "/" + noContent).split("/")),
                log.lines());
    }

    @Test
    public void secretBeforeTokenIsRefusedAndNoPlacementIsCounted() {
        TestHost.toGameScreen();
        NativeLog log = new NativeLog();
        // Setting the secret without a token throws on the GL thread. Event 4 then reports the
        // error to native asynchronously, hence the await.
        assertThrows(RuntimeException.class, () -> ph(2, 0, "secret-7"));
        ph(4, 0, null);
        log.await("playHaven callbackEvent(2, 0, java.lang.IllegalStateException: PlayHaven keys not set)");

        ph(5, 0, null);
        // A request with no placement is still counted, under null.
        assertEquals(1, ph(6, 0, null));
        TestHost.idle();
        assertEquals(0, ph(6, 0, null));
    }
}
