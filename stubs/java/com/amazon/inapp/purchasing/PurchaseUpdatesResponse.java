// Stand-in for Amazon in-app purchasing: the answer to a purchase updates request (the receipts of
// earlier purchases).
package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PurchaseUpdatesResponse {

    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final PurchaseUpdatesRequestStatus status;
    private final Set<Receipt> receipts;

    public PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts) {
        this.requestId = requestId;
        this.status = status;
        this.receipts = receipts == null ? Collections.<Receipt>emptySet()
                : Collections.unmodifiableSet(new HashSet<Receipt>(receipts));
    }

    public String getRequestId() {
        return requestId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }
}
