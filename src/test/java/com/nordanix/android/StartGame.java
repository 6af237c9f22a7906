/*
 * Runs one whole start and prints the content view tree at each stage, as a walk-through rather
 * than a set of assertions. The server is given the build's own size and checksum, so the download
 * passes verification. The main looper is advanced by one frame per pass, with a real sleep of the
 * same length for the download thread. The status text is printed each time the download state
 * changes.
 */
package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nordanix.host.ContentServer;
import com.nordanix.host.GPU;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: the host's part only. Runs the content server with the game's resource file, launches
 * GameLet as Android would, runs the main looper through the download screen to the game screen
 * and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartGame {

    @Test
    public void start() throws Exception {
        // The file is served with GameLet's own expected size and checksum, so the downloaded file
        // passes verification unchanged.
        ContentServer server = new ContentServer(GluUtil.getNativeProperties().get(GameLet.KEY_RES_FILE_URL));
        server.serve(GameLet.RESOURCE_FILENAME, GameLet.RES_FILE_SIZE_TO_USE, GameLet.RES_FILE_CHECKSUM_TO_USE);
        try {
            // setup() runs onCreate, onStart and onResume.
            GameLet game = Robolectric.buildActivity(GameLet.class).setup().get();
            show("after onCreate, onStart, onResume", game);

            // The dummy view's surface at 480x800, matching the config qualifier, is what opens
            // the download screen.
            GPU.surface(game.dummyView, GPU.gl(), 480, 800);
            shadowOf(Looper.getMainLooper()).idle();
            show("after the GL host reported the surface: the download screen", game);

            int state = -1;
            while (game.gameViewParent == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ResFileDownloadView.FRAME_MS));
                if (GluDownloadResMgr.instance.m_state != state) {
                    state = GluDownloadResMgr.instance.m_state;
                    System.out.println("   download screen: " + ResFileDownloadView.instance.m_statusText);
                    // This relies on every failure state being numbered at or above
                    // STATE_NO_NETWORK.
                    if (state >= GluDownloadResMgr.STATE_NO_NETWORK) throw new AssertionError("the download failed");
                }
                // The looper clock only moves by idleFor, so a real sleep of one frame gives the
                // download thread time to run.
                Thread.sleep(ResFileDownloadView.FRAME_MS);
            }
            show("after the download: the game screen", game);

            GPU.surface(GluView.instance, GPU.gl(), 480, 800);
            GPU.frames(GluView.instance, GPU.gl(), 3);
            shadowOf(Looper.getMainLooper()).idle();
            show("after the GL host reported the game view's surface and drew 3 frames", game);
        } finally {
            // The server is stopped even when the start fails or throws.
            server.stop();
        }
    }

    private static void show(String step, GameLet game) {
        System.out.println("== " + step);
        // Starting at android.R.id.content prints only the app's own views, without the window
        // decor.
        print(game.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View v, String indent) {
        // Each line holds the view's simple class name, its visibility and its size as width x
        // height. Children are indented two more spaces per level.
        System.out.println(indent + v.getClass().getSimpleName() + " " + GluUtil.viewVisibilityToString(v.getVisibility())
                + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
