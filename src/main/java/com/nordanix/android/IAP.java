package com.nordanix.android;

import java.util.Currency;
import java.util.Hashtable;
import java.util.Locale;

/** In-app purchase front: picks the provider from the properties and answers the static queries. */
public class IAP {

    /** The methods every IAP provider implements. */
    public interface IAPObject {
        void init();
        void onIAPDestroy();
        String getRealProductId(String nativeProductId);
        boolean isIAPSupported();
        boolean isSubscriptionSupported();
        void buyProduct(String productId);
        void restoreUnclaimedItems();
        void tick(int ms);
        String getAttribute(int attribute, String productId);
        void onAppStart();
        void onAppStop();
        String getCurrencySymbol();
        int getProductType(String productId);
        boolean isProductValid(String productId);
        void setButtonCenterXY(int packedXY);
        void setButtonVisible(int buttonVisible);
        boolean isIAPConnected();
        void querySingleProduct(String productId);
        int getIAPId();
        boolean isGoogleServiceConnected();
        void onInventoryReceived(Hashtable<String, Inventory> inventory);
        void onInventoryFailure();
        boolean isItemAvailable(String productId);
        boolean hasInventoryLoaded();
        boolean forceAsynchronousPurchaseAward();
    }

    /** One item of the store's inventory. */
    public static class Inventory {
        public String m_name = null;
        public String m_priceUS = null;
    }

    public static IAPObject instance = null;

    /** Real store product id to the id the native game uses. */
    public static Hashtable<String, String> m_realToNativeProductIdHash = new Hashtable<String, String>();

    /** The provider named by the properties' Glu-IAP-Type (null when absent). */
    private static String sm_type = null;

    public static void enablePropertiesDecidedVariant(String type) {
        Debug.log("IAP type: " + type);
        sm_type = type;
    }

    /** Makes the provider the properties ask for; none with Glu-No-IAP or without a type. */
    public static void createIAPInstance() {
        instance = null;
        if ("true".equals(GameLet.instance.m_nativeProperties.get(GameLet.KEY_NO_IAP))) {
            Debug.log("IAP disabled by " + GameLet.KEY_NO_IAP);
        } else if ("amazon".equals(sm_type)) {
            instance = new GluAmazonIAP();
        } else if ("boku".equals(sm_type)) {
            instance = new GluBokuIAP();
        } else {
            Debug.log("No IAP provider for type " + sm_type);
        }
    }

    public static void destroyIAPInstance() {
        if (instance != null) {
            instance.onIAPDestroy();
            instance = null;
        }
    }

    public static void onAppStart() {
        if (instance != null) instance.onAppStart();
    }

    public static void onAppStop() {
        if (instance != null) instance.onAppStop();
    }

    public static boolean isIAPSupported() {
        return instance != null && instance.isIAPSupported();
    }

    /** Purchases end in an iapCallbackEvent to native, so there is never a state to poll: always 0 (none). */
    public static int getTransactionState() {
        return 0;
    }

    /** No provider draws a purchase button of its own. */
    public static boolean doesIAPHaveButton() {
        return false;
    }

    // The next four are asked only through GluJNICallback.iapEvent, which answers 0 itself while
    // there is no provider.
    public static boolean nativeIsItemSupported(String productId) {
        return instance.isItemAvailable(productId);
    }

    public static boolean hasInventoryLoaded() {
        return instance.hasInventoryLoaded();
    }

    public static boolean isGoogleServiceConnected() {
        return instance.isGoogleServiceConnected();
    }

    public static boolean isSubscriptionSupported() {
        return instance.isSubscriptionSupported();
    }

    /** The symbol of the currency used in that language and country, e.g. "$" for en, US. */
    public static String getCurrencySymbol(String language, String country) {
        Locale locale = new Locale(language, country);
        return Currency.getInstance(locale).getSymbol(locale);
    }

    /** Names of GluJNICallback.iapEvent's event codes, for its log. */
    public static String eventToString(int event) {
        switch (event) {
            case 1: return "IS_IAP_SUPPORTED";
            case 2: return "BUY_PRODUCT";
            case 3: return "RESTORE_UNCLAIMED_ITEMS";
            case 4: return "INIT";
            case 5: return "GET_TRANSACTION_STATE";
            case 6: return "TICK";
            case 7: return "GET_PRODUCT_TYPE";
            case 8: return "IS_PRODUCT_VALID";
            case 9: return "DOES_IAP_HAVE_BUTTON";
            case 10: return "SET_BUTTON_CENTER_XY";
            case 11: return "SET_BUTTON_VISIBLE";
            case 12: return "IS_IAP_CONNECTED";
            case 13: return "QUERY_SINGLE_PRODUCT";
            case 14: return "IS_ITEM_SUPPORTED";
            case 15: return "HAS_INVENTORY_LOADED";
            case 16: return "IS_GOOGLE_SERVICE_CONNECTED";
            case 17: return "FORCE_ASYNCHRONOUS_PURCHASE_AWARD";
            case 18: return "IS_SUBSCRIPTION_SUPPORTED";
            default: return "UNKNOWN (" + event + ")";
        }
    }
}
