// Stand-in for Amazon in-app purchasing: the receipt of a purchase; a subscription's carries its
// period.
package com.amazon.inapp.purchasing;

public class Receipt {

    private final String sku;
    private final Item.ItemType itemType;
    private final SubscriptionPeriod subscriptionPeriod;

    public Receipt(String sku, Item.ItemType itemType, SubscriptionPeriod subscriptionPeriod) {
        this.sku = sku;
        this.itemType = itemType;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public Item.ItemType getItemType() {
        return itemType;
    }

    /** The subscription's period; null for other items. */
    public SubscriptionPeriod getSubscriptionPeriod() {
        return subscriptionPeriod;
    }
}
