package com.nordanix.android;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

/** What the native game asks of Java through GluJNICallback: dialogs, links, the wake lock and the rest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class NativeRequestsTest {
    private static final String HOST = "http://127.0.0.1:18642/";
    static int sm_pressed;

    public static void pressed(int which) {
        sm_pressed = which;
    }

    @Test
    public void quitPromptFinishesTheGameOnYesOnly() {
        GameLet game = TestHost.toResourceMenu();
        for (int button : new int[] { BUTTON_NEGATIVE, BUTTON_POSITIVE }) {
            assertEquals(0, GluJNICallback.systemEvent(9, 0, null));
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

        long closed = game.m_lastDialogCloseAt;
        GluUtil.openModalDialog("Title", "two", "Yes", "No", getClass().getMethod("pressed", int.class));
        TestHost.idle();
        assertTrue(System.currentTimeMillis() - closed >= GameLet.DIALOG_LIMIT_TIMER);
        AlertDialog two = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(two.isShowing());
        assertEquals("Yes", two.getButton(BUTTON_POSITIVE).getText().toString());
        two.getButton(BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        assertEquals(BUTTON_NEGATIVE, sm_pressed);
        assertFalse(two.isShowing());

        game.destroyedFromNative = true;  // no dialog once the game is going down
        GluUtil.openModalDialog("Title", "three", "OK", null);
        TestHost.idle();
        assertSame(two, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void linksOpenTheBrowserAndUpgradeExits() {
        GameLet game = TestHost.toResourceMenu();
        assertEquals(1, GluJNICallback.systemEvent(21, 0, null));
        GluJNICallback.systemEvent(11, 0, null);
        assertBrowser(game, HOST + "more-games");
        GluJNICallback.systemEvent(12, 0, (HOST + "news").getBytes());
        assertBrowser(game, HOST + "news");
        GluJNICallback.systemEvent(15, 0, null);
        assertBrowser(game, HOST + "forced-upgrade");
        assertFalse(game.isFinishing());
        GluJNICallback.systemEvent(10, 0, null);
        assertBrowser(game, HOST + "upgrade");
        assertTrue(game.isFinishing());
    }

    @Test
    public void storeLinksAndMissingUrlsOpenNothingAndForcedUpgradeCanExit() {
        GameLet game = TestHost.toResourceMenu();
        GluJNICallback.systemEvent(12, 0, "http://micro.store.example/item/7".getBytes());
        game.m_nativeProperties.remove("GLU-UPSELL-URL");
        game.m_nativeProperties.remove("glu-demo-url");
        assertEquals(0, GluJNICallback.systemEvent(21, 0, null));
        GluJNICallback.systemEvent(11, 0, null);
        GluJNICallback.systemEvent(10, 0, null);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(game.isFinishing());
        GluJNICallback.systemEvent(15, 1, null);
        assertBrowser(game, HOST + "forced-upgrade");
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameTurnsTheWakeLockOffAndOn() {
        TestHost.toGameScreen();
        assertTrue(held());
        GluJNICallback.systemEvent(3, 0, null);
        assertFalse(held());
        GluJNICallback.systemEvent(4, 0, null);
        assertTrue(held());
    }

    @Test
    public void userWakeLockSettingLastsAcrossStartsAndPauseReleasesTheLock() {
        ActivityController<GameLet> c = Robolectric.buildActivity(GameLet.class).setup();
        c.pause();
        assertFalse(held());
        c.resume();
        assertTrue(held());
        GluJNICallback.systemEvent(19, 0, null);
        assertFalse(held());
        GluJNICallback.systemEvent(4, 0, null);
        c.pause().resume();
        assertFalse(held());
        assertEquals(0, GluJNICallback.systemEvent(18, 0, null));

        TestHost.toGameScreen();
        assertEquals(0, GluJNICallback.systemEvent(18, 0, null));
        assertFalse(held());
        GluJNICallback.systemEvent(19, 1, null);
        assertEquals(1, GluJNICallback.systemEvent(18, 0, null));
        assertTrue(held());
    }

    @Test
    public void nativeAsksForTimeKeyboardInGameFlagNetworkAndResourceFiles() throws Exception {
        GameLet game = TestHost.toResourceMenu();
        assertEquals(System.currentTimeMillis() / 1000, GluJNICallback.systemEvent(13, 0, null), 1);
        InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
        GluJNICallback.systemEvent(6, 1, null);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        GluJNICallback.systemEvent(7, 0, null);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        GluJNICallback.systemEvent(14, 1, null);
        assertTrue(game.m_isInGame);
        GluJNICallback.systemEvent(14, 0, null);
        assertFalse(game.m_isInGame);
        assertEquals(1, GluJNICallback.systemEvent(23, 0, null));
        assertEquals(1, GluJNICallback.gameSpecificEvent(1, 0, null));
        assertEquals(0, GluJNICallback.systemEvent(8, 0, "theme.mp3".getBytes()));
        File music = GluDownloadResMgr.instance.getSecondaryFile("theme.mp3");
        music.getParentFile().mkdirs();
        assertTrue(music.createNewFile());
        assertEquals(1, GluJNICallback.systemEvent(8, 0, "theme.mp3".getBytes()));
    }

    @Test
    public void withoutAConnectedNetworkAndForOtherRequestsNativeGetsZero() {
        GameLet game = TestHost.toResourceMenu();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertEquals(0, GluJNICallback.systemEvent(23, 0, null));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, GluJNICallback.systemEvent(23, 0, null));
        assertEquals(0, GluJNICallback.gameSpecificEvent(1, 0, null));
        assertEquals(0, GluJNICallback.gameSpecificEvent(2, 0, null));
        assertEquals(0, GluJNICallback.systemEvent(99, 0, null));
    }

    private static boolean held() {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        return lock != null && lock.isHeld();
    }

    private static void assertBrowser(GameLet game, String url) {
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
