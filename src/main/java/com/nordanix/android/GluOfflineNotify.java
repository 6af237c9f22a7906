package com.nordanix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives boot, game quit and user toggle broadcasts for the offline notification service. */
public class GluOfflineNotify extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        processReceive(context, intent);
    }

    public static void processReceive(Context context, Intent intent) {
    }
}
