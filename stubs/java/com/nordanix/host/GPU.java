// Stand-in for the device's GPU and the GL host: a GL10 that answers glGetString (vendor,
// renderer, version, extensions) and does nothing else, and the host's part of GLSurfaceView:
// calling the view's renderer for a new surface and for each frame, on the view's GL thread.
package com.nordanix.host;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

public final class GPU {
    public static final String VENDOR = "Stand-in";
    public static final String RENDERER = "Stand-in GPU";
    public static final String VERSION = "OpenGL ES-CM 1.1";
    public static final String EXTENSIONS = "GL_OES_byte_coordinates GL_OES_fixed_point GL_OES_draw_texture";

    private GPU() {
    }

    /** A GL10 whose extension string is the one given. */
    public static GL10 gl(final String extensions) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("glGetString")) {
                        switch ((Integer) args[0]) {
                            case GL10.GL_VENDOR: return VENDOR;
                            case GL10.GL_RENDERER: return RENDERER;
                            case GL10.GL_VERSION: return VERSION;
                            case GL10.GL_EXTENSIONS: return extensions;
                            default: return null;
                        }
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == void.class || !type.isPrimitive()) return null;
                    return 0;
                });
    }

    public static GL10 gl() {
        return gl(EXTENSIONS);
    }

    /** The renderer given to the view's setRenderer. */
    private static GLSurfaceView.Renderer rendererOf(GLSurfaceView view) {
        try {
            Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
            f.setAccessible(true);
            return (GLSurfaceView.Renderer) f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new surface of the given size: onSurfaceCreated, then onSurfaceChanged. */
    public static void surface(GLSurfaceView view, GL10 gl, int width, int height) {
        GLSurfaceView.Renderer r = rendererOf(view);
        onGLThread(view, () -> {
            r.onSurfaceCreated(gl, null);
            r.onSurfaceChanged(gl, width, height);
        });
    }

    /** Draws the given number of frames. */
    public static void frames(GLSurfaceView view, GL10 gl, int count) {
        GLSurfaceView.Renderer r = rendererOf(view);
        onGLThread(view, () -> {
            for (int i = 0; i < count; i++) {
                r.onDrawFrame(gl);
            }
        });
    }

    /** Runs the work on the view's GL thread and waits for it; what it throws is thrown here. */
    public static void onGLThread(GLSurfaceView view, Runnable work) {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] thrown = new Throwable[1];
        view.queueEvent(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("GL thread did not run the work");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (thrown[0] instanceof RuntimeException) throw (RuntimeException) thrown[0];
        if (thrown[0] instanceof Error) throw (Error) thrown[0];
        if (thrown[0] != null) throw new IllegalStateException(thrown[0]);
    }
}
