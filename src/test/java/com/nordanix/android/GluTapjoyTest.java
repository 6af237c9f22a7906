/*
 * Drives the Tapjoy bridge through GluJNICallback.tapjoyEvent under Robolectric and checks awarded
 * and spent points, banner requests, retries and the saved status file. Each test first reaches
 * the game screen through TestHost. startTapjoy then feeds five ticks and idles the UI thread so
 * the user data loads. settle joins GluTapjoy's points-request thread so the balance is known
 * before anything is asserted. Because the service's balance carries over between tests, every
 * expectation is written relative to serviceTotal as read at the start. restart destroys GluTapjoy
 * and builds it again, so the values asserted afterwards come from the status file in the secure
 * save directory.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAd;
import com.tapjoy.TapjoyNotifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GluTapjoyTest {

    /**
     * Sends a Tapjoy event with no extra data and returns the int that tapjoyEvent answers.
     */
    private static int tj(int type, int param) {
        return GluJNICallback.tapjoyEvent(type, param, null, null);
    }

    /** The total of points the service has given out so far (the stand-in's balance outlives a test). */
    private static int serviceTotal() {
        // A one-element array lets the anonymous notifier hand the balance out. It is read as soon
        // as getTapPoints returns, so only a notifier called before then counts; otherwise 0 comes
        // back.
        final int[] total = new int[1];
        TapjoyConnect.getTapjoyConnectInstance(null).getTapPoints(new TapjoyNotifier() {
            public void getUpdatePoints(String currency, int points) { total[0] = points; }
            public void getUpdatePointsFailed(String error) { }
        });
        return total[0];
    }

    /** The five ticks after which the user data is loaded on the UI thread. */
    private static void startTapjoy() {
        for (int i = 0; i < 5; i++) {
            tj(5, 16);
        }
        TestHost.idle();
    }

    /** Waits for the request for the points (a thread of GluTapjoy's) to be answered. */
    private static void settle() throws Exception {
        // The private thread field is read by reflection. A null field means no request is
        // running. join waits at most 5 seconds, so a request that never ends lets the test go on
        // instead of blocking.
        Field request = GluTapjoy.class.getDeclaredField("m_getTapPointsThread");
        request.setAccessible(true);
        Thread t = (Thread) request.get(GluTapjoy.instance);
        if (t != null) {
            t.join(5000);
        }
    }

    private static File dataFile() {
        return new File(GluUtil.getSecureSaveDirectory() + GluTapjoy.TAPJOY_STATUS_FILENAME);
    }

    /**
     * Mimics a new launch: the old instance is destroyed, a new one is made, started with five
     * ticks, and its points request is awaited.
     */
    private static void restart() throws Exception {
        GluTapjoy.onDestroy();
        new GluTapjoy();
        startTapjoy();
        settle();
    }

    @Test
    public void pointsAreAwardedSpentAndReported() throws Exception {
        TestHost.toGameScreen();
        int total = serviceTotal();
        // The points are awarded before the fifth tick, so the points request that follows the
        // user-data load already sees the extra 100.
        TapjoyConnect.awardPoints(100);
        for (int i = 0; i < 4; i++) {
            tj(5, 16);
        }
        // The count is taken after four ticks. The fifth tick is the one that asks for a featured
        // app and replaces the banner bitmap.
        int featuredRequests = TapjoyConnect.getFeaturedAppRequestCount();
        Bitmap banner = TapjoyDisplayAd.bitmapImage;
        tj(5, 16);
        assertEquals(featuredRequests + 1, TapjoyConnect.getFeaturedAppRequestCount());
        assertNotSame(banner, TapjoyDisplayAd.bitmapImage);
        assertEquals(0, tj(14, 0)); // the user data loads on the UI thread
        TestHost.idle();
        settle();
        // The service total and the amount left to spend both rise by 100, since nothing has been
        // spent yet.
        assertEquals(total + 100, tj(15, 0));
        assertEquals(total + 100, tj(3, 0));

        // The spend of 30 is accepted, and event 8 then gives back 30, the amount last spent.
        assertEquals(1, tj(4, 30));
        assertEquals(30, tj(8, 0));
        TapjoyConnect.awardPoints(50);
        tj(9, 0); // back in the game: the points are asked for again
        settle();
        tj(9, 0);
        settle();
        assertEquals(total + 150, tj(15, 0));
        // Worked numbers: 100 awarded minus 30 spent leaves total+70. The 50 new points make that
        // total+120, while the service now reports total+150.
        assertEquals(total + 120, tj(3, 0)); // only the new 50 were added
        assertEquals(1, tj(4, 20));
        assertEquals(total + 100, tj(3, 0));

        // total+101 is one more than the total+100 left, so the spend is refused and both the
        // balance and the last spend of 20 stay as they were.
        assertEquals(0, tj(4, total + 101));
        assertEquals(total + 100, tj(3, 0));
        assertEquals(20, tj(8, 0));
        // Spending saves the status file, and the file must still pass the secure checksum.
        assertTrue(GluUtil.verifySecureFile(dataFile()));
    }

    @Test
    public void pointsAreKeptInASecureFile() throws Exception {
        TestHost.toGameScreen();
        // The points are awarded before startTapjoy, so the first load counts these 40 in the
        // total it reads.
        TapjoyConnect.awardPoints(40);
        int total = serviceTotal();
        startTapjoy();
        settle();
        // This leaves total minus 10. The second spend below brings it to total minus 20, which
        // the restart must keep.
        tj(4, 10);

        // Three gems added and one used leaves two, and that count must survive the restart along
        // with the points.
        GluTapjoy.instance.m_userData.addOrModifyTotal("gem", 3);
        GluTapjoy.instance.m_userData.consumeItem("gem", 1);
        tj(4, 10); // saved with the items

        restart();
        assertEquals(total, tj(15, 0));
        assertEquals(total - 20, tj(3, 0));
        assertEquals(2, GluTapjoy.instance.m_userData.getRemainingCount("gem"));

        // One byte of the saved file is changed without its checksum being redone.
        try (RandomAccessFile f = new RandomAccessFile(dataFile(), "rw")) {
            f.seek(6);
            f.write(0x7f); // 0x7f00 more points to spend
        }
        restart(); // wiped: everything the service gave counts as new again
        // With the saved data dropped, the whole service total can be spent again, and a new file
        // that passes the check is written.
        assertEquals(total, tj(3, 0));
        assertTrue(GluUtil.verifySecureFile(dataFile()));

        // A status file in the local save directory is read in place of the secure one, which is
        // why 7 is spendable afterwards; the file is then removed.
        File old = new File(GluUtil.getLocalSaveDirectory() + GluTapjoy.TAPJOY_STATUS_FILENAME);
        GluTapjoy.tTapjoyData data = new GluTapjoy.tTapjoyData();
        data.m_totalPointsHandled = total;
        data.m_remainingPointsToAward = 7;
        try (FileOutputStream fos = new FileOutputStream(old)) {
            data.write(fos);
        }
        restart();
        assertEquals(7, tj(3, 0));
        assertFalse(old.exists());
        assertTrue(GluUtil.verifySecureFile(dataFile()));

        data.m_remainingPointsToAward = 5000;
        // The file is written through the temp secure file and saveSecureFile, so its checksum
        // holds. It is refused only because the stored device id no longer matches.
        data.m_udid[0]++; // another device's file, with a valid checksum
        try (FileOutputStream fos = new FileOutputStream(GluUtil.getTmpSecureFile())) {
            data.write(fos);
        }
        GluUtil.saveSecureFile(dataFile());
        restart(); // reset: everything the service gave counts as new again
        assertEquals(total, tj(3, 0));
    }

    @Test
    public void failedRequestsAreRetried() throws Exception {
        TestHost.toGameScreen();
        int requests = TapjoyConnect.getFeaturedAppRequestCount();
        startTapjoy();
        settle();
        assertEquals(requests + 1, TapjoyConnect.getFeaturedAppRequestCount());
        // After a failed request, each 30000 ms tick asks again. The ten further ticks raise the
        // count by only eight, from requests+2 to requests+10.
        tj(5, 30000);
        assertEquals(requests + 2, TapjoyConnect.getFeaturedAppRequestCount());
        for (int i = 0; i < 10; i++) {
            tj(5, 30000);
        }
        assertEquals(requests + 10, TapjoyConnect.getFeaturedAppRequestCount()); // none after the tenth failure

        // A failure reported after that cap is retried 30000 ms later: 29999 ms leaves the banner
        // bitmap as it is, and one more ms replaces it.
        GluTapjoy.instance.getDisplayAdResponseFailed("offline");
        Bitmap banner = TapjoyDisplayAd.bitmapImage;
        tj(5, 29999);
        assertSame(banner, TapjoyDisplayAd.bitmapImage);
        tj(5, 1);
        assertNotSame(banner, TapjoyDisplayAd.bitmapImage);

        // A failed points request is retried after 60000 ms. The 5 points awarded meanwhile show
        // in the reported total only after the tick that completes that time.
        GluTapjoy.instance.getUpdatePointsFailed("offline");
        TapjoyConnect.awardPoints(5);
        int total = serviceTotal();
        tj(5, 59999);
        settle();
        assertEquals(total - 5, tj(15, 0));
        tj(5, 1);
        settle();
        assertEquals(total, tj(15, 0));
    }

    @Test
    public void offersFeaturedAppAndSubscription() throws Exception {
        TestHost.toGameScreen();
        assertEquals(0, tj(17, 0)); // nothing answers before the user data is loaded
        assertEquals(0, tj(100, 0));
        // The string getter also answers a buffer whose first char is 0 until then.
        assertEquals(0, GluJNICallback.tapjoyGetString(202)[0]);
        startTapjoy();

        assertEquals(1, tj(6, 0));
        assertEquals(0, tj(7, 0));
        assertEquals(1, tj(14, 0));
        assertEquals(0, tj(16, 0));
        assertEquals(0, tj(17, 0)); // no featured app has arrived
        // After loading, event 100 answers -1 while no featured app has arrived, unlike the 0 it
        // gave before loading.
        assertEquals(-1, tj(100, 0));
        assertEquals(0, tj(101, 0));
        for (int param = 200; param <= 206; param++) {
            assertEquals(0, GluJNICallback.tapjoyGetString(param)[0]);
        }
        settle(); // the points bring the currency's name
        // Only the first six chars are compared, so whatever the buffer holds after the name does
        // not matter.
        assertEquals("points", new String(GluJNICallback.tapjoyGetString(207), 0, 6));

        int walls = TapjoyConnect.getOfferWallOpenCount();
        // The offer wall is opened on the UI thread, so the count rises only after idle.
        tj(1, 0);
        TestHost.idle();
        assertEquals(walls + 1, TapjoyConnect.getOfferWallOpenCount());

        // The action name goes in as the fourth argument, a char array, and must be the last
        // action recorded as completed.
        assertEquals(1, GluJNICallback.tapjoyEvent(25, 0, null, "monthly".toCharArray()));
        List<String> actions = TapjoyConnect.getCompletedActions();
        assertEquals("monthly", actions.get(actions.size() - 1));
    }
}
