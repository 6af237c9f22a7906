package com.nordanix.android;

/**
 * OpenFeint community features for the native game (GluJNICallback.gameCenterEvent). This build
 * carries no community service: initialize() (on the UI thread, after the first event 7) starts
 * the feature when Glu-Openfeint is on, and no player ever logs in.
 */
public class GluOpenFeint {
    public static final int OF_EVENT_IS_SUPPORTED = 4;
    public static final int OF_EVENT_INITIALIZE = 7;

    public static boolean sm_initialized = false;

    public static void initialize() {
        if (!Settings.OPENFEINT) {
            Debug.log("OpenFeint is off in this build.");
            return;
        }
        sm_initialized = true;
        Debug.log("OpenFeint initialized, no player logged in.");
    }

    /**
     * Events 7 and 4 answer whether OpenFeint runs (1) or not (0). Every other event (dashboard,
     * achievements, leaderboards) needs a logged-in player and returns 0.
     */
    public static int handleEvent(int message, int param1, int param2) {
        if (message == OF_EVENT_INITIALIZE || message == OF_EVENT_IS_SUPPORTED) {
            return sm_initialized ? 1 : 0;
        }
        Debug.log("OpenFeint event " + message + " ignored: no player logged in.");
        return 0;
    }
}
