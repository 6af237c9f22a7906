package com.nordanix.android;

/** This is the class in Java where all of the calls into the native layer happen */
public class GluJNI {

    public static native int initJNILink(byte[] libPath, int flags);

    /** The arguments are positional and their order must match the native side. */
    public static native void setJavaGeneratedConstants(int adsEnabled, int reserved1, int lowEndBuild,
            int buildVariant, int keyboardSupported, int accelerometerSupported, int gyroscopeSupported,
            int multiTouchSupported, int multiTouchBroken, int iapDisabled, int lowHeapVGA,
            int onlinePlayDisabled, int displayListConfig, int reserved2, int pspControls);

    public static native int systemEvent(int event, int param, byte[] data);

    public static native void iapCallbackEvent(int event, int param, byte[] data);

    public static native void keyPressed(int keyCode);

    public static native void keyReleased(int keyCode);

    public static native void pointerPressed(int x, int y, int id);

    public static native void pointerReleased(int x, int y, int id);

    public static native void pointerDragged(int x, int y, int id);

    public static native void initGLAttributes(int colorFormat, int red, int green, int depth, int stencil);

    public static native void resize(int width, int height);

    public static native int tick(int deltaMS);

    public static int systemEvent(int event) {
        return systemEvent(event, 0, null);
    }

    /** Sends the event only while the activity exists and native is ready; otherwise returns 0. */
    public static int systemEventSafe(int event, int param, byte[] data) {
        if (GameLet.instance == null || GameLet.instance.nativeNotReady()) {
            return 0;
        }
        return systemEvent(event, param, data);
    }

    /** The string goes to native as a zero-terminated byte array; null stays null. */
    public static void iapCallbackEventS(int event, int param, String s) {
        iapCallbackEvent(event, param, s == null ? null : GluUtil.stringToNativeByteArray(s));
    }
}
