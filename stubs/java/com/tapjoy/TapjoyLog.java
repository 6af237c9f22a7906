// Stand-in for the Tapjoy offer and ad service: its log switch; when on, the stand-in prints what it
// does.
package com.tapjoy;

public final class TapjoyLog {

    private static volatile boolean enabled;

    private TapjoyLog() {
    }

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }

    static void log(String message) {
        if (enabled) {
            System.out.println("Tapjoy: " + message);
        }
    }
}
