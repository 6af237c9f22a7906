// Stand-in for Amazon in-app purchasing: a catalogue item.
package com.amazon.inapp.purchasing;

/**
 * Unlike Amazon's Item, this stub has no sku or description.
 */
public class Item {

    public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

    private final ItemType itemType;
    private final String price;
    private final String title;

    public Item(ItemType itemType, String price, String title) {
        this.itemType = itemType;
        this.price = price;
        this.title = title;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
