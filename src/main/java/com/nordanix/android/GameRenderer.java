package com.nordanix.android;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Drives the native game on the GL thread: one tick per frame. */
public class GameRenderer implements GLSurfaceView.Renderer {
    public static GameRenderer instance = null;

    /** Set by GameLet.suspendNative when the save has to wait for the end of the current tick. */
    public volatile boolean m_immediateSaveAfterTick = false;
    /** True while the draw thread is inside GluJNI.tick. */
    public volatile boolean m_drawThreadInNative = false;
    public final Object SPECIAL_INTERRUPT_HANDLING_LOCK = new Object();

    /** Frame interval the native game asked for (systemEvent 5); 0 means as fast as possible. */
    private int m_frameIntervalMS = 0;
    private long m_lastFrameTime = 0;

    public GameRenderer() {
        instance = this;
    }

    public void updateTime(int ms) {
        m_frameIntervalMS = ms;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Debug.log("~~ GameRenderer.onSurfaceCreated");
        m_lastFrameTime = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Debug.log("~~ GameRenderer.onSurfaceChanged(" + width + ", " + height + ")");
        GluJNI.resize(width, height);
        GameLet.instance.m_JNIinit = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GameLet game = GameLet.instance;
        // Native is gone: nothing to drive.
        if (game == null || game.destroyedFromNative) {
            return;
        }
        // Native asked to quit (GluJNICallback.systemEvent 2): it is saved and destroyed here,
        // between ticks, and the game finishes, unless GameLet.onDestroy is already doing that.
        if (game.m_destroyQueued) {
            if (!game.destroyedFromAndroid) {
                GluJNI.systemEvent(9);
                GluJNI.systemEvent(3);
                game.onNativeDestroyed();
            }
            m_immediateSaveAfterTick = false;
            return;
        }

        game.reportKeyboardState();

        if (Debug.CONSOLE != null) {
            if (Debug.CONSOLE.getFPSDelay() > 0) {
                GluUtil.sleep(Debug.CONSOLE.getFPSDelay());
            }
            if (Debug.CONSOLE.isTickStopped()) {
                return;
            }
        }

        long now = System.currentTimeMillis();
        if (m_lastFrameTime != 0 && now - m_lastFrameTime < m_frameIntervalMS) {
            GluUtil.sleep(m_frameIntervalMS - (now - m_lastFrameTime));
            now = System.currentTimeMillis();
        }
        int deltaMS = (m_lastFrameTime == 0) ? 0 : (int) (now - m_lastFrameTime);
        m_lastFrameTime = now;

        synchronized (SPECIAL_INTERRUPT_HANDLING_LOCK) {
            m_drawThreadInNative = true;
        }
        GluJNI.tick(deltaMS);
        synchronized (SPECIAL_INTERRUPT_HANDLING_LOCK) {
            m_drawThreadInNative = false;
            sendSaveLeftForAfterTick();
        }

        if (Debug.CONSOLE != null) {
            Debug.CONSOLE.logFPS(deltaMS);
        }
    }

    /** Sends the save that GameLet.suspendNative left for after the tick, if it still waits. */
    public void sendSaveLeftForAfterTick() {
        synchronized (SPECIAL_INTERRUPT_HANDLING_LOCK) {
            if (m_immediateSaveAfterTick) {
                GluJNI.systemEvent(9);
                m_immediateSaveAfterTick = false;
            }
        }
    }
}
