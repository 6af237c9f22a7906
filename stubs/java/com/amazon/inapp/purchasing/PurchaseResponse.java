// Stand-in for Amazon in-app purchasing: the answer to a purchase request. The stand-in itself only
// ever makes FAILED ones; tests may build a SUCCESSFUL one with a receipt.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

    private final String requestId;
    private final PurchaseRequestStatus status;
    private final Receipt receipt;

    public PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt) {
        this.requestId = requestId;
        this.status = status;
        this.receipt = receipt;
    }

    public String getRequestId() {
        return requestId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }

    /** The receipt of a successful purchase; null otherwise. */
    public Receipt getReceipt() {
        return receipt;
    }
}
