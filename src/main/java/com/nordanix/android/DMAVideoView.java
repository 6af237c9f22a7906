package com.nordanix.android;

import android.content.Context;

/** The video view of DeviceMovieActivity, which is told when the movie ends or fails. */
public class DMAVideoView extends ModifiedVideoView {
    public static DMAVideoView instance = null;

    public DMAVideoView(Context context) {
        super(context);
        instance = this;

        DeviceMovieActivity activity = (DeviceMovieActivity) context;
        setOnCompletionListener(activity);
        setOnErrorListener(activity);
    }
}
