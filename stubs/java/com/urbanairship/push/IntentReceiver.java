// Stand-in for the Urban Airship push service: the broadcast receiver (declared in the manifest)
// that hands pushes to GluEmbeddedPush. Nothing registers with a server; a push, a registration or
// an opened notification is an Intent with the actions and extras below.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordanix.android.GluEmbeddedPush;

public class IntentReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
    public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String EXTRA_ALERT = "alert";
    public static final String EXTRA_EXTRA = "extra";
    public static final String EXTRA_APID = "apid";

    /** The push service starts with the application, under the user's on/off setting. */
    public static void onApplicationCreate() {
        setEnabledDisabled();
    }

    /** Applies the user's on/off setting (there is no server to tell). */
    public static void setEnabledDisabled() {
        System.out.println("IntentReceiver: push " + (GluEmbeddedPush.isPushDisabled() ? "disabled" : "enabled"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_RECEIVED.equals(action)) {
            GluEmbeddedPush.setPendingData(intent.getStringExtra(EXTRA_ALERT), intent.getStringExtra(EXTRA_EXTRA));
        } else if (ACTION_REGISTRATION_FINISHED.equals(action)) {
            GluEmbeddedPush.setUserAPID(intent.getStringExtra(EXTRA_APID));
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            GluEmbeddedPush.setNotificationLaunchedGame(true);
            if (GluEmbeddedPush.sm_activityClass != null) {
                Intent launch = new Intent(context, GluEmbeddedPush.sm_activityClass);
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
        }
    }
}
