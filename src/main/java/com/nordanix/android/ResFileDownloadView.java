package com.nordanix.android;

import android.content.Context;
import android.view.View;

/** The resource download screen. */
public class ResFileDownloadView extends View {
    public static ResFileDownloadView instance = null;

    public boolean m_backPressed = false;

    public ResFileDownloadView(Context context) {
        super(context);
        instance = this;
    }

    public void init(int width, int height) {
    }
}
