package com.nordanix.android;

import android.app.Activity;
import android.content.Intent;

/** PayPal payments: reports the payment activity's result to native. */
public class GluPaypal {
    public static GluPaypal instance = null;

    /** The payment activity's answer (through GameLet): RESULT_OK means paid. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        final int event = (resultCode == Activity.RESULT_OK)
            ? 2 /* GAMEDELEGATE_IAP_PURCHASE_SUCCESS */ : 1 /* GAMEDELEGATE_IAP_PURCHASE_FAILED_OR_CANCELLED */;
        Debug.log("PayPal payment " + (event == 2 ? "succeeded." : "failed or was cancelled."));
        GluView.instance.queueEvent(new Runnable() {
            @Override public void run() { GluJNI.iapCallbackEventS(event, 0, null); }
        });
    }
}
