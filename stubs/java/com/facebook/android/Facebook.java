// Stand-in for the Facebook sign-in SDK: it never signs in.
package com.facebook.android;

import android.content.Intent;

public class Facebook {
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }
}
