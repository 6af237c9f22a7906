// Stand-in for the PlayHaven ad service: the keys set by the game and the app it found.
package com.playhaven.src.common;

import android.content.Context;

public final class PHConstants {

    private static String token;
    private static String secret;
    private static String packageName;

    private PHConstants() {
    }

    public static synchronized void setKeys(String newToken, String newSecret) {
        token = newToken;
        secret = newSecret;
    }

    /** Records the app's package name. */
    public static synchronized void findDeviceInfo(Context context) {
        packageName = context.getPackageName();
    }

    /** Both keys are set (not null, not empty). */
    public static synchronized boolean hasKeys() {
        return token != null && token.length() > 0 && secret != null && secret.length() > 0;
    }

    public static synchronized String getToken() {
        return token;
    }

    /** Package name found by findDeviceInfo; null before. */
    public static synchronized String getPackageName() {
        return packageName;
    }
}
