package com.nordanix.android;

import android.content.Intent;

/** PayPal payments: reports the payment activity's result to native. */
public class GluPaypal {
    public static GluPaypal instance = null;

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
