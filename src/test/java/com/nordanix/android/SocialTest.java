/*
 * Checks Facebook and OpenFeint requests coming from native through GluJNICallback, by the return
 * values and request states they report. The fb helper converts text to a native byte array, and
 * fbState polls the request state. Idling the main looper lets queued UI-thread work run. The
 * after-method clears OpenFeint's static flags, which the second test changes.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SocialTest {

    @After
    public void reset() {
        GluOpenFeint.sm_initialized = false;
        Settings.OPENFEINT = true;
    }

    private static int fb(int event, String text) {
        // A null text is passed on as null. The last argument, a char array, is always null
        // through this helper.
        return GluJNICallback.facebookEvent(event, 0, text == null ? null : GluUtil.stringToNativeByteArray(text), null);
    }

    private static int fbState() {
        return fb(GluFBConnect.FB_EVENT_GET_REQUEST_STATE, null);
    }

    @Test
    public void facebookRequestsRunOnTheUiThreadAndNeverSignIn() {
        GameLet game = TestHost.toGameScreen();
        // Event 1 is accepted and stays pending through an idle. Only the cancelled activity
        // result sets it to failed, and event 6 then answers 0.
        assertEquals(1, fb(1, null));
        assertEquals(GluFBConnect.FB_STATE_PENDING, fbState());
        TestHost.idle();
        assertEquals(GluFBConnect.FB_STATE_PENDING, fbState());
        game.onActivityResult(GameLet.FACEBOOK_ACTIVITY_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(GluFBConnect.FB_STATE_FAILED, fbState());
        assertEquals(0, fb(6, null));

        // Event 4 with text stays pending until the main looper runs, then fails.
        assertEquals(1, fb(4, "I reached level 3"));
        assertEquals(GluFBConnect.FB_STATE_PENDING, fbState());
        TestHost.idle();
        assertEquals(GluFBConnect.FB_STATE_FAILED, fbState());
        assertEquals(0, fb(5, null));
        // Event 5 answers 0 with no text and 1 when given a char array that ends in \0.
        assertEquals(1, GluJNICallback.facebookEvent(5, 0, null, "Come and play\0".toCharArray()));
        assertEquals(1, fb(3, null));
        assertEquals(1, fb(2, null));
        TestHost.idle();
        assertEquals(GluFBConnect.FB_STATE_IDLE, fbState());
    }

    @Test
    public void theFirstEvent7InitialisesOpenFeintOnce() {
        GameLet game = TestHost.toGameScreen();
        // The first event 7 answers 0 and queues the init. After idling, event 7 answers 1 and no
        // init message is left queued.
        assertEquals(0, GluJNICallback.gameCenterEvent(7, 0, 0));
        TestHost.idle();
        assertEquals(1, GluJNICallback.gameCenterEvent(7, 0, 0));
        assertFalse(game.m_viewManipulationHandler.hasMessages(GameLet.HANDLER_MESSAGE_OPENFEINT_INIT));
        assertEquals(1, GluJNICallback.gameCenterEvent(4, 0, 0));
        assertEquals(0, GluJNICallback.gameCenterEvent(1, 0, 0));

        // A build with Glu-Openfeint off does not start it.
        GluOpenFeint.sm_initialized = false;
        Settings.OPENFEINT = false;
        // initialize with OPENFEINT off does not start it, so event 4 answers 0 where it answered
        // 1 before.
        GluOpenFeint.initialize();
        assertEquals(0, GluJNICallback.gameCenterEvent(4, 0, 0));
    }
}
