// Stand-in for Amazon in-app purchasing: the answer to an item data request (sku -> item).
package com.amazon.inapp.purchasing;

import java.util.Map;

public class ItemDataResponse {

    public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

    private final ItemDataRequestStatus status;
    private final Map<String, Item> itemData;

    public ItemDataResponse(ItemDataRequestStatus status, Map<String, Item> itemData) {
        this.status = status;
        this.itemData = itemData;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return status;
    }

    public Map<String, Item> getItemData() {
        return itemData;
    }
}
