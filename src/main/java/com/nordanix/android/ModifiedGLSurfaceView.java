package com.nordanix.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** GLSurfaceView whose GL thread can be ended while it is still attached. */
public class ModifiedGLSurfaceView extends GLSurfaceView {
    public ModifiedGLSurfaceView(Context context) {
        super(context);
    }

    /** Ends the GL thread of a view left behind by an earlier activity, as a detach would. */
    public void killOldGLThread() {
        onDetachedFromWindow();
    }
}
