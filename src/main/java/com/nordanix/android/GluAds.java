package com.nordanix.android;

import android.view.View;

/**
 * Static front of the ad provider (one GluAds.Abstraction) for the native game and the views.
 * The provider is made also with ads disabled (Tapjoy reads its featured app); native's adEvent
 * then answers without it, so nothing shows. Without a provider every call answers as if nothing
 * were shown.
 */
public class GluAds {

    /** An ad provider. */
    public static abstract class Abstraction {
        public int id = 0;
        public int m_delayTimer = 0;
        public int m_pendingAdState = 0;
        public int m_tickCount = 0;
        public int m_totalTickMS = 0;
        public int m_interpolationTimer = 0;

        public abstract void queueFeaturedAdRotation();
        public abstract void onAppStart();
        public abstract void onAppStop();
        public abstract boolean isResAdViewSupported();
        public abstract void createResViewAds();
        public abstract void createGameViewAds();
        public abstract View getSmallInGameAdView();
        public abstract View getLargeInGameAdView();
        public abstract View getResDLAdView();
        public abstract int getResDLAdViewWidth();
        public abstract int getResDLAdViewHeight();
        public abstract void handledShowSmallAd();
        public abstract void handledShowLargeAd();
        public abstract int getAdWidth();
        public abstract int getAdState(int accountForBannerVisibility);
        public abstract void setAdState(int newState);
        public abstract int tick(int deltaMS);
        public abstract boolean isInterstitialFinished();
        public abstract boolean didInterstitialDisplaySuccessfully();
        public abstract int getAdBannerHeight();
        public abstract boolean canAdsBeFilled();
        public abstract void startAdTimer();
    }

    public static Abstraction sm_instance = null;

    /** The loading timer native starts and polls; it counts down by the ticks, as the ad timers do. */
    private static int sm_loadingTimer = 0;

    public static void initializeInstance() {
        sm_instance = new FeaturedAppAd();
        Debug.log("Ad provider " + sm_instance.id + " created.");
    }

    public static void destroyInstance() {
        sm_instance = null;
    }

    public static void onAppStart() {
        if (sm_instance != null) {
            sm_instance.onAppStart();
        }
    }

    public static void onAppStop() {
        if (sm_instance != null) {
            sm_instance.onAppStop();
        }
    }

    public static void createResViewAds() {
        if (sm_instance != null) {
            sm_instance.createResViewAds();
        }
    }

    public static void createGameViewAds() {
        if (sm_instance != null) {
            sm_instance.createGameViewAds();
        }
    }

    /** The download screen's ad; an empty placeholder when the provider has none. */
    public static View getResDLAdView() {
        if (sm_instance != null && sm_instance.isResAdViewSupported()) {
            return sm_instance.getResDLAdView();
        }
        return new View(GameLet.instance);
    }

    public static int getResDLAdViewWidth() {
        return (sm_instance == null) ? 0 : sm_instance.getResDLAdViewWidth();
    }

    public static int getResDLAdViewHeight() {
        return (sm_instance == null) ? 0 : sm_instance.getResDLAdViewHeight();
    }

    /** A state change asked for by a view, on the UI thread. */
    public static void handledSetAdState(int state) {
        setAdState(state);
    }

    public static int tick(int deltaMS) {
        if (sm_loadingTimer > 0) {
            sm_loadingTimer -= deltaMS;
        }
        return (sm_instance == null) ? 0 : sm_instance.tick(deltaMS);
    }

    public static int getAdState(int param) {
        return (sm_instance == null) ? 0 : sm_instance.getAdState(param);
    }

    public static void setAdState(int state) {
        if (sm_instance != null) {
            sm_instance.setAdState(state);
        }
    }

    public static int getAdWidth() {
        return (sm_instance == null) ? 0 : sm_instance.getAdWidth();
    }

    public static int getAdBannerHeight() {
        return (sm_instance == null) ? 0 : sm_instance.getAdBannerHeight();
    }

    public static boolean isInterstitialFinished() {
        return (sm_instance == null) || sm_instance.isInterstitialFinished();
    }

    public static boolean didInterstitialDisplaySuccessfully() {
        return (sm_instance != null) && sm_instance.didInterstitialDisplaySuccessfully();
    }

    /** An ad opened in the game's web view is still showing. */
    public static boolean adWebBrowserIsOpen() {
        return GluWebView.instance != null && GluWebView.instance.isShowing();
    }

    public static void startLoadingTimer(int ms) {
        sm_loadingTimer = ms;
    }

    public static boolean isLoadingTimerFinished() {
        return sm_loadingTimer <= 0;
    }

    /**
     * Ads stay off for the rest of the run once disabled (adEvent answers nothing but 15 from then
     * on): the ad slots are hidden and the provider drops to state 1 at once.
     */
    public static void setAdsDisabled(int param) {
        if (param != 0) {
            Settings.ADS_ENABLED = false;
            GluCanvasOverlayGroup.instance.setViewVisibility(1, false);
            GluCanvasOverlayGroup.instance.setViewVisibility(2, false);
            setAdState(1);
        }
    }

    /** Moves the banner (overlay slot 1), unless the debug console has locked it in place. */
    public static void setBannerXY(int packedXY) {
        if (Debug.CONSOLE != null && Debug.CONSOLE.isAdLocationOverriden()) {
            Debug.log("Banner locked by the console; not moved to " + (packedXY >> 16) + "," + (short) packedXY);
            return;
        }
        GluCanvasOverlayGroup.instance.setViewXY(1, packedXY >> 16, (short) packedXY);
    }

    /** Moves the large ad (overlay slot 2). */
    public static void setFullscreenXY(int packedXY) {
        GluCanvasOverlayGroup.instance.setViewXY(2, packedXY >> 16, (short) packedXY);
    }

    /** State changes asked for while this runs are held back until it runs out (see tick). */
    public static void setAdDelayTimer(int ms) {
        if (sm_instance != null) {
            sm_instance.m_delayTimer = ms;
        }
    }

    public static void setAdInterpolationTimer(int ms) {
        if (sm_instance != null) {
            sm_instance.m_interpolationTimer = ms;
        }
    }

    /** The provider places the banner only where setBannerXY puts it; the anchor is logged. */
    public static void setAdAnchor(int param) {
        Debug.log("Ad anchor " + param);
    }

    /** Native (re)starts its ads: no delay, pending state or interpolation is carried over. */
    public static void nativeInitialize() {
        sm_loadingTimer = 0;
        if (sm_instance != null) {
            Debug.log("Native ads initialized with provider " + sm_instance.id);
            sm_instance.m_delayTimer = 0;
            sm_instance.m_pendingAdState = 0;
            sm_instance.m_interpolationTimer = 0;
            sm_instance.m_tickCount = 0;
            sm_instance.m_totalTickMS = 0;
        }
    }

    public static String adStateToString(int state) {
        switch (state) {
            case 0:
                return "NONE";
            case 1:
                return "HIDDEN";
            case 3:
                return "BANNER";
            case 7:
                return "RES_DOWNLOAD_AD";
            default:
                return "" + state;
        }
    }
}
