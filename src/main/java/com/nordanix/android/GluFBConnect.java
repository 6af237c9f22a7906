package com.nordanix.android;

import com.facebook.android.Facebook;

/** Facebook sign-in and posts, run on the UI thread through GameLet's handler. */
public class GluFBConnect {
    public static GluFBConnect instance = null;

    public Facebook m_facebook = null;

    public GluFBConnect() {
        instance = this;
        m_facebook = new Facebook();
    }

    public static int facebookEvent(int event, int i1, byte[] ba, char[] ca) {
        return 0;
    }

    public void login() {
    }

    public void logout() {
    }

    public void getUserInfo() {
    }

    public void sendFeed(String s) {
    }

    public void sendInvite(String s) {
    }
}
