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

    /**
     * Boot and game quit start the service when offline notifications are enabled; a toggle
     * (INTENT_PARAM_TOGGLED) is kept and starts or stops the service, as native's events 10 and 11 do.
     */
    public static void processReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Debug.log("GluOfflineNotify: " + action);

        if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                OfflineNotificationManager.INTENT_ACTION_GAME_QUIT.equals(action)) {
            if (OfflineNotificationManager.getONMEnabled()) {
                OfflineNotificationManager.loadONMService(context);
            }
        } else if (OfflineNotificationManager.INTENT_ACTION_ONM_TOGGLED.equals(action)) {
            boolean on = intent.getBooleanExtra(OfflineNotificationManager.INTENT_PARAM_TOGGLED, false);
            OfflineNotificationManager.m_onmEnabled = on ? 1 : 0;
            OfflineNotificationManager.saveONMEnabled();
            if (on) {
                OfflineNotificationManager.loadONMService(context);
            } else {
                OfflineNotificationManager.unloadONMService();
            }
        }
    }
}
