/*
 * Static settings for a simulated purchase flow: seven result codes numbered 1 to 7, the one in
 * force in CURRENT_TEST (success until changed), two optional item ids that start null and a
 * restore flag, with testIdToString turning a code into its short lower-case name.
 */
package com.nordanix.android;

/** Settings of the test IAP flow, set from the debug console. */
public class TestIAP {
    public static final int TEST_SUCCESS = 1;
    public static final int TEST_NET_REFUSED = 2;
    public static final int TEST_TIMEOUT = 3;
    public static final int TEST_NO_CONNECTION = 4;
    public static final int TEST_FAIL_IMMEDIATE = 5;
    public static final int TEST_NOT_IN_REGION = 6;
    public static final int TEST_USER_CANCEL = 7;

    public static String TEST_ASYNCHRONOUS_IAP_ITEM = null;
    public static String TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = null;
    public static int CURRENT_TEST = TEST_SUCCESS;
    public static boolean SIMULATE_RESTORE = false;

    /** The names the console's help text gives the test results. */
    public static String testIdToString(int id) {
        switch (id) {
            case TEST_SUCCESS: return "success";
            case TEST_NET_REFUSED: return "netrefused";
            case TEST_TIMEOUT: return "timeout";
            case TEST_NO_CONNECTION: return "noconnection";
            case TEST_FAIL_IMMEDIATE: return "failimmediate";
            case TEST_NOT_IN_REGION: return "notinregion";
            case TEST_USER_CANCEL: return "usercancel";
            // Any id outside 1 to 7 keeps its number in the text, e.g. 0 gives "unknown (0)".
            default: return "unknown (" + id + ")";
        }
    }
}
