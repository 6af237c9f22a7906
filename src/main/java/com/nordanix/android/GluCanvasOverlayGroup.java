package com.nordanix.android;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The views drawn over the game, each in a numbered slot: 1 the small in-game ad, 2 the large
 * in-game ad (both from the ad provider, when there is one), 5 the internal web view, 9 the debug
 * console, 10 and 11 the virtual home and back buttons, 12 the cursor. Each view sits at its
 * slot's x, y, width and height and starts hidden. Slots without a view ignore every call.
 * Callers may be on the GL thread (native events), so view changes run on the UI thread.
 */
public class GluCanvasOverlayGroup extends ViewGroup {
    public static GluCanvasOverlayGroup instance = null;

    public static final int NUM_SLOTS = 13;
    /** Side of a virtual button, in pixels of the G1 screen. */
    public static final int VIRTUAL_BUTTON_SIZE = 48;

    private View[] m_views = new View[NUM_SLOTS];
    private int[] m_x = new int[NUM_SLOTS], m_y = new int[NUM_SLOTS];
    private int[] m_w = new int[NUM_SLOTS], m_h = new int[NUM_SLOTS];

    /** Set when the web view took a back press, so that its release stays away from the game. */
    private boolean m_webViewTookBack = false;

    public GluCanvasOverlayGroup(Context context) {
        super(context);
        instance = this;
    }

    public void init() {
        final int w = GluUtil.getScreenWidth();
        final int h = GluUtil.getScreenHeight();

        if (GluAds.sm_instance != null) {
            setSlot(1, GluAds.sm_instance.getSmallInGameAdView(), 0, 0, w, h);
            setSlot(2, GluAds.sm_instance.getLargeInGameAdView(), 0, 0, w, h);
        }

        // The web view leaves a margin of the game around it: a touch there closes it.
        setSlot(5, new GluWebView(getContext()), w / 10, h / 10, (w * 8) / 10, (h * 8) / 10);

        setSlot(9, new Debug.Console(getContext()), Debug.Console.getDesiredX(), Debug.Console.getDesiredY(),
                Debug.Console.getDesiredWidth(), Debug.Console.getDesiredHeight());

        final int size = GluUtil.scaleRelativeToG1(VIRTUAL_BUTTON_SIZE);
        setSlot(10, createVirtualButton(R.string.IDS_VIRTUAL_HOME, true), 0, 0, size, size);
        setSlot(11, createVirtualButton(R.string.IDS_VIRTUAL_BACK, false), 0, 0, size, size);

        GluCursor cursor = new GluCursor(getContext());
        setSlot(12, cursor, cursor.getX1(), cursor.getY1(), cursor.getX2() - cursor.getX1() + 1, cursor.getY2() - cursor.getY1() + 1);
    }

    private void setSlot(int slot, View view, int x, int y, int w, int h) {
        m_views[slot] = view;
        m_x[slot] = x;
        m_y[slot] = y;
        m_w[slot] = w;
        m_h[slot] = h;

        view.setVisibility(View.INVISIBLE);
        addView(view);
    }

    /** A button that, once released, has GameLet's handler simulate the home or the back key. */
    private View createVirtualButton(int label, final boolean home) {
        Button b = new Button(getContext());
        b.setText(label);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.log("Virtual " + (home ? "home" : "back") + " button pressed");
                if (home) {
                    GameLet.instance.handlerSimulateHomeKey();
                } else {
                    GameLet.instance.handlerSimulateBackKey();
                }
            }
        });
        return b;
    }

    private boolean hasView(int slot) {
        return slot >= 0 && slot < NUM_SLOTS && m_views[slot] != null;
    }

    public void setViewVisibility(final int slot, final boolean visible) {
        if (!hasView(slot)) return;

        GameLet.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Debug.log("Overlay slot " + slot + " visible: " + visible);
                m_views[slot].setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    public void setViewXY(final int slot, final int x, final int y) {
        if (!hasView(slot)) return;

        GameLet.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_x[slot] = x;
                m_y[slot] = y;
                // Moved in place: the cursor moves every frame and needs no new layout for it.
                m_views[slot].offsetLeftAndRight(x - m_views[slot].getLeft());
                m_views[slot].offsetTopAndBottom(y - m_views[slot].getTop());
                invalidate();
            }
        });
    }

    public void setViewWH(final int slot, final int w, final int h) {
        if (!hasView(slot)) return;

        GameLet.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_w[slot] = w;
                m_h[slot] = h;
                requestLayout();
            }
        });
    }

    /** Places a virtual button (slot 10 or 11) at x (high 16 bits), y (low 16 bits) and shows it. */
    public void setVirtualButtonLocation(int slot, int packedXY) {
        setViewXY(slot, (packedXY >> 16) & 0xffff, packedXY & 0xffff);
        setViewVisibility(slot, true);
    }

    public void handlerShowSmallAd() {
        GameLet.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GluAds.sm_instance != null) GluAds.sm_instance.handledShowSmallAd();
            }
        });
    }

    /**
     * Hands a cursor press or release to the view in the slot, at the point given in screen
     * coordinates. Returns whether the view took it; when it did not, the caller sends the touch
     * to native.
     */
    public boolean sendFakeTouchEvent(int slot, boolean pressed, int x, int y) {
        if (!hasView(slot)) return false;

        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, pressed ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x - m_x[slot], y - m_y[slot], 0);
        boolean handled = m_views[slot].dispatchTouchEvent(e);
        e.recycle();

        Debug.log("Fake touch (" + pressed + ") to overlay slot " + slot + " handled: " + handled);
        return handled;
    }

    /** The topmost showing slot whose view holds the point, leaving out the cursor itself; -1 for none. */
    public int findCursorClickableView(int x, int y) {
        for (int slot = NUM_SLOTS - 1; slot >= 0; slot--) {
            if (slot != 12 && hasView(slot) && m_views[slot].getVisibility() == View.VISIBLE
                    && x >= m_x[slot] && x < m_x[slot] + m_w[slot] && y >= m_y[slot] && y < m_y[slot] + m_h[slot]) {
                return slot;
            }
        }
        return -1;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && GluWebView.instance != null && GluWebView.instance.isShowing()) {
            m_webViewTookBack = true;
            return GluWebView.instance.onKeyDown(keyCode, event);
        }
        return false;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // The press may have closed the web view; its release still belongs to the web view.
        if (keyCode == KeyEvent.KEYCODE_BACK && GluWebView.instance != null && (m_webViewTookBack || GluWebView.instance.isShowing())) {
            m_webViewTookBack = false;
            return GluWebView.instance.onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int slot = 0; slot < NUM_SLOTS; slot++) {
            if (hasView(slot)) {
                m_views[slot].measure(MeasureSpec.makeMeasureSpec(m_w[slot], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(m_h[slot], MeasureSpec.EXACTLY));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int slot = 0; slot < NUM_SLOTS; slot++) {
            if (hasView(slot)) {
                m_views[slot].layout(m_x[slot], m_y[slot], m_x[slot] + m_w[slot], m_y[slot] + m_h[slot]);
            }
        }
    }
}
