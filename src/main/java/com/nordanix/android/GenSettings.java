package com.nordanix.android;

/**
 * Settings generated for each build. This build has one native library and one resource file for
 * every screen size, so only the build variant table is set: HVGA, WVGA and DVGA builds exist, a
 * QXGA screen falls back to DVGA, and there are no compressed-texture builds.
 */
public class GenSettings {
    public static String[] LIBRARY_ARRAY = null;
    public static long[] CHECKSUM_ARRAY = null;
    public static long[] FILE_LENGTH_ARRAY = null;

    public static int[] NATIVE_BUILD_VARIANTS = {
        0, 1, 2, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0
    };

    public static long[] SPECIAL_PRIMARY_CHECKSUMS = null;
    public static long[] SPECIAL_PRIMARY_LENGTHS = null;
    public static String[] SPECIAL_PRIMARY_URL_KEYS = null;

    public static String[] SPECIAL_FILE_URL_KEYS = null;
    public static String[][] SPECIAL_RES_FILENAME_ARRAY = null;
    public static int[][] SPECIAL_RES_FILESIZE_ARRAY = null;
}
