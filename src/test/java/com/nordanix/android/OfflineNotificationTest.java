/*
 * Exercises OfflineNotificationManager through GluJNICallback.notificationEvent, its queue and its
 * enable broadcast. Tests start the service with Robolectric, drive processNotificationQueue with
 * explicit times, and read posted notifications from the NotificationManager shadow. The service
 * instance and the cached enabled setting are static, so reset() unloads the service and sets the
 * cache back to -1 after each test.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class OfflineNotificationTest {
    // Entries are due an hour ahead, so the service's own thread leaves them to the test.
    private static final long HOUR = 3600000;

    @After
    public void reset() {
        OfflineNotificationManager.unloadONMService();
        OfflineNotificationManager.m_onmEnabled = -1;
    }

    /**
     * Strings become the char arrays notificationEvent takes. Null stays null, so entries can be
     * made without a message or payload.
     */
    private static int onm(int event, long delay, long expiration, String message, String payload) {
        return GluJNICallback.notificationEvent(event, delay, expiration,
                message == null ? null : message.toCharArray(), payload == null ? null : payload.toCharArray());
    }

    private static int onm(int event) {
        return onm(event, 0, 0, null, null);
    }

    private static OfflineNotificationManager startService() {
        return Robolectric.buildService(OfflineNotificationManager.class).create().get();
    }

    private static List<Notification> shown(GameLet game) {
        return shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void dueEntriesShowWhileTheGameIsAway() {
        GameLet game = TestHost.toGameScreen();
        OfflineNotificationManager onm = startService();
        long at = System.currentTimeMillis() + HOUR;
        // Event 10 turns notifications on, and event 12 reads that back.
        onm(10);
        assertEquals(1, onm(12));
        assertEquals(1, onm(1, at, 0, "Crops are ready", "farm:crops"));
        // An identical second entry is refused with 0. Event 5 takes a delay from now rather than
        // an absolute time.
        assertEquals(0, onm(1, at, 0, "Crops are ready", "farm:crops"));
        assertEquals(1, onm(5, HOUR + 60000, 0, "Energy is full", "farm:energy"));

        // While the game is on screen a due entry is not posted; event 6 reports 1 for it instead.
        // After event 8, event 6 answers 0.
        onm.processNotificationQueue(at);
        assertEquals(0, shown(game).size());
        assertEquals(1, onm(6));
        NativeLog log = new NativeLog();
        // The value event 7 returns is what native answered to systemEvent 11 with the entry's
        // payload, as the log line shows.
        int hash = onm(7);
        assertTrue(log.has("systemEvent(11, 0, farm:crops) -> " + hash));
        onm(8);
        assertEquals(0, onm(6));

        game.suspendNative();
        // Once the game is suspended, entries are posted. The energy entry, due about at plus
        // 60000 ms, falls inside at plus 120000.
        onm.processNotificationQueue(at + 120000);
        assertEquals("Energy is full", shown(game).get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, onm(4, 0, 0, "Harvest now", null));
        assertEquals(2, shown(game).size());

        // Event 11 turns notifications off and unloads the service. With the cache cleared, the
        // stored setting then reads false.
        onm(11);
        assertNull(OfflineNotificationManager.instance);
        OfflineNotificationManager.m_onmEnabled = -1;
        assertFalse(OfflineNotificationManager.getONMEnabled());
        onm(10);
        OfflineNotificationManager.m_onmEnabled = -1; // a new process: the service reads the setting
        startService();
        assertEquals(1, onm(12));
    }

    @Test
    public void theQueueSurvivesARestartWithoutRemovedOrExpiredEntries() {
        OfflineNotificationManager onm = startService();
        long at = System.currentTimeMillis() + HOUR;
        // The first and third entries share the payload farm:crops. The sale is due at minus 10000
        // but expires at minus 5000, which is before the processing time of at minus 1000.
        onm(1, at, 0, "Crops are ready", "farm:crops");
        onm(1, at, 0, "Energy is full", "farm:energy");
        onm(1, at, 0, "Wheat is ready", "farm:crops");
        onm(1, at - 10000, at - 5000, "Sale ends", "shop:sale");
        onm.processNotificationQueue(at - 1000);
        assertEquals(0, onm(6));
        assertEquals(0, onm(9, 0, 0, null, "farm:crops"));

        // After the restart the queue is reloaded. Both farm:crops entries went with event 9 and
        // the expired sale was dropped, so event 2 finds neither.
        OfflineNotificationManager.unloadONMService();
        startService();
        assertEquals(0, onm(2, at, 0, "Crops are ready", null));
        assertEquals(0, onm(2, at - 10000, at - 5000, "Sale ends", null));
        assertEquals(1, onm(3));
        assertEquals(0, onm(3));
    }

    private static void toggle(Application app, boolean on) {
        app.sendBroadcast(new Intent(OfflineNotificationManager.INTENT_ACTION_ONM_TOGGLED)
                .putExtra(OfflineNotificationManager.INTENT_PARAM_TOGGLED, on));
        TestHost.idle();
    }

    @Test
    public void gameQuitAndBootStartTheServiceOnlyWhenEnabled() {
        Application app = Robolectric.buildActivity(GameLet.class).setup().get().getApplication();
        ShadowApplication shadow = shadowOf(app);
        startService();
        toggle(app, true);
        OfflineNotificationManager.unloadONMService();
        shadow.clearStartedServices();
        // With notifications enabled, destroying the game starts the service again.
        OfflineNotificationManager.handleGameLetDestroy();
        assertEquals(OfflineNotificationManager.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        startService();
        toggle(app, false);
        assertNull(OfflineNotificationManager.instance);
        // With notifications disabled and the cache cleared, a boot broadcast starts no service.
        OfflineNotificationManager.m_onmEnabled = -1;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.idle();
        assertNull(shadow.getNextStartedService());
    }
}
