package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nordanix.host.GPU;

import org.robolectric.Robolectric;

/**
 * Brings the game to a screen the way the host does. Test classes that use it run with
 * {@code @Config(qualifiers = "w480dp-h800dp")}, the screen the surfaces here are made for.
 */
final class TestHost {
    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** onCreate, onStart and onResume, then the GL host reports the dummy view's surface. */
    static GameLet toResourceMenu() {
        GameLet game = Robolectric.buildActivity(GameLet.class).setup().get();
        GPU.surface(game.dummyView, GPU.gl(), WIDTH, HEIGHT);
        idle();
        return game;
    }

    /** The game screen with native ready: the GL host has reported the game view's surface. */
    static GameLet toGameScreen() {
        GameLet game = toResourceMenu();
        game.startGame();
        idle();
        GPU.surface(GluView.instance, GPU.gl(), WIDTH, HEIGHT);
        return game;
    }
}
