/*
 * Checks that pushes handed to the manifest's receiver reach native code through
 * GluJNICallback.pushEvent, and that the push toggle is kept across starts. Each step delivers an
 * intent and runs the main looper, then reads the answers native would get by event number: a
 * single byte 1, null, or text. The tests trace those answers after registration, receipt and
 * opening of a notification. GluEmbeddedPush is reached only through static calls, so its state
 * carries from one test to the next unless reset.
 */
package com.nordanix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.urbanairship.push.IntentReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PushTest {
    /**
     * The one-byte answer that pushEvent gives where these tests expect a yes; it is compared by
     * content with assertArrayEquals.
     */
    private static final byte[] YES = { 1 };

    @After
    public void reset() {
        // Runs after each test: sets the toggle back to 1 and consumes the event left pending,
        // because GluEmbeddedPush is static and would otherwise carry this test's push into the
        // next.
        GluEmbeddedPush.togglePushSetting(1);
        GluEmbeddedPush.consumeEvent();
    }

    private static byte[] push(int event) {
        // The second and third arguments are always 0 and null here; a null result means native
        // gets no data for that event.
        return GluJNICallback.pushEvent(event, 0, null);
    }

    private static String text(int event) {
        return GluUtil.nativeBAToString(push(event));
    }

    /** What the push service hands the receiver declared in the manifest. */
    private static void deliver(Application app, Intent intent) {
        // setClass makes the broadcast explicit, so only IntentReceiver gets it, and idling the
        // main looper lets it handle the intent before the next assertion.
        app.sendBroadcast(intent.setClass(app, IntentReceiver.class));
        TestHost.idle();
    }

    private static Intent received(String alert, String extra) {
        return new Intent(IntentReceiver.ACTION_PUSH_RECEIVED)
                .putExtra(IntentReceiver.EXTRA_ALERT, alert).putExtra(IntentReceiver.EXTRA_EXTRA, extra);
    }

    @Test
    public void pushesReachNative() {
        Application app = TestHost.toGameScreen().getApplication();
        deliver(app, new Intent(IntentReceiver.ACTION_REGISTRATION_FINISHED));
        // A registration without an APID leaves event 9 without an answer; the one on the next
        // line makes text(9) give "apid-7".
        assertNull(push(9));
        deliver(app, new Intent(IntentReceiver.ACTION_REGISTRATION_FINISHED).putExtra(IntentReceiver.EXTRA_APID, "apid-7"));
        deliver(app, received("Your crops are ready", "farm:crops"));

        // After one received push: 8 and 4 answer yes, 2 has none, 5 and 6 give the alert and the
        // extra, and 10 stays null until the notification is opened.
        assertArrayEquals(YES, push(8));
        assertNull(push(2));
        assertArrayEquals(YES, push(4));
        assertEquals("Your crops are ready", text(5));
        assertEquals("farm:crops", text(6));
        assertEquals("apid-7", text(9));
        assertNull(push(10));

        deliver(app, new Intent(IntentReceiver.ACTION_NOTIFICATION_OPENED));
        // Opening the notification starts GameLet and makes event 10 answer yes once; 7, 4 and a
        // second 10 then give null, because the open used up the pending push.
        assertEquals(GameLet.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertArrayEquals(YES, push(10));
        assertNull(push(7));
        assertNull(push(4));
        assertNull(push(10));

        deliver(app, received("Energy is full", "farm:energy"));
        // A later push replaces the earlier alert text.
        assertEquals("Energy is full", text(5));
    }

    @Test
    public void theToggleIsKeptAcrossStartsAndHidesPushesWhileOff() {
        TestHost.toGameScreen();
        GluEmbeddedPush.setPendingData("Sale today", "shop:sale");
        // pushEvent(3, 0) flips the toggle, after which event 2 answers yes and the pending data
        // no longer shows through event 4.
        push(3);
        assertArrayEquals(YES, push(2));
        assertNull(push(4));

        // The next start reads the setting back from its file.
        GluEmbeddedPush.ENABLED = true;
        GluEmbeddedPush.onApplicationCreate();
        assertArrayEquals(YES, push(2));
        // pushEvent(3, 1) flips it back, so the same pending data answers yes through event 4
        // again.
        GluJNICallback.pushEvent(3, 1, null);
        assertArrayEquals(YES, push(4));

        // A push without its extra is not pending.
        GluEmbeddedPush.setPendingData("Sale today", null);
        assertNull(push(4));
    }
}
