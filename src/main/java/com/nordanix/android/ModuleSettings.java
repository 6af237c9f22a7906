package com.nordanix.android;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** Settings of the optional modules (ads, IAP providers, analytics) for this build. */
public class ModuleSettings {
    /** Outer and inner gradients of the featured app banner, from top to bottom. */
    public static final int[] TJ_OUTER_GRADIENT = { 0xFF3A6EA5, 0xFF1B3A5C };
    public static final int[] TJ_INNER_GRADIENT = { 0xFF5FA83B, 0xFF2F6B1A };

    /** IAP providers that serve an inventory; none in this build. */
    public static final Vector<Integer> IAP_PROVIDER_MASKS = new Vector<Integer>();

    /** Analytics key per market (Glu-Market-Type). */
    public static final Map<String, String> FLURRY_KEYS = new HashMap<String, String>();
    public static final Map<String, String> FLURRY_KEYS_TEST = new HashMap<String, String>();

    static {
        FLURRY_KEYS.put(Settings.MARKET_GOOG, "NDXGOOGLEANALYTICSKEY0001");
        FLURRY_KEYS.put(Settings.MARKET_AMZN, "NDXAMAZONANALYTICSKEY0001");
        FLURRY_KEYS_TEST.put(Settings.MARKET_GOOG, "NDXGOOGLEANALYTICSTEST001");
        FLURRY_KEYS_TEST.put(Settings.MARKET_AMZN, "NDXAMAZONANALYTICSTEST001");
    }
}
