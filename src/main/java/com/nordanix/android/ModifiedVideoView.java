package com.nordanix.android;

import android.content.Context;
import android.widget.VideoView;

/** Base of the game's video views. */
public class ModifiedVideoView extends VideoView {
    public ModifiedVideoView(Context context) {
        super(context);
    }
}
