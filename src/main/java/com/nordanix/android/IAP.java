package com.nordanix.android;

import java.util.Hashtable;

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

    public static void enablePropertiesDecidedVariant(String type) {
    }

    public static void createIAPInstance() {
    }

    public static void destroyIAPInstance() {
    }

    public static void onAppStart() {
    }

    public static void onAppStop() {
    }

    public static boolean isIAPSupported() {
        return false;
    }

    public static int getTransactionState() {
        return 0;
    }

    public static boolean doesIAPHaveButton() {
        return false;
    }

    public static boolean nativeIsItemSupported(String productId) {
        return false;
    }

    public static boolean hasInventoryLoaded() {
        return false;
    }

    public static boolean isGoogleServiceConnected() {
        return false;
    }

    public static boolean isSubscriptionSupported() {
        return false;
    }

    public static String getCurrencySymbol(String language, String country) {
        return "$";
    }

    public static String eventToString(int event) {
        return "" + event;
    }
}
