/*
 * Plays movies through GluJNICallback.movieEvent and checks the video view, the game view's
 * visibility and the skip rules under Robolectric. toGameScreen builds GameLet, gives first the
 * dummy view and then GluView a GL surface of the chosen size, starts the game, and writes two
 * movie files among the download manager's secondary files. PLAY then finds the file from the name
 * it is given. With the running device's settings the movie plays in GluVideoView over the hidden
 * GluView; with settings for API 7 it goes to DeviceMovieActivity instead, so an @After call puts
 * the real settings back. A screen whose smaller side is under 480 turns movies off.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.host.GPU;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MovieTest {
    /**
     * CHECKACTIVE answers 1 while a movie plays and 0 otherwise, and every test relies on that.
     */
    private static final int PLAY = 1, PAUSE = 2, RESUME = 3, STOP = 4, CHECKACTIVE = 5, TOUCH_SKIPPABLE = 6;

    /**
     * Set by toGameScreen. The tests compare the video path with these files and check that the
     * files still exist after playing.
     */
    private File m_intro;
    private File m_ending;

    @After
    public void restorePlaybackSettings() {
        // Playback settings are static, so the API-7 override made by one test must not reach the
        // next.
        GluUtil.determineVideoPlaybackSettings(Build.VERSION.SDK_INT, Build.MODEL);
    }

    private static File movie(String name) throws IOException {
        // The file is put where the download manager keeps secondary resources, and eight fixed
        // bytes are written so it exists with content.
        File f = GluDownloadResMgr.instance.getSecondaryFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] { 0, 0, 0, 0x18, 'f', 't', 'y', 'p' });
        }
        return f;
    }

    private static int movie(int event, int param, String path) {
        // The path is sent as raw bytes without padding. A null path is passed for events that
        // take none.
        return GluJNICallback.movieEvent(event, param, path == null ? null : path.getBytes());
    }

    /** TestHost.toGameScreen on a screen of the given size, with two movies among the resources. */
    private GameLet toGameScreen(int width, int height) throws IOException {
        // The first surface goes to dummyView before startGame and the second to GluView once the
        // game exists. Each step is idled so the work it posted runs.
        GameLet game = Robolectric.buildActivity(GameLet.class).setup().get();
        GPU.surface(game.dummyView, GPU.gl(), width, height);
        TestHost.idle();
        game.startGame();
        TestHost.idle();
        GPU.surface(GluView.instance, GPU.gl(), width, height);
        m_intro = movie("intro.mp4");
        m_ending = movie("ending.mp4");
        return game;
    }

    private static ShadowVideoView video() {
        return shadowOf(GluVideoView.instance);
    }

    private static void touch(int action) {
        GluVideoView.instance.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, 100, 0));
    }

    private static void key(int action, int code) {
        GameLet.instance.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void inGameMoviePlaysPausesResumesAndStopsOverTheHiddenGameView() throws IOException {
        // Clearing the static view makes PLAY fail before toGameScreen, as happens when native
        // calls in before the view exists.
        GluVideoView.instance = null; // as in a new process
        TestHost.toResourceMenu();
        assertEquals(0, movie(PLAY, 0, "movies/intro.mp4")); // native is linked before the game has a video view
        toGameScreen(480, 800);
        // A path with a movies/ prefix and a bare name such as intro.mp4 resolve to the same
        // resource file.
        assertEquals(1, movie(PLAY, 0, "movies/intro.mp4"));
        TestHost.idle();
        assertEquals(View.INVISIBLE, GluView.instance.getVisibility());
        assertEquals(View.VISIBLE, GluVideoView.instance.getVisibility());
        assertEquals(m_intro.getAbsolutePath(), video().getVideoPath());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(1, movie(CHECKACTIVE, 0, null));

        // Pause and resume take effect at once, with no idle between the call and the check.
        movie(PAUSE, 0, null);
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        movie(RESUME, 0, null);
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());

        movie(STOP, 0, null);
        // Stop needs an idle because the views are swapped back on the UI thread.
        TestHost.idle();
        assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
        assertEquals(0, movie(CHECKACTIVE, 0, null));
        assertEquals(View.VISIBLE, GluView.instance.getVisibility());
        assertEquals(View.INVISIBLE, GluVideoView.instance.getVisibility());
        // Playing the resource does not delete it.
        assertTrue(m_intro.exists());
    }

    @Test
    public void touchAndBackSkipOnlyATouchSkippableMovieAndAMissingMovieNeverStarts() throws IOException {
        toGameScreen(480, 800);
        // With param 0 the movie is not touch skippable, so neither the touches nor back end it.
        movie(TOUCH_SKIPPABLE, 0, null);
        movie(PLAY, 0, "intro.mp4");
        TestHost.idle();
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertEquals(1, movie(CHECKACTIVE, 0, null));

        // With param 1 a lone UP does not skip. A DOWN then UP does, and the game view shows
        // again.
        movie(TOUCH_SKIPPABLE, 1, null);
        touch(MotionEvent.ACTION_UP);
        assertEquals(1, movie(CHECKACTIVE, 0, null));
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        assertEquals(0, movie(CHECKACTIVE, 0, null));
        assertEquals(View.VISIBLE, GluView.instance.getVisibility());

        movie(PLAY, 0, "ending.mp4");
        TestHost.idle();
        assertEquals(m_ending.getAbsolutePath(), video().getVideoPath());
        // Here a back DOWN alone ends the movie, while a touch needs both DOWN and UP.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertEquals(0, movie(CHECKACTIVE, 0, null));
        assertEquals(View.VISIBLE, GluView.instance.getVisibility());

        // A name with no file behind it never starts, so the game view stays shown.
        movie(PLAY, 0, "missing.mp4");
        TestHost.idle();
        assertEquals(0, movie(CHECKACTIVE, 0, null));
        assertEquals(View.VISIBLE, GluView.instance.getVisibility());
    }

    @Test
    public void belowApi8TheMovieActivityPlaysItAndFinishesOnCompletionOrError() throws IOException {
        GameLet game = toGameScreen(480, 800);
        // Settings for API 7 send PLAY to DeviceMovieActivity, started for a result with
        // DMA_ACTIVITY_REQUEST.
        GluUtil.determineVideoPlaybackSettings(7, "old");
        for (File f : new File[] { m_intro, m_ending }) {
            assertEquals(1, movie(PLAY, 0, f.getName()));
            // CHECKACTIVE answers 1 right after PLAY, before the activity has been started.
            assertEquals(1, movie(CHECKACTIVE, 0, null));
            TestHost.idle();
            ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(GameLet.DMA_ACTIVITY_REQUEST, started.requestCode);
            assertEquals(DeviceMovieActivity.class.getName(), started.intent.getComponent().getClassName());

            ActivityController<DeviceMovieActivity> dma = Robolectric.buildActivity(DeviceMovieActivity.class, started.intent).setup();
            ShadowVideoView view = shadowOf(DMAVideoView.instance);
            assertEquals(f.getAbsolutePath(), view.getVideoPath());
            assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
            // The intro ends by completion and the ending by error, where onError returns true.
            // Both finish the activity and turn CHECKACTIVE to 0.
            if (f == m_intro) {
                view.getOnCompletionListener().onCompletion(null);
            } else {
                assertTrue(view.getOnErrorListener().onError(null, 1, 0));
            }
            assertTrue(dma.get().isFinishing());
            assertEquals(0, movie(CHECKACTIVE, 0, null));
            // Destroying the activity clears DMAVideoView.instance, so the next pass of the loop
            // gets a new view.
            dma.pause().stop().destroy();
            assertNull(DMAVideoView.instance);
            // The movie played in place: the resource is not a temporary copy and is kept.
            assertTrue(f.exists());
        }
    }

    @Test
    public void withTheSmallerSideUnder480EveryEventAnswers0() throws IOException {
        // 320 by 480 has 320 as its smaller side, under 480, so every event answers 0 even with
        // param 1 and an existing file.
        toGameScreen(320, 480);
        for (int event = PLAY; event <= TOUCH_SKIPPABLE; event++) {
            assertEquals(0, movie(event, 1, "intro.mp4"));
        }
        TestHost.idle();
        assertEquals(View.VISIBLE, GluView.instance.getVisibility());
        // No path reached the video view, and GluView stayed shown.
        assertNull(video().getVideoPath());
    }
}
