package com.nordanix.android;

/** OpenFeint community features. */
public class GluOpenFeint {
    public static void initialize() {
    }

    public static int handleEvent(int message, int param1, int param2) {
        return 0;
    }
}
