// Stand-in for the wallet service: doSubscribe records each subscription in memory and prints a
// line; nothing is sent anywhere.
package com.nordanix.platform.gwallet;

import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.List;

public final class GWallet {

    /** One recorded subscription. */
    public static final class Subscription {
        public final String userId;
        public final Receipt receipt;

        Subscription(String userId, Receipt receipt) {
            this.userId = userId;
            this.receipt = receipt;
        }
    }

    private static final GWallet instance = new GWallet();

    private final List<Subscription> subscriptions = new ArrayList<Subscription>();

    private GWallet() {
    }

    public static GWallet getInstance() {
        return instance;
    }

    public synchronized void doSubscribe(String userId, Receipt receipt) {
        subscriptions.add(new Subscription(userId, receipt));
        System.out.println("GWallet: subscribe user=" + userId + " sku=" + (receipt == null ? null : receipt.getSku()));
    }

    /** The subscriptions recorded so far, oldest first. */
    public synchronized List<Subscription> getSubscriptions() {
        return new ArrayList<Subscription>(subscriptions);
    }
}
