package com.nordanix.android;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** Gamepad and touchpad controls of the Sony Ericsson Xperia Play (Device.usesPSPControls). */
public class PSP {
    public static boolean sm_enabled = false;

    /** The key code the game gets: the circle button arrives as back with ALT held. */
    public static int translatePSPKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (sm_enabled && Device.usesPSPControls() && keyCode == KeyEvent.KEYCODE_BACK && event.isAltPressed()) {
            return KeyEvent.KEYCODE_BUTTON_B;
        }
        return keyCode;
    }

    public static boolean motionEventIsTouchpad(MotionEvent event) {
        return GluUtil.reflectedMotionEventGetSource(event) == InputDevice.SOURCE_TOUCHPAD;
    }

    public static void enablePSPControls() {
        sm_enabled = Device.usesPSPControls();
    }

    public static void disablePSPControls() {
        sm_enabled = false;
    }
}
