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
    public static void registerObserver(final BasePurchasingObserver o) {
        synchronized (PurchasingManager.class) {
            observer = o;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                o.onSdkAvailable(false);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = nextRequestId();
        final BasePurchasingObserver o = currentObserver();
        if (o != null) {
            final String userId = userIdFor(o);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    o.onGetUserIdResponse(new GetUserIdResponse(requestId,
                            GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId));
                }
            });
        }
        return requestId;
    }

    /** Nothing can be paid here: the answer is always FAILED, without a receipt. */
    public static String initiatePurchaseRequest(final String sku) {
        final String requestId = nextRequestId();
        final BasePurchasingObserver o = currentObserver();
        if (o != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    o.onPurchaseResponse(new PurchaseResponse(requestId,
                            PurchaseResponse.PurchaseRequestStatus.FAILED, null));
                }
            });
        }
        return requestId;
    }

    /** No purchase was ever made, so the receipts are always an empty set. */
    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        final String requestId = nextRequestId();
        final BasePurchasingObserver o = currentObserver();
        if (o != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    o.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                            PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                            Collections.<Receipt>emptySet()));
                }
            });
        }
        return requestId;
    }

    private static synchronized BasePurchasingObserver currentObserver() {
        return observer;
    }

    private static synchronized String nextRequestId() {
        lastRequestId++;
        return "request-" + lastRequestId;
    }

    private static String userIdFor(BasePurchasingObserver o) {
        String name = o.getContext() == null ? "unknown" : o.getContext().getPackageName();
        return "user-" + Integer.toHexString(name.hashCode());
    }
}
