package com.nordanix.android;

import android.view.View;

/** Static front of the ad provider (one GluAds.Abstraction) for the native game and the views. */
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

    public static void initializeInstance() { }
    public static void destroyInstance() { sm_instance = null; }
    public static void onAppStart() { }
    public static void onAppStop() { }
    public static void createResViewAds() { }
    public static void createGameViewAds() { }
    public static View getResDLAdView() { return new View(GameLet.instance); }
    public static int getResDLAdViewWidth() { return 1; }
    public static int getResDLAdViewHeight() { return 1; }
    public static void handledSetAdState(int state) { }
    public static int tick(int deltaMS) { return 0; }
    public static int getAdState(int param) { return 0; }
    public static void setAdState(int state) { }
    public static int getAdWidth() { return 0; }
    public static int getAdBannerHeight() { return 0; }
    public static boolean isInterstitialFinished() { return true; }
    public static boolean didInterstitialDisplaySuccessfully() { return false; }
    public static boolean adWebBrowserIsOpen() { return false; }
    public static void startLoadingTimer(int ms) { }
    public static boolean isLoadingTimerFinished() { return true; }
    public static void setAdsDisabled(int param) { }
    public static void setBannerXY(int packedXY) { }
    public static void setFullscreenXY(int packedXY) { }
    public static void setAdDelayTimer(int ms) { }
    public static void setAdInterpolationTimer(int ms) { }
    public static void setAdAnchor(int param) { }
    public static void nativeInitialize() { }

    public static String adStateToString(int state) {
        return "" + state;
    }
}
