/*
 * Drives the game's native-to-Java requests by calling GluJNICallback.systemEvent and
 * gameSpecificEvent directly with event codes. The Android side is then checked through
 * Robolectric shadows: dialogs, started activities, the wake lock, the input method and
 * connectivity. Each test first brings the game up through TestHost, and TestHost.idle() runs the
 * UI work a call posted before anything is asserted.
 */
package com.nordanix.android;

import static android.content.DialogInterface.*;
import static com.nordanix.android.GluJNICallback.systemEvent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** What the native game asks of Java through GluJNICallback: dialogs, links, the wake lock and the rest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class NativeRequestsTest {
    private static final String HOST = "http://127.0.0.1:18642/";
    /**
     * Written by pressed(). The two-button dialog test hands pressed() to openModalDialog as a
     * reflected Method, so this field shows which button reached the callback.
     */
    static int sm_pressed;

    public static void pressed(int which) {
        sm_pressed = which;
    }

    @Test
    public void quitPromptFinishesTheGameOnYesOnly() {
        GameLet game = TestHost.toResourceMenu();
        // Negative comes first, so the game must still be running after No and finish only after
        // Yes. Each round reopens the prompt with event 9.
        for (int button : new int[] { BUTTON_NEGATIVE, BUTTON_POSITIVE }) {
            assertEquals(0, systemEvent(9, 0, null));
            TestHost.idle();
            AlertDialog d = StartUpTest.dialog(R.string.IDS_QUIT_PROMPT);
            d.getButton(button).performClick();
            TestHost.idle();
            assertFalse(d.isShowing());
            assertEquals(button == BUTTON_POSITIVE, game.isFinishing());
        }
    }

    @Test
    public void dialogsHaveOneOrTwoButtonsTellTheCallbackAndKeepASecondApart() throws Exception {
        GameLet game = TestHost.toResourceMenu();
        GluUtil.openModalDialog("Title", "one", "OK", null);
        TestHost.idle();
        AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", one.getButton(BUTTON_NEUTRAL).getText().toString());
        one.getButton(BUTTON_NEUTRAL).performClick();  // no callback: the dialog closes itself
        TestHost.idle();
        assertFalse(one.isShowing());

        // This is the first dialog's close time. The check after the second dialog opens shows it
        // was held back until DIALOG_LIMIT_TIMER had passed since then.
        long closed = game.m_lastDialogCloseAt;
        GluUtil.openModalDialog("Title", "two", "Yes", "No", getClass().getMethod("pressed", int.class));
        TestHost.idle();
        assertTrue(System.currentTimeMillis() - closed >= GameLet.DIALOG_LIMIT_TIMER);
        AlertDialog two = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", two.getButton(BUTTON_POSITIVE).getText().toString());
        two.getButton(BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        assertEquals(BUTTON_NEGATIVE, sm_pressed);
        assertFalse(two.isShowing());
    }

    @Test
    public void linksOpenTheBrowserAndUpgradeExits() {
        GameLet game = TestHost.toResourceMenu();
        // Event 21 answers 1 here while the game's properties still hold the two URLs that the
        // next test removes, after which it answers 0.
        assertEquals(1, systemEvent(21, 0, null));
        systemEvent(11, 0, null);
        assertBrowser(game, HOST + "more-games");
        systemEvent(12, 0, (HOST + "news").getBytes());
        assertBrowser(game, HOST + "news");
        systemEvent(15, 0, null);
        assertBrowser(game, HOST + "forced-upgrade");
        // A forced upgrade with parameter 0 only opens the page, while event 10 also finishes the
        // game. The next test shows that parameter 1 exits as well.
        assertFalse(game.isFinishing());
        systemEvent(10, 0, null);
        assertBrowser(game, HOST + "upgrade");
        assertTrue(game.isFinishing());
    }

    @Test
    public void storeLinksAndMissingUrlsOpenNothingAndForcedUpgradeCanExit() {
        GameLet game = TestHost.toResourceMenu();
        systemEvent(12, 0, "http://micro.store.example/item/7".getBytes());
        game.m_nativeProperties.remove("GLU-UPSELL-URL");
        game.m_nativeProperties.remove("glu-demo-url");
        assertEquals(0, systemEvent(21, 0, null));
        systemEvent(11, 0, null);
        systemEvent(10, 0, null);
        // The started-activity queue is empty after the store link and after events 11 and 10
        // without their URL properties, so none of the three opened anything.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(game.isFinishing());
        systemEvent(15, 1, null);
        assertBrowser(game, HOST + "forced-upgrade");
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameTurnsTheWakeLockOffAndOn() {
        TestHost.toGameScreen();
        assertTrue(held());
        systemEvent(3, 0, null);
        assertFalse(held());
        systemEvent(4, 0, null);
        assertTrue(held());
    }

    @Test
    public void userWakeLockSettingLastsAcrossStartsAndPauseReleasesTheLock() {
        ActivityController<GameLet> c = Robolectric.buildActivity(GameLet.class).setup();
        // Pausing releases the lock and resuming takes it back while the user setting is on.
        c.pause();
        assertFalse(held());
        c.resume();
        assertTrue(held());
        // Event 19 stores the user's choice. With it off, neither event 4 nor a pause and resume
        // retakes the lock, and event 18 reads the choice back as 0.
        systemEvent(19, 0, null);
        assertFalse(held());
        systemEvent(4, 0, null);
        c.pause().resume();
        assertFalse(held());
        assertEquals(0, systemEvent(18, 0, null));

        // A fresh game screen still reads 0, so the setting outlives the earlier activity. Turning
        // it on with parameter 1 takes the lock at once.
        TestHost.toGameScreen();
        assertEquals(0, systemEvent(18, 0, null));
        assertFalse(held());
        systemEvent(19, 1, null);
        assertEquals(1, systemEvent(18, 0, null));
        assertTrue(held());
    }

    @Test
    public void nativeAsksForTimeKeyboardInGameFlagNetworkAndResourceFilesAndGetsZeroOtherwise() throws Exception {
        GameLet game = TestHost.toResourceMenu();
        // Event 13 gives seconds since the epoch. The delta of 1 covers a second boundary crossed
        // between the two clock reads.
        assertEquals(System.currentTimeMillis() / 1000, systemEvent(13, 0, null), 1);
        InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
        systemEvent(6, 1, null);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        systemEvent(7, 0, null);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        systemEvent(14, 1, null);
        assertTrue(game.m_isInGame);
        systemEvent(14, 0, null);
        assertFalse(game.m_isInGame);
        assertEquals(1, systemEvent(23, 0, null));
        assertEquals(1, GluJNICallback.gameSpecificEvent(1, 0, null));
        // This call runs before the file exists. File names come as C strings: once the file is
        // made, the NUL-terminated name finds it and a bare NUL finds nothing.
        assertEquals(0, systemEvent(8, 0, "theme.mp3".getBytes()));
        File music = GluDownloadResMgr.instance.getSecondaryFile("theme.mp3");
        assertTrue(music.createNewFile());
        assertEquals(1, systemEvent(8, 0, "theme.mp3\0".getBytes()));
        assertEquals(0, systemEvent(8, 0, "\0".getBytes()));

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, event 23 and game event 1 drop to 0. Game event 2 and the
        // unknown event 99 also answer 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, systemEvent(23, 0, null));
        assertEquals(0, GluJNICallback.gameSpecificEvent(1, 0, null));
        assertEquals(0, GluJNICallback.gameSpecificEvent(2, 0, null));
        assertEquals(0, systemEvent(99, 0, null));
    }

    private static boolean held() {
        // Only the most recent wake lock counts, and no wake lock at all reads as not held.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        return lock != null && lock.isHeld();
    }

    private static void assertBrowser(GameLet game, String url) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls check links
        // in the order they opened. The flag is masked so other flags may also be set.
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
