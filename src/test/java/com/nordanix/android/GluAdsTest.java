package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.tapjoy.TapjoyDisplayAd;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GluAdsTest {

    @After
    public void enableAds() {
        Settings.ADS_ENABLED = true;
    }

    private static int ad(int event, int param) {
        return GluJNICallback.adEvent(event, param, null);
    }

    /** Ticks the ads and tells whether the banner was rotated (a new one made) meanwhile. */
    private static boolean rotatedBy(int deltaMS) {
        Bitmap before = TapjoyDisplayAd.bitmapImage;
        assertEquals(1, ad(8, deltaMS));
        return before != TapjoyDisplayAd.bitmapImage;
    }

    private static void tap(View v, int x, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void bannerShowsRotatesOpensItsUrlAndHides() {
        GameLet game = TestHost.toGameScreen();
        FeaturedAppAd ads = (FeaturedAppAd) GluAds.sm_instance;
        View banner = ads.getSmallInGameAdView();
        ad(4, 0);
        int width = ad(3, 0);
        int height = ad(16, 0);
        assertTrue(width > 0 && height > 0);
        banner.layout(0, 0, width, height); // what the overlay group does for slot 1

        tap(banner, width / 2, height / 2); // no banner yet: nothing to open
        assertNull(shadowOf(game).getNextStartedActivity());

        Bitmap first = TapjoyDisplayAd.bitmapImage;
        ad(7, 1); // hidden: a new banner is asked for
        assertNotSame(first, TapjoyDisplayAd.bitmapImage);
        assertTrue(ads.canAdsBeFilled());
        ad(7, 3);
        assertEquals(3, ad(6, 0));

        assertFalse(rotatedBy(59999));
        assertTrue(rotatedBy(1));
        assertFalse(rotatedBy(59999)); // counting down again
        assertTrue(rotatedBy(1));

        tap(banner, width / 2, height / 2);
        assertEquals(TapjoyDisplayAd.adClickURL, shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(rotatedBy(1)); // a clicked banner is replaced at once

        ad(7, 1);
        assertEquals(1, ad(6, 0));
        assertFalse(rotatedBy(60000)); // no countdown while hidden
    }

    @Test
    public void stateChangesWaitForTheDelayTimer() {
        TestHost.toGameScreen();
        int initial = ad(6, 0);
        ad(17, 500);
        ad(7, 3);
        ad(7, 1); // the last request during the delay wins
        ad(8, 499);
        assertEquals(initial, ad(6, 0));
        ad(8, 1);
        assertEquals(1, ad(6, 0));

        ad(17, 100); // runs out with nothing asked for: state 0
        ad(8, 100);
        assertEquals(0, ad(6, 0));

        ad(17, 500);
        ad(4, 0); // native restarts its ads: the delay is dropped
        ad(7, 3);
        assertEquals(3, ad(6, 0));

        ad(12, 500);
        assertEquals(0, ad(13, 0));
        ad(8, 499);
        assertEquals(0, ad(13, 0));
        ad(8, 1);
        assertEquals(1, ad(13, 0));
    }

    @Test
    public void rotationCountsDownOnlyWhileTheBannerShows() {
        TestHost.toGameScreen();
        ad(7, 3);
        assertFalse(rotatedBy(30000));
        ad(7, 5); // another state: the countdown stops
        assertFalse(rotatedBy(60000));
        ad(7, 3); // back again: the countdown goes on, it does not restart
        assertTrue(rotatedBy(30000));

        assertFalse(rotatedBy(50000));
        ad(7, 1); // hiding clears the countdown
        ad(7, 3);
        assertFalse(rotatedBy(59999));
        assertTrue(rotatedBy(1));
    }

    @Test
    public void disabledAdsAnswerAsGluJNICallbackSays() {
        TestHost.toGameScreen();
        ad(7, 3);
        ad(17, 1000);
        ad(14, 1);

        assertFalse(Settings.ADS_ENABLED);
        assertEquals(1, GluAds.sm_instance.getAdState(0)); // hidden at once, despite the delay
        assertEquals(1, ad(15, 0));
        for (int event : new int[] {3, 6, 9, 16}) {
            assertEquals(0, ad(event, 0));
        }
        ad(7, 3);
        assertEquals(1, GluAds.sm_instance.getAdState(0));

        // A start with ads off, in a new process (no featured app yet): Tapjoy reads the provider's.
        FeaturedAppAd.instance = null;
        GluAds.initializeInstance();
        for (int i = 0; i < 5; i++) {
            GluJNICallback.tapjoyEvent(5, 16, null, null);
        }
        TestHost.idle();
        assertEquals(1, GluJNICallback.tapjoyEvent(14, 0, null, null));
        assertEquals(0, ad(6, 0));
    }

    @Test
    public void consoleAdLockKeepsTheBannerWhereItIs() throws Exception {
        TestHost.toGameScreen();
        ad(1, (10 << 16) | 700);
        assertBannerAt(10, 700);

        console("setadat 5 6");
        ad(1, (30 << 16) | 40);
        assertBannerAt(5, 6);

        console("setadat");
        ad(1, (30 << 16) | 40);
        assertBannerAt(30, 40);
    }

    private static void assertBannerAt(int x, int y) {
        TestHost.idle();
        View banner = FeaturedAppAd.instance.m_view;
        assertEquals(x + "," + y, banner.getLeft() + "," + banner.getTop());
    }

    /** Types a command into the debug console (its key entry is not joined up). */
    private static void console(String command) throws Exception {
        char[] buffer = new char[80];
        command.getChars(0, command.length(), buffer, 0);
        java.lang.reflect.Field entry = Debug.Console.class.getDeclaredField("m_entryBuffer");
        entry.setAccessible(true);
        entry.set(Debug.CONSOLE, buffer);
        Method submit = Debug.Console.class.getDeclaredMethod("submitCurrentEntryBuffer");
        submit.setAccessible(true);
        submit.invoke(Debug.CONSOLE);
    }
}
