package com.nordanix.android;

import android.content.Context;

/** The game's internal web view, shown in overlay slot 5. */
public class GluWebView extends BaseWebView {
    public static GluWebView instance = null;

    public GluWebView(Context context) {
        super(context);
        instance = this;
    }

    public boolean isShowing() {
        return false;
    }

    @Override
    protected void handleBackWithEmptyHistory() {
    }
}
