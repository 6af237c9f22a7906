// Stand-in for the Tapjoy offer and ad service: virtual goods. The stand-in sells none, so it never
// downloads one; only the listener type exists.
package com.tapjoy;

public final class TJCVirtualGoods {

    public interface TapjoyDownloadListener {
        void onDownLoad(VGStoreItem item);
    }

    private TJCVirtualGoods() {
    }
}
