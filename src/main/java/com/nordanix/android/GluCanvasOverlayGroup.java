package com.nordanix.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;

/** Holds the views drawn over the game in numbered slots. */
public class GluCanvasOverlayGroup extends ViewGroup {
    public static GluCanvasOverlayGroup instance = null;

    public GluCanvasOverlayGroup(Context context) {
        super(context);
        instance = this;
    }

    public void init() {
        new Debug.Console(getContext());
        new GluCursor(getContext());
    }

    public void setViewVisibility(int slot, boolean visible) {
    }

    public void setViewXY(int slot, int x, int y) {
    }

    public void setViewWH(int slot, int width, int height) {
    }

    public void setVirtualButtonLocation(int slot, int packedXY) {
    }

    public void handlerShowSmallAd() {
    }

    public boolean sendFakeTouchEvent(int slot, boolean pressed, int x, int y) {
        return false;
    }

    public int findCursorClickableView(int x, int y) {
        return -1;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
