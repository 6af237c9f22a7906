/*
 * Root frame layout for the app; initGameLayout stacks the game view, video view, overlay group
 * and global navigation in that order, from bottom to top. onLayout shortens the game layers by
 * Device.HEIGHT_OFFSET when it is set. It then positions whichever video view is in use at an
 * 854:480 shape, either overflowing the shorter side or letterboxed inside the screen.
 */
package com.nordanix.android;

import android.content.Context;
import android.widget.FrameLayout;

public class GluFrameLayout extends FrameLayout {
    public GluView                      m_gameView              = null;
    public GluCanvasOverlayGroup        m_gameOverlayGroup      = null;
    public GluVideoView                 m_gameVideoView         = null;
    public boolean                      m_isGameLayout          = false;
    
    public GluFrameLayout(Context context) {
        super(context);
        GluUtil.doStandardViewGroupConfiguration(this);
    }
    
    /**
     * Children are added bottom to top, so the overlays and global navigation draw over the game
     * and video views.
     */
    public void initGameLayout() {
        m_gameView = new GluView(GameLet.instance);
        GluAds.createGameViewAds();
        m_isGameLayout = true;
        m_gameOverlayGroup = new GluCanvasOverlayGroup(GameLet.instance);
        m_gameOverlayGroup.init();
        m_gameVideoView = new GluVideoView(GameLet.instance);
        
        m_gameView.init();
        
        addView(m_gameView);
        addView(m_gameVideoView);
        addView(m_gameOverlayGroup);
        addView(GlobalNav.instance);
    }
    
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Shortens the game view, the overlays and global navigation by Device.HEIGHT_OFFSET at
        // the bottom.
        if (m_isGameLayout && Device.HEIGHT_OFFSET > 0) {
            if (m_gameView != null) {
                m_gameView.layout(left, top, right, bottom - Device.HEIGHT_OFFSET);
            }
            if (m_gameOverlayGroup != null) {
                m_gameOverlayGroup.layout(left, top, right, bottom - Device.HEIGHT_OFFSET);
            }
            if (GlobalNav.instance != null) {
                GlobalNav.instance.layout(left, top, right, bottom - Device.HEIGHT_OFFSET);
            }
        } else {
            // Without a game layout or a height offset, the default FrameLayout layout applies.
            super.onLayout(changed, left, top, right, bottom);
        }
        
        if (GluVideoView.instance != null) {
            int height = GluUtil.getScreenHeight();
            int width = GluUtil.getScreenWidth();
            int x = 0;
            int y = 0;
            if (GluUtil.canVideoViewBeLargerThanScreen()) {
                // The height is the shorter screen side and the width follows 854:480, so on an
                // 800x480 screen the width is 854 and x is (800-854)/2 = -27, which centres the
                // overflow.
                height = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());
                width = (854 * height) / 480;
                
                if (GluUtil.canVideoViewHaveNegativeCoordinates()) {
                    x = (GluUtil.getScreenWidth() - width) / 2;
                }
                
                if (!GluUtil.canVideoViewSizeBeSlightlyInaccurate()) {
                    // Compares the fixed-point exact width with the truncated integer width;
                    // height 320 gives 273280/480 = 569.33 but width 569, so any mismatch falls
                    // back to full screen.
                    int actualWidth = GluUtil.intToLowFixed(854 * height) / 480;
                    int goalWidth = GluUtil.intToLowFixed(width);
                    if (actualWidth != goalWidth) {
                        height = GluUtil.getScreenHeight();
                        width = GluUtil.getScreenWidth();
                    }
                }
            } else {
                // Letterboxes to the screen width; on 800x600 this gives height 384000/854 = 449,
                // y = 75, and the height is recomputed as 600-150 = 450 so the top and bottom bars
                // are equal.
                height = (GluUtil.getScreenWidth() * 480) / 854;
                y = (GluUtil.getScreenHeight() - height) / 2;
                height = GluUtil.getScreenHeight() - y - y;
            }

            // Only the video view in use is laid out, and only if it is currently a child of this
            // layout.
            if (GluUtil.shouldUseDeviceMovieActivity() && DMAVideoView.instance != null) {
                if (indexOfChild(DMAVideoView.instance) != -1) {
                    DMAVideoView.instance.layout(x, y, x + width, y + height);
                }
            } else if (!GluUtil.shouldUseDeviceMovieActivity() && GluVideoView.instance != null) {
                if (indexOfChild(GluVideoView.instance) != -1) {
                    // This view starts one pixel right of x and is shortened by
                    // Device.HEIGHT_OFFSET.
                    GluVideoView.instance.layout(x + 1, y, x + width, y + height - Device.HEIGHT_OFFSET);
                }
            }
        }
    }
}
