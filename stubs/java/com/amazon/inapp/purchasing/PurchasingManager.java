// Stand-in for Amazon in-app purchasing: the request entry points. There is no store behind it and
// nothing is paid: every answer is posted later to the main thread, a purchase always ends FAILED,
// the purchase updates are an empty receipt set and the user id is made from the package name.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public final class PurchasingManager {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static BasePurchasingObserver observer;
    private static int lastRequestId;

    private PurchasingManager() {
    }

    /** Registers the observer; it is told later that the store is available (not in sandbox mode). */
    public static synchronized void registerObserver(final BasePurchasingObserver o) {
        observer = o;
        handler.post(new Runnable() {
            @Override
            public void run() {
                o.onSdkAvailable(false);
            }
        });
    }

    public static synchronized void initiateGetUserIdRequest() {
        final BasePurchasingObserver o = observer;
        final String userId = "user-" + Integer.toHexString(o.context.getPackageName().hashCode());
        handler.post(new Runnable() {
            @Override
            public void run() {
                o.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId));
            }
        });
    }

    /** Nothing can be paid here: the answer is always FAILED, without a receipt. */
    public static synchronized void initiatePurchaseRequest(String sku) {
        final BasePurchasingObserver o = observer;
        final String requestId = "request-" + (++lastRequestId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                o.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
            }
        });
    }

    /** No purchase was ever made, so the receipts are always an empty set. */
    public static synchronized void initiatePurchaseUpdatesRequest(Offset offset) {
        final BasePurchasingObserver o = observer;
        handler.post(new Runnable() {
            @Override
            public void run() {
                o.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, Collections.<Receipt>emptySet()));
            }
        });
    }
}
