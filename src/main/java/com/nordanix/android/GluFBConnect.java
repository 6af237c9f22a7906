package com.nordanix.android;

import com.facebook.android.Facebook;

/**
 * Facebook sign-in and posts for the native game. facebookEvent (from native) posts GameLet's
 * handler messages 4-8, so that login, logout, user info, feed and invite run on the UI thread,
 * and answers the queries: whether a session is open, and how the last request went.
 */
public class GluFBConnect implements Facebook.Listener {
    public static final int FB_EVENT_LOGIN = 1;
    public static final int FB_EVENT_LOGOUT = 2;
    public static final int FB_EVENT_REQUEST_USER_INFO = 3;
    public static final int FB_EVENT_SEND_FEED = 4;
    public static final int FB_EVENT_SEND_INVITE = 5;
    public static final int FB_EVENT_IS_LOGGED_IN = 6;
    public static final int FB_EVENT_GET_REQUEST_STATE = 7;

    /** Answers to FB_EVENT_GET_REQUEST_STATE. */
    public static final int FB_STATE_IDLE = 0;
    public static final int FB_STATE_PENDING = 1;
    public static final int FB_STATE_SUCCEEDED = 2;
    public static final int FB_STATE_FAILED = 3;

    public static GluFBConnect instance = null;

    public Facebook m_facebook = null;
    private volatile int m_requestState = FB_STATE_IDLE;

    public GluFBConnect() {
        instance = this;
        m_facebook = new Facebook();
    }

    /**
     * The feed and invite text comes as a byte or a char array (up to the first 0). Actions return 1
     * once posted, queries their answer; anything else, a feed or invite without text, or a call
     * with no instance returns 0.
     */
    public static int facebookEvent(int event, int param, byte[] ba, char[] ca) {
        if (instance == null) {
            Debug.log("facebookEvent(" + event + ") without GluFBConnect.");
            return 0;
        }

        if (event == FB_EVENT_IS_LOGGED_IN) {
            return instance.m_facebook.isSessionValid() ? 1 : 0;
        } else if (event == FB_EVENT_GET_REQUEST_STATE) {
            return instance.m_requestState;
        }

        int message;
        if (event == FB_EVENT_LOGIN) {
            message = GameLet.HANDLER_MESSAGE_FACEBOOK_LOGIN;
        } else if (event == FB_EVENT_LOGOUT) {
            message = GameLet.HANDLER_MESSAGE_FACEBOOK_LOGOUT;
        } else if (event == FB_EVENT_REQUEST_USER_INFO) {
            message = GameLet.HANDLER_MESSAGE_FACEBOOK_REQUEST_USER_INFO;
        } else if (event == FB_EVENT_SEND_FEED) {
            message = GameLet.HANDLER_MESSAGE_FACEBOOK_SEND_FEED;
        } else if (event == FB_EVENT_SEND_INVITE) {
            message = GameLet.HANDLER_MESSAGE_FACEBOOK_SEND_INVITE;
        } else {
            Debug.log("Unknown facebookEvent " + event);
            return 0;
        }

        String text = null;
        if (ba != null) {
            text = GluUtil.nativeBAToString(ba);
        } else if (ca != null) {
            text = new String(ca, 0, GluUtil.nativeCharArrayLen(ca));
        }
        if ((event == FB_EVENT_SEND_FEED || event == FB_EVENT_SEND_INVITE) && text == null) {
            Debug.log("facebookEvent(" + event + ") without text. Ignoring...");
            return 0;
        }

        instance.m_requestState = FB_STATE_PENDING;
        GameLet.instance.m_viewManipulationHandler.obtainMessage(message, text).sendToTarget();
        return 1;
    }

    public void login() {
        Debug.log("Facebook login");
        m_facebook.authorize(GameLet.FACEBOOK_ACTIVITY_REQUEST, this);
    }

    public void logout() {
        Debug.log("Facebook logout");
        m_facebook.logout();
        m_requestState = FB_STATE_IDLE;
    }

    public void getUserInfo() {
        m_facebook.request("me", this);
    }

    public void sendFeed(String s) {
        m_facebook.dialog("feed", s, this);
    }

    public void sendInvite(String s) {
        m_facebook.dialog("apprequests", s, this);
    }

    @Override
    public void onComplete(String response) {
        Debug.log("Facebook request succeeded: " + response);
        m_requestState = FB_STATE_SUCCEEDED;
    }

    @Override
    public void onError(String error) {
        Debug.log("Facebook request failed: " + error);
        m_requestState = FB_STATE_FAILED;
    }
}
