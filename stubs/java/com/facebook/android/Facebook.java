// Stand-in for the Facebook sign-in SDK: it never signs in. A sign-in waits for the result of the
// sign-in screen (authorizeCallback), which never carries a session; graph requests and dialogs
// need a session, so each one fails.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;

public class Facebook {

    /** Told how a sign-in, request or dialog ended. */
    public interface Listener {
        void onComplete(String response);

        void onError(String error);
    }

    private static final String NO_SESSION = "no session";

    private int m_signInRequest;
    private Listener m_signInListener = null;

    /** Starts a sign-in; the sign-in screen's result comes back through authorizeCallback with requestCode. */
    public void authorize(int requestCode, Listener listener) {
        m_signInRequest = requestCode;
        m_signInListener = listener;
        System.out.println("Facebook: sign-in started");
    }

    /** The sign-in screen's result: cancelled, or without a session. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        Listener listener = m_signInListener;
        if (listener == null || requestCode != m_signInRequest) {
            return;
        }
        m_signInListener = null;
        listener.onError(resultCode == Activity.RESULT_CANCELED ? "sign-in cancelled" : NO_SESSION);
    }

    public boolean isSessionValid() {
        return false;
    }

    /** There is never a session to end. */
    public void logout() {
    }

    /** A graph request, e.g. "me". */
    public void request(String graphPath, Listener listener) {
        listener.onError(NO_SESSION);
    }

    /** A dialog, e.g. "feed" or "apprequests", with its message. */
    public void dialog(String action, String message, Listener listener) {
        listener.onError(NO_SESSION);
    }
}
