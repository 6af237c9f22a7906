/*
 * Checks what the game draws over its GL view and how input reaches native while those layers are
 * up. Calls native would make are run on the GL thread through fromNative. NativeLog, together
 * with GameScreenTest's flush and calls, then shows which pointer, key and lifecycle calls reached
 * native. reset() restores the static device and settings flags that tests change and switches the
 * PSP controls off.
 */
package com.nordanix.android;

import static com.nordanix.android.GameScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordanix.host.GPU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** What is drawn over the game: overlay slots, the web view, global navigation, the PSP cursor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class OverlayTest {
    private static final int SCREEN = 0x1002, PAD = 0x100008; // InputDevice.SOURCE_TOUCHSCREEN, SOURCE_TOUCHPAD

    @After
    public void reset() {
        Settings.GLOBALNAV_DISABLED = false;
        Device.SONY_ZEUS = false;
        Device.HEIGHT_OFFSET = 0;
        PSP.disablePSPControls();
    }

    /** Native's calls, made on the GL thread as native makes them, then the UI work they posted. */
    private static void fromNative(Runnable calls) {
        GPU.onGLThread(GluView.instance, calls);
        TestHost.idle();
    }

    private static int gns(int event, int param, String s) {
        // The string goes both as bytes and as chars, so one helper serves every GNS event
        // whichever form it reads.
        return GluJNICallback.gnsEvent(event, param, s.getBytes(), s.toCharArray());
    }

    private static boolean wentHome(GameLet game) {
        // This takes the next started activity, so each call consumes one.
        return shadowOf(game).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME);
    }

    /** The texts of the showing text views under v. */
    private static List<String> texts(View v, List<String> out) {
        // A hidden or gone view hides its whole subtree. Order is depth-first with parents before
        // children, and buttons count because they are text views.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void webViewOpensForAPlatformRequestAndClosesByATouchOnTheGameOrBack() {
        GameLet game = TestHost.toGameScreen();
        String url = game.m_nativeProperties.get(GameLet.KEY_MORE_GAMES_URL);
        game.platformRequest(url, false, false);
        assertTrue(GluWebView.instance.isShowing());
        assertEquals(url, shadowOf(GluWebView.instance).getLastLoadedUrl());

        NativeLog log = new NativeLog();
        // A touch on the game closes the web view and, as the final check shows, is not passed to
        // native.
        GluView.instance.onTouchEvent(event(MotionEvent.ACTION_DOWN, SCREEN, 0, 5, 5));
        assertFalse(GluWebView.instance.isShowing());

        game.platformRequest(url, false, false);
        assertTrue(key(game, true, KeyEvent.KEYCODE_BACK));
        assertFalse(GluWebView.instance.isShowing());
        // Both halves of the back press are consumed, so native sees no key either.
        assertTrue(key(game, false, KeyEvent.KEYCODE_BACK));
        flush();
        assertEquals(Arrays.asList(), calls(log, "pointer", "key"));
    }

    @Test
    public void virtualButtonsPlacedByNativeSimulateTheHomeAndBackKeys() {
        GameLet game = TestHost.toGameScreen();
        fromNative(() -> {
            // Each parameter packs x in the high 16 bits and y in the low 16. (100 << 16) | 200
            // places a button at x 100, y 200, and event 17 places one at x 300. The touches at x
            // 110 and 310, y 210, land on them.
            GluJNICallback.systemEvent(16, (100 << 16) | 200, null);
            GluJNICallback.systemEvent(17, (300 << 16) | 200, null);
        });
        NativeLog log = new NativeLog();
        View window = game.getWindow().getDecorView();
        for (int x : new int[] { 110, 310 }) {
            window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, SCREEN, 0, x, 210));
            window.dispatchTouchEvent(event(MotionEvent.ACTION_UP, SCREEN, 0, x, 210));
            TestHost.idle();
        }
        assertTrue(wentHome(game));
        flush();
        // The event 16 button goes home. The event 17 button reaches native only as the release of
        // key 4, KEYCODE_BACK, and no pointer call gets through.
        assertEquals(Arrays.asList("keyReleased(4)"), calls(log, "pointer", "key"));
    }

    @Test
    public void globalNavFilledAndOpenedByNativeClosesByItsControlAndBack() {
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("Kindle Fire"); // a bar at the bottom: the game and the navigation end above it
        GameLet game = TestHost.toGameScreen();
        int[] ids = new int[1];
        fromNative(() -> {
            GluJNICallback.gnsEvent(3, 0, new byte[] { 1, 1, 0, 1 }, null);
            gns(5, 0, "Made by us");
            gns(6, 0, "app-7");
            // Event 9 returns the new spinner's id, and event 13 fills it with options. Event 14
            // with 1 selects the second option, which is why Hard shows.
            ids[0] = gns(9, 0, "Level");
            gns(13, ids[0], "Easy");
            gns(13, ids[0], "Hard");
            gns(14, 1, "");
            gns(10, 40, "Volume");
            // Event 11 returns its widget's id and event 15 adds a second line to it, giving Reset
            // and all progress on two lines.
            gns(15, gns(11, 0, "Reset"), "all progress");
            gns(12, 1, "Vibrate");
            gns(4, 3, "");
            // Event 1 opens the navigation. With GLOBALNAV_DISABLED set it opens the more-games
            // link instead, as the end of the test shows.
            gns(1, 0, "");
        });
        GlobalNav nav = GlobalNav.instance;
        // The About tab shows first, with the texts from events 5 and 6. The settings widgets stay
        // hidden until their tab is clicked.
        assertEquals(Arrays.asList("About", "Settings", "Made by us", "App ID: app-7", "Close"), texts(nav, new ArrayList<String>()));
        assertEquals(GluView.instance.getBottom(), nav.getBottom());
        // The navigation is 20 pixels shorter than the host height and ends at the game view's
        // bottom.
        assertEquals(TestHost.HEIGHT - 20, nav.getHeight());
        nav.m_mainView.m_tabs[GlobalNav.TAB_SETTINGS].performClick();
        assertEquals(Arrays.asList("About", "Settings", "Level", "Volume", "Reset\nall progress", "Vibrate", "Close"),
                texts(nav, new ArrayList<String>()));
        assertEquals("Hard", ((Spinner) GNSWidgetCollection.instance.m_widgets.get(ids[0])).getSelectedItem());
        nav.m_mainView.m_tabs[GlobalNav.TAB_ABOUT].performClick();

        NativeLog log = new NativeLog();
        ArrayList<View> close = new ArrayList<View>();
        nav.findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        TestHost.idle();
        assertEquals(View.INVISIBLE, nav.getVisibility());
        game.openGNSDialog();
        TestHost.idle();
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        TestHost.idle();
        assertEquals(View.INVISIBLE, nav.getVisibility());
        // Closing resumes native, reopening suspends it, and back closes the navigation and
        // resumes native again. No key reaches native.
        assertEquals(Arrays.asList(RESUME, SUSPEND, RESUME), calls(log, "systemEvent(1,", "systemEvent(2,", "key"));

        Settings.GLOBALNAV_DISABLED = true;
        fromNative(() -> gns(1, 0, ""));
        assertEquals(View.INVISIBLE, nav.getVisibility());
        assertEquals(game.m_nativeProperties.get(GameLet.KEY_MORE_GAMES_URL), shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void pspTouchpadMovesTheCursorAndTheCentreKeyClicksThroughIt() {
        ShadowBuild.setManufacturer("Sony Ericsson");
        ShadowBuild.setDevice("R800i");
        RuntimeEnvironment.setQualifiers("+navexposed");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        GameLet game = TestHost.toGameScreen();
        frames(1);

        // Touchpad points go to native: the first in a slot, the second under the touchpad id. Fingers
        // lifted beyond the pad's right edge (x 400) are released at the edge.
        for (int[] lift : new int[][] { { 200, 100, 200, 100 }, { 400, 400, 360, 360 } }) {
            // In each row, lift[0] and lift[1] are where the second and first fingers lift, and
            // lift[2] and lift[3] are the x values native is told. 200 and 100 pass unchanged,
            // while 400 arrives as 360.
            NativeLog log = new NativeLog();
            GluView.instance.onTouchEvent(event(MotionEvent.ACTION_DOWN, PAD, 0, 100, 50));
            GluView.instance.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), PAD, 0, 100, 50, 1, 200, 60));
            GluView.instance.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << 8), PAD, 0, 100, 50, 1, lift[0], 60));
            GluView.instance.onTouchEvent(event(MotionEvent.ACTION_UP, PAD, 0, lift[1], 50));
            flush();
            // The id 1048584 is PAD, 0x100008.
            assertEquals(Arrays.asList("pointerPressed(100, 50, 0)", "pointerPressed(200, 60, 1048584)",
                    "pointerReleased(" + lift[2] + ", 60, 1048584)", "pointerReleased(" + lift[3] + ", 50, 0)"), calls(log, "pointer"));
        }

        // Shown by native, the cursor moves by the touchpad (as the host draws it) and clicks with the centre key.
        fromNative(() -> GluJNICallback.systemEvent(20, 1, null));
        GluCursor cursor = GluCursor.instance;
        Canvas canvas = new Canvas();
        // The two draws, 200 ms apart, bracket the held touch, so the cursor has time to travel.
        cursor.draw(canvas);
        GluView.instance.onTouchEvent(event(MotionEvent.ACTION_DOWN, PAD, 0, 270, 180));
        GluUtil.sleep(200);
        cursor.draw(canvas);
        GluView.instance.onTouchEvent(event(MotionEvent.ACTION_UP, PAD, 0, 270, 180));
        int x = cursor.getCenterX();
        // x must pass 240, half the 480-wide screen, while y stays at 400, half the height.
        assertTrue(x > 240 && cursor.getCenterY() == 400);
        NativeLog log = new NativeLog();
        key(game, true, KeyEvent.KEYCODE_DPAD_CENTER);
        key(game, false, KeyEvent.KEYCODE_DPAD_CENTER);
        flush();
        assertEquals(Arrays.asList("pointerPressed(" + x + ", 400, 0)", "pointerReleased(" + x + ", 400, 0)"), calls(log, "pointer", "key"));

        // Over a virtual button the click goes to the button.
        fromNative(() -> GluJNICallback.systemEvent(16, ((x - 10) << 16) | 390, null));
        // The button packed at x minus 10, y 390 covers the cursor at x, 400. The centre key
        // therefore presses it, and the game goes home.
        key(game, true, KeyEvent.KEYCODE_DPAD_CENTER);
        key(game, false, KeyEvent.KEYCODE_DPAD_CENTER);
        TestHost.idle();
        assertTrue(wentHome(game));
    }
}
