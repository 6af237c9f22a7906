package com.nordanix.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** GLSurfaceView whose GL thread can be ended while it is still attached. */
public class ModifiedGLSurfaceView extends GLSurfaceView {
    public ModifiedGLSurfaceView(Context context) {
        super(context);
    }

    /**
     * A paused view draws no frame, so a save that GameLet.suspendNative left for the renderer's
     * next tick is sent here, on the GL thread, before it pauses.
     */
    @Override
    public void onPause() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                GameRenderer.instance.sendSaveLeftForAfterTick();
            }
        });
        super.onPause();
    }

    /** Ends the GL thread of a view left behind by an earlier activity, as a detach would. */
    public void killOldGLThread() {
        onDetachedFromWindow();
    }
}
