// Stand-in for Amazon in-app purchasing: the answer to a purchase updates request (the receipts of
// earlier purchases).
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {

    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final PurchaseUpdatesRequestStatus status;
    private final Set<Receipt> receipts;

    public PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus status, Set<Receipt> receipts) {
        this.status = status;
        this.receipts = receipts;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }
}
