// Stand-in for Amazon in-app purchasing: the observer base class. PurchasingManager calls these
// callbacks on the main thread; each does nothing unless a subclass overrides it.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

    final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
