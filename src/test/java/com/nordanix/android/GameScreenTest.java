/*
 * Robolectric tests of the game screen reached through TestHost.toGameScreen. A NativeLog records
 * the calls that reach native. The tests drive keys through GameLet, touches through GluView, the
 * lifecycle through an Instrumentation, and the GL thread and frames through the GPU host. calls
 * filters that log by prefix so each test compares only the calls it is about. SUSPEND, RESUME,
 * DESTROY and SAVE are the exact log lines of those systemEvent calls with their result.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nordanix.host.GPU;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game screen: play, keys and touches, pause, resume and quit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GameScreenTest {
    static final String SUSPEND = "systemEvent(1, 0, null) -> 0", RESUME = "systemEvent(2, 0, null) -> 0",
            DESTROY = "systemEvent(3, 0, null) -> 0", SAVE = "systemEvent(9, 0, null) -> 0";
    private final Instrumentation m_host = new Instrumentation();
    private GameLet m_game;

    @Before
    public void toGame() {
        m_game = TestHost.toGameScreen();
    }

    /**
     * Both flags are static and some tests set them, so they are reset after each test.
     */
    @After
    public void reset() {
        Device.SAMSUNG_I400 = false;
        GameLet.sm_lastRunDidNotDestroy = false;
    }

    /** Waits until the GL thread has run the key and touch events queued on it. */
    static void flush() {
        GPU.onGLThread(GluView.instance, () -> { });
    }

    static void frames(int count) {
        GPU.frames(GluView.instance, GPU.gl(), count);
    }

    /** The calls that reached native since the mark and start with one of the prefixes; ticks as "tick". */
    static List<String> calls(NativeLog log, String... prefixes) {
        // A line that matches several prefixes is added once per match; tick lines are reduced to
        // "tick" so their arguments need not be spelled out.
        List<String> out = new ArrayList<String>();
        for (String line : log.lines()) {
            for (String p : prefixes) {
                if (line.startsWith(p)) out.add(line.startsWith("tick(") ? "tick" : line);
            }
        }
        return out;
    }

    static boolean key(GameLet game, boolean down, int code) {
        // The event carries only action and key code and goes straight to the activity's handler,
        // whose answer is returned.
        KeyEvent e = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code);
        return down ? game.onKeyDown(code, e) : game.onKeyUp(code, e);
    }

    /** A motion event from the source; its pointers as id, x, y triples. */
    static MotionEvent event(int action, int source, int... idXY) {
        int n = idXY.length / 3;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = idXY[3 * i];
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = idXY[3 * i + 1];
            c[i].y = idXY[3 * i + 2];
        }
        // Times, meta and button state, device, edge flags and flags are 0 and precisions 1; only
        // source, action and pointers matter here.
        return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, source, 0);
    }

    private void touch(int action, int... idXY) {
        GluView.instance.onTouchEvent(event(action, InputDevice.SOURCE_TOUCHSCREEN, idXY));
    }

    @Test
    public void playTicksNativeEachFrameAndSendsTheKeyboardStateOnChange() {
        NativeLog log = new NativeLog();
        frames(3);
        // Over three frames event 10 reaches native once, before the first tick.
        assertEquals(Arrays.asList("systemEvent(10, 0, null) -> 0", "tick", "tick", "tick"), calls(log, "tick(", "systemEvent("));
    }

    @Test
    public void keysReachNativeOncePerPressAndOnlyMenuAndBack() {
        NativeLog log = new NativeLog();
        // A second menu press without a release is handled but sends no second keyPressed; volume
        // and letter keys answer false and never reach native.
        assertTrue(key(m_game, true, KeyEvent.KEYCODE_MENU));
        assertTrue(key(m_game, true, KeyEvent.KEYCODE_MENU));
        assertTrue(key(m_game, false, KeyEvent.KEYCODE_MENU));
        assertFalse(key(m_game, true, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(key(m_game, false, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(key(m_game, true, KeyEvent.KEYCODE_A));
        assertFalse(key(m_game, false, KeyEvent.KEYCODE_A));
        key(m_game, true, KeyEvent.KEYCODE_BACK);
        key(m_game, false, KeyEvent.KEYCODE_BACK);
        flush();
        // 82 and 4 are KeyEvent.KEYCODE_MENU and KEYCODE_BACK; across these presses event 8 goes
        // to native exactly once.
        assertEquals(Arrays.asList("keyPressed(82)", "keyReleased(82)", "keyPressed(4)", "keyReleased(4)"), calls(log, "key"));
        assertEquals(1, calls(log, "systemEvent(8,").size());

        // Where menu keys sit badly, they are blocked while a touch is held, press and release.
        Device.SAMSUNG_I400 = true;
        log = new NativeLog();
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        assertTrue(key(m_game, true, KeyEvent.KEYCODE_MENU));
        touch(MotionEvent.ACTION_UP, 0, 100, 100);
        assertTrue(key(m_game, false, KeyEvent.KEYCODE_MENU));
        flush();
        // The menu key is still reported as handled, but neither its press nor its release reaches
        // native; only the touch does.
        assertEquals(Arrays.asList("pointerPressed(100, 100, 0)", "pointerReleased(100, 100, 0)"), calls(log, "pointer", "key"));
    }

    @Test
    public void touchesTakeTwoSlotsClampedAndMovesUnderTheThresholdAreDropped() {
        // Multi-touch is switched on so that second pointers are reported.
        m_game.m_multiTouchSupported = true;
        NativeLog log = new NativeLog();
        touch(MotionEvent.ACTION_DOWN, 0, 100, 900);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 0, 100, 900, 3, -20, 50);
        touch(MotionEvent.ACTION_POINTER_DOWN | (2 << 8), 0, 100, 900, 3, -20, 50, 4, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 0, 105, 790, 3, 10, 60, 4, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 0, 140, 790, 3, 10, 60);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), 0, 140, 790, 3, 10, 60);
        touch(MotionEvent.ACTION_UP, 0, 140, 790);
        flush();
        // Trace: y 900 arrives as 799 and x -20 as 0, clamped to the 480 by 800 view; pointer id 3
        // takes slot 1 and id 4 gets none. Pointer 0's first move, 5 and 9 px from its press, is
        // dropped while pointer 1's is sent, and on the next move pointer 1 at an unchanged (10,
        // 60) is sent again.
        assertEquals(Arrays.asList("pointerPressed(100, 799, 0)", "pointerPressed(0, 50, 1)", "pointerDragged(10, 60, 1)",
                "pointerDragged(140, 790, 0)", "pointerDragged(10, 60, 1)", "pointerReleased(10, 60, 1)",
                "pointerReleased(140, 790, 0)"), calls(log, "pointer"));
    }

    @Test
    public void pauseSavesAsTheViewPausesOrAtOnceInNativeAndWindowFocusResumes() {
        NativeLog log = new NativeLog();
        m_host.callActivityOnPause(m_game);
        flush();
        // Suspend and save both reach native, in either order, and the flag for a save after the
        // next tick ends clear.
        assertFalse(GameRenderer.instance.m_immediateSaveAfterTick);
        assertTrue(calls(log, "systemEvent(").containsAll(Arrays.asList(SUSPEND, SAVE)));
        assertEquals(2, calls(log, "systemEvent(").size());

        log = new NativeLog();
        m_host.callActivityOnResume(m_game);
        m_game.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        assertEquals(Arrays.asList(RESUME), calls(log, "systemEvent("));

        // While the draw thread is inside native the save goes at once.
        log = new NativeLog();
        GameRenderer.instance.m_drawThreadInNative = true;
        m_host.callActivityOnPause(m_game);
        GameRenderer.instance.m_drawThreadInNative = false;
        assertFalse(GameRenderer.instance.m_immediateSaveAfterTick);
        // Here the save comes before the suspend, and no save is left for a later tick.
        assertEquals(Arrays.asList(SAVE, SUSPEND), calls(log, "systemEvent("));
    }

    @Test
    public void quitAfterAPauseSavesAndDestroysWithNoFrameDrawn() throws Exception {
        m_host.callActivityOnPause(m_game);
        m_host.callActivityOnResume(m_game);
        m_game.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        GluJNICallback.systemEvent(9, 0, null);
        TestHost.idle();
        // Native's event 9 brings up the quit prompt once the looper runs; its positive button
        // finishes the activity.
        StartUpTest.dialog(R.string.IDS_QUIT_PROMPT).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertTrue(m_game.isFinishing());

        NativeLog log = new NativeLog();
        // Should onDestroy wait for a frame, the GL host draws one after 3 s; it shows as a tick.
        GluView view = GluView.instance;
        CountDownLatch destroyed = new CountDownLatch(1);
        Thread glHost = TestHost.watchdog(destroyed, 3, () -> GPU.frames(view, GPU.gl(), 1));
        m_host.callActivityOnPause(m_game);
        m_host.callActivityOnStop(m_game);
        m_host.callActivityOnDestroy(m_game);
        destroyed.countDown();
        glHost.join();
        // Pause and destroy each save, destroy then tears native down, and with no "tick" listed a
        // frame drawn by the watchdog would fail the test.
        assertEquals(Arrays.asList(SAVE, SAVE, DESTROY), calls(log, "tick(", "systemEvent(9,", "systemEvent(3,"));
    }

    @Test
    public void nativeAskingToQuitFinishesTheGame() {
        // Event 2 queues the destroy: the renderer saves and destroys native instead of ticking.
        GPU.onGLThread(GluView.instance, () -> GluJNICallback.systemEvent(2, 0, null));
        NativeLog log = new NativeLog();
        // With the destroy queued, the menu press is handled but no key call reaches native.
        assertTrue(key(m_game, true, KeyEvent.KEYCODE_MENU));
        frames(2);
        assertTrue(m_game.isFinishing());
        assertEquals(Arrays.asList(SAVE, DESTROY), calls(log, "tick(", "key", "systemEvent("));

        // Event 1: native has destroyed itself; no tick, and no save or destroy from Android.
        GameLet game = TestHost.toGameScreen();
        GPU.onGLThread(GluView.instance, () -> GluJNICallback.systemEvent(1, 0, null));
        assertTrue(game.isFinishing());
        log = new NativeLog();
        frames(1);
        m_host.callActivityOnDestroy(game);
        // Neither the frame nor onDestroy sends anything to native.
        assertEquals(Arrays.asList(), calls(log, "tick(", "systemEvent("));
    }

    @Test
    public void aNewActivityEndsTheGLThreadAnEarlierOneLeft() throws Exception {
        GluView old = GluView.instance;
        m_host.callActivityOnStop(m_game);
        GameLet next = TestHost.toResourceMenu();
        // GLSurfaceView keeps its GL thread in the private field mGLThread; reflection reads the
        // old view's thread to see that it has ended within 5 s.
        Field f = GLSurfaceView.class.getDeclaredField("mGLThread");
        f.setAccessible(true);
        Thread glThread = (Thread) f.get(old);
        glThread.join(5000);
        assertFalse(glThread.isAlive());
        // The new activity is marked to exit the process on destroy; the test clears the mark
        // after checking it.
        assertTrue(next.m_needToSystemExitOnDestroy);
        next.m_needToSystemExitOnDestroy = false;
    }
}
