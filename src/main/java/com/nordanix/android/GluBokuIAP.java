/*
 * Pays for a product through the Boku payment activity and reports the outcome to native.
 * buyProduct stores the product id in m_productId and, on the UI thread, starts the activity for a
 * result under GameLet.BOKU_ACTIVITY_REQUEST. The answer comes back through GameLet to
 * onActivityResult, which reads and clears the stored id and queues the native IAP callback on the
 * GL thread. Purchases must not overlap: a second buyProduct before the answer replaces the id
 * that the answer reports. The remaining interface methods return fixed answers.
 */
package com.nordanix.android;

import android.app.Activity;
import android.content.Intent;

import com.boku.BokuPaymentActivity;

import java.util.Hashtable;

/** IAP provider that pays through the Boku payment activity. It has no inventory: every product may be bought. */
public class GluBokuIAP implements IAP.IAPObject {

    /** The product whose payment activity is open; null when none is. */
    private String m_productId = null;

    private static void log(String message) {
        Debug.log("GluGame/BokuIAP", message);
    }

    @Override
    public void buyProduct(final String productId) {
        log("Opening payment for: " + productId);
        // The result intent is never read, so this field is the only place onActivityResult learns
        // which product was paid for.
        m_productId = productId;
        GameLet.instance.runOnUiThread(new Runnable() {
            @Override public void run() {
                Intent intent = new Intent(GameLet.instance, BokuPaymentActivity.class);
                intent.putExtra(BokuPaymentActivity.EXTRA_PRODUCT_ID, getRealProductId(productId));
                GameLet.instance.startActivityForResult(intent, GameLet.BOKU_ACTIVITY_REQUEST);
            }
        });
    }

    /** The payment activity's answer (through GameLet): RESULT_OK means paid. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Copied into a final local before the field is cleared, so the queued runnable still
        // sends this product.
        final String productId = m_productId;
        final int event = (resultCode == Activity.RESULT_OK)
            ? 2 /* GAMEDELEGATE_IAP_PURCHASE_SUCCESS */ : 1 /* GAMEDELEGATE_IAP_PURCHASE_FAILED_OR_CANCELLED */;
        log("Payment for " + productId + (event == 2 ? " succeeded." : " failed or was cancelled."));
        m_productId = null;
        // Native is entered on the GL thread through the view's event queue, not from the thread
        // delivering the activity result.
        GluView.instance.queueEvent(new Runnable() {
            @Override public void run() { GluJNI.iapCallbackEventS(event, 0, productId); }
        });
    }

    /**
     * A query opens the payment activity just as buyProduct does.
     */
    @Override public void querySingleProduct(String productId) { buyProduct(productId); }

    @Override public void init() { }
    @Override public void onIAPDestroy() { }
    @Override public String getRealProductId(String nativeProductId) { return nativeProductId; }
    @Override public boolean isIAPSupported() { return true; }
    @Override public boolean isSubscriptionSupported() { return false; }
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
    @Override public boolean isIAPConnected() { return true; }
    @Override public int getIAPId() { return 8; }
    @Override public boolean isGoogleServiceConnected() { return true; }
    @Override public void onInventoryReceived(Hashtable<String, IAP.Inventory> inventory) { }
    @Override public void onInventoryFailure() { }
    @Override public boolean isItemAvailable(String productId) { return true; }
    @Override public boolean hasInventoryLoaded() { return true; }
    @Override public boolean forceAsynchronousPurchaseAward() { return false; }
}
