/*
 * Drives the resource download screen against a local ContentServer and checks the files, the HTTP
 * range requests and the status texts it leaves. Before each test the expected size and checksum
 * are written into GameLet's static fields, and the server is started on the URL taken from the
 * native properties. After each test those statics are put back. The until helper advances the
 * main looper one frame at a time and also sleeps for real, so the download thread can progress.
 * Resumes are traced through the Range headers the server records.
 */
package com.nordanix.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;
import com.nordanix.host.ContentServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * The 480x800 qualifier matches the surfaces TestHost reports and puts the screen centre at the
 * tap point 240,400.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ResDownloadTest {
    // Not a whole number of words: the last two bytes count as a word padded with zeros.
    private static final long SIZE = 10002;
    /**
     * The test sets the expected file size and checksum on GameLet and gives the server the same
     * values, so a downloaded file passes verification only while both agree.
     */
    private static final long CHECKSUM = 3000000123L;
    /**
     * These are read when the class loads, before serve() overwrites the GameLet fields, so
     * restore() can put the build's own values back.
     */
    private static final long FIRST_SIZE = GameLet.RES_FILE_SIZE_TO_USE;
    private static final long FIRST_CHECKSUM = GameLet.RES_FILE_CHECKSUM_TO_USE;

    private ContentServer m_server;

    @Before
    public void serve() throws IOException {
        GameLet.RES_FILE_SIZE_TO_USE = SIZE;
        GameLet.RES_FILE_CHECKSUM_TO_USE = CHECKSUM;
        // The server listens on the URL the game reads from its properties, so the game's download
        // reaches it.
        m_server = new ContentServer(GluUtil.getNativeProperties().get(GameLet.KEY_RES_FILE_URL));
        m_server.serve(GameLet.RESOURCE_FILENAME, SIZE, CHECKSUM);
    }

    @After
    public void restore() {
        // GameLet's fields are static and outlive this test, so each one changed here is reset for
        // the next test.
        m_server.stop();
        GameLet.RES_FILE_SIZE_TO_USE = FIRST_SIZE;
        GameLet.RES_FILE_CHECKSUM_TO_USE = FIRST_CHECKSUM;
        GameLet.SPECIAL_RES_FILENAME_ARRAY = null;
        GameLet.SPECIAL_RES_FILESIZE_ARRAY = null;
        GameLet.KEY_SPECIAL_FILE_URL = null;
    }

    @Test
    public void downloadsTheResourceFileThenOpensTheGame() {
        // The count before the start lets the check below look only at events logged by this test.
        int events = FlurryAgent.loggedEvents().size();
        GameLet game = TestHost.toResourceMenu();
        assertEquals(2, game.initialMenuView.getChildCount()); // the download view and the large-ad slot

        until(() -> game.gameViewParent != null);
        assertEquals(SIZE, file(GameLet.RESOURCE_FILENAME).length());
        assertFalse(file(GameLet.TEMP_FILENAME).exists());
        // A single request with an empty range entry: the whole file was fetched from its start.
        assertEquals(asList(""), m_server.ranges());
        assertTrue(FlurryAgent.loggedEvents().subList(events, FlurryAgent.loggedEvents().size()).stream()
                .anyMatch(e -> e.startsWith(GluFlurry.EVENT_DOWNLOAD_NETWORK)));
    }

    @Test
    public void resumesAfterABreakAndAfterARestartThenASecondStartDownloadsNothing() {
        // The connection is cut after 4001 bytes of each response: the first request stops at
        // 4001, the retry with bytes=4001- stops at 8002, and the restarted activity asks for
        // bytes=8002- and gets the last 2000 bytes.
        m_server.cutAfter = 4001;
        ActivityController<GameLet> first = Robolectric.buildActivity(GameLet.class);
        GameLet game = TestHost.toResourceMenu(first);
        until(() -> state() == GluDownloadResMgr.STATE_SERVER_ERROR);
        tap(game);
        until(() -> state() == GluDownloadResMgr.STATE_SERVER_ERROR);
        // Destroying the first activity keeps the partial download, so the second start resumes
        // instead of fetching from the start.
        first.pause().stop().destroy();

        m_server.cutAfter = -1;
        ActivityController<GameLet> second = Robolectric.buildActivity(GameLet.class);
        GameLet restarted = TestHost.toResourceMenu(second);
        until(() -> restarted.gameViewParent != null);
        assertEquals(asList("", "bytes=4001-", "bytes=8002-"), m_server.ranges());

        second.pause().stop().destroy();
        // A third start finds the verified file and opens the game at once, so no fourth request
        // reaches the server.
        assertNotNull(TestHost.toResourceMenu().gameViewParent);
        assertEquals(3, m_server.ranges().size());
    }

    @Test
    public void failuresShowUntilARetryAndABadFileIsNotKept() {
        ConnectivityManager cm = (ConnectivityManager) GluApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be put back after the no-network check.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(cm);
        // With no active network the screen shows the no-network text at once.
        network.setActiveNetworkInfo(null);
        GameLet game = TestHost.toResourceMenu();
        assertEquals(GluUtil.getString(R.string.IDS_DOWNLOAD_NO_NETWORK), ResFileDownloadView.instance.m_statusText);

        network.setActiveNetworkInfo(connected);
        // The server answers with status 500, and the failure text names it as "HTTP 500".
        m_server.status = 500;
        tap(game);
        until(() -> shows(R.string.IDS_DOWNLOAD_FAILED, "HTTP 500"));

        m_server.status = 0;
        // A file 4 bytes longer than SIZE fails the size check, and the text names size 10006.
        m_server.serve(GameLet.RESOURCE_FILENAME, SIZE + 4, CHECKSUM);
        tap(game);
        until(() -> shows(R.string.IDS_DOWNLOAD_BAD_FILE, "size " + (SIZE + 4)));

        // A checksum off by one fails, and afterwards neither the temporary file nor the resource
        // file is left on disk.
        m_server.serve(GameLet.RESOURCE_FILENAME, SIZE, CHECKSUM + 1);
        tap(game);
        until(() -> shows(R.string.IDS_DOWNLOAD_BAD_FILE, "checksum " + (CHECKSUM + 1)));
        assertFalse(file(GameLet.TEMP_FILENAME).exists());
        assertFalse(file(GameLet.RESOURCE_FILENAME).exists());

        m_server.serve(GameLet.RESOURCE_FILENAME, SIZE, CHECKSUM);
        tap(game);
        until(() -> game.gameViewParent != null);
        // Four requests with empty ranges, one per attempt after the no-network start: 500, bad
        // size, bad checksum and the good file. None resumes, since a failed or rejected attempt
        // keeps no partial data.
        assertEquals(asList("", "", "", ""), m_server.ranges());
    }

    @Test
    public void backAsksWhetherToQuit() {
        // Status 503 keeps the download from finishing, so the back key reaches the resource menu
        // rather than the game.
        m_server.status = 503;
        GameLet game = TestHost.toResourceMenu();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        until(() -> game.m_modalDialog != null && game.m_modalDialog.isShowing());
        assertEquals(GluUtil.getString(R.string.IDS_QUIT_PROMPT),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void fetchesSpecialFilesAndAnswersForDownloadedFiles() {
        GameLet.SPECIAL_RES_FILENAME_ARRAY = new String[] { "movies/intro.m4v", "theme.ogg" };
        GameLet.SPECIAL_RES_FILESIZE_ARRAY = new int[] { 3001, 1200 };
        GameLet.KEY_SPECIAL_FILE_URL = GameLet.KEY_RES_FILE_URL; // they sit beside the resource file
        m_server.serve("movies/intro.m4v", 3001, 7);
        m_server.serve("theme.ogg", 1200, 99);
        GameLet game = TestHost.toResourceMenu();
        until(() -> game.gameViewParent != null);

        // The special file is stored under its last path segment only, so movies/intro.m4v lands
        // as intro.m4v.
        assertEquals(3001, file("intro.m4v").length());
        // systemEvent(8) answers 1 for a downloaded special file, also when asked with a different
        // folder in front as in sounds/theme.ogg, and 0 for a name that was never downloaded.
        assertEquals(1, GluJNICallback.systemEvent(8, 0, "intro.m4v".getBytes()));
        assertEquals(1, GluJNICallback.systemEvent(8, 0, "sounds/theme.ogg".getBytes()));
        assertEquals(0, GluJNICallback.systemEvent(8, 0, "missing.ogg".getBytes()));
    }

    private static File file(String name) {
        return GluDownloadResMgr.instance.getSecondaryFile(name);
    }

    private static int state() {
        return GluDownloadResMgr.instance.m_state;
    }

    private static boolean shows(int id, String detail) {
        // The status text carries the detail formatted into the string resource, so a match checks
        // both the message and its detail.
        return GluApplication.instance.getString(id, detail).equals(ResFileDownloadView.instance.m_statusText);
    }

    private static void tap(GameLet game) {
        // Both down and up are sent at the centre of the 480x800 screen, which is how a retry is
        // asked for here.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240, 400, 0));
    }

    /** Runs the frame loop (and the download thread) until done, for up to about 30 s. */
    private static void until(BooleanSupplier done) {
        // Each pass advances the main looper by one frame and sleeps 10 ms for real. With 2000
        // passes the wait ends after about 30 s, and the assertion below fails if done never
        // became true.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ResFileDownloadView.FRAME_MS));
            GluUtil.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
