package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nordanix.host.GPU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: the host's part only. Launches GameLet as Android would and prints each screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartGame {

    @Test
    public void start() {
        GameLet game = Robolectric.buildActivity(GameLet.class).setup().get();
        show("after onCreate, onStart, onResume", game);

        GPU.surface(game.dummyView, GPU.gl(), 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        show("after the GL host reported the surface", game);
    }

    private static void show(String step, GameLet game) {
        System.out.println("== " + step);
        print(game.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View v, String indent) {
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
