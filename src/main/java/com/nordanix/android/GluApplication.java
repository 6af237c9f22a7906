package com.nordanix.android;

import android.app.Application;

/** The application: loads the properties and starts embedded push before any activity. */
public class GluApplication extends Application {
    public static GluApplication instance = null;

    public CaseInsensitiveHash<String, String> m_nativeProperties = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        m_nativeProperties = GluUtil.getNativeProperties();

        GluEmbeddedPush.sm_activityClass = GameLet.class;
        GluEmbeddedPush.onApplicationCreate();
    }
}
