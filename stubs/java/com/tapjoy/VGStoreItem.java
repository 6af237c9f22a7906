// Stand-in for the Tapjoy offer and ad service: a virtual good from the store (never made here).
package com.tapjoy;

public class VGStoreItem {
}
