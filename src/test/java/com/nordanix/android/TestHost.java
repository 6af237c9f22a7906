package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nordanix.host.GPU;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Brings the game to a screen the way the host does. Test classes that use it run with
 * {@code @Config(qualifiers = "w480dp-h800dp")}, the screen the surfaces here are made for.
 */
final class TestHost {
    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    /** Runs the rescue on its own thread unless done is counted down in time, so that a hang fails. */
    static Thread watchdog(CountDownLatch done, int seconds, Runnable rescue) {
        Thread t = new Thread(() -> {
            try {
                if (!done.await(seconds, TimeUnit.SECONDS)) rescue.run();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        t.start();
        return t;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** onCreate, onStart and onResume, then the GL host reports the dummy view's surface. */
    static GameLet toResourceMenu() {
        return toResourceMenu(Robolectric.buildActivity(GameLet.class));
    }

    static GameLet toResourceMenu(ActivityController<GameLet> activity) {
        GameLet game = activity.setup().get();
        GPU.surface(game.dummyView, GPU.gl(), WIDTH, HEIGHT);
        idle();
        return game;
    }

    /**
     * The game screen with native ready: a verified resource file is in place, so the download
     * screen opens the game at once (a second start reads only the file's length, so it is left
     * sparse), then the GL host reports the game view's surface.
     */
    static GameLet toGameScreen() {
        GameLet.instance = null; // an earlier test's activity: its files are not this test's
        GluDownloadResMgr status = new GluDownloadResMgr();
        try (RandomAccessFile f = new RandomAccessFile(status.getSecondaryFile(GameLet.RESOURCE_FILENAME), "rw")) {
            f.setLength(GameLet.RES_FILE_SIZE_TO_USE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        status.m_verified = true;
        status.saveFile();
        GameLet game = toResourceMenu();
        GPU.surface(GluView.instance, GPU.gl(), WIDTH, HEIGHT);
        return game;
    }
}
