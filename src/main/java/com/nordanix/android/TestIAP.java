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

    public static String testIdToString(int id) {
        return "" + id;
    }
}
