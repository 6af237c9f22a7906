package com.nordanix.android;

import android.content.Intent;

import java.util.Hashtable;

/** IAP provider that pays through the Boku payment activity. */
public class GluBokuIAP implements IAP.IAPObject {
    public static GluBokuIAP instance = null;

    public GluBokuIAP() {
        instance = this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override public void init() { }
    @Override public void onIAPDestroy() { }
    @Override public String getRealProductId(String nativeProductId) { return nativeProductId; }
    @Override public boolean isIAPSupported() { return false; }
    @Override public boolean isSubscriptionSupported() { return false; }
    @Override public void buyProduct(String productId) { }
    @Override public void restoreUnclaimedItems() { }
    @Override public void tick(int ms) { }
    @Override public String getAttribute(int attribute, String productId) { return "0"; }
    @Override public void onAppStart() { }
    @Override public void onAppStop() { }
    @Override public String getCurrencySymbol() { return IAP.getCurrencySymbol("en", "US"); }
    @Override public int getProductType(String productId) { return 1; }
    @Override public boolean isProductValid(String productId) { return true; }
    @Override public void setButtonCenterXY(int packedXY) { }
    @Override public void setButtonVisible(int buttonVisible) { }
    @Override public boolean isIAPConnected() { return false; }
    @Override public void querySingleProduct(String productId) { }
    @Override public int getIAPId() { return 0; }
    @Override public boolean isGoogleServiceConnected() { return true; }
    @Override public void onInventoryReceived(Hashtable<String, IAP.Inventory> inventory) { }
    @Override public void onInventoryFailure() { }
    @Override public boolean isItemAvailable(String productId) { return true; }
    @Override public boolean hasInventoryLoaded() { return true; }
    @Override public boolean forceAsynchronousPurchaseAward() { return false; }
}
