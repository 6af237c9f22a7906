/*
 * Checks the in-app purchase bridge: which store IAP.createIAPInstance picks from the game's
 * properties, how lifecycle calls reach it, and how Amazon, Boku and PayPal results come back to
 * native. Events enter through GluJNICallback.iapEvent with the product id in a 64-byte
 * zero-padded buffer. Results are observed by capturing native calls in a NativeLog and keeping
 * the lines that start with iapCallbackEvent. Many results reach native only on a later tick (iap
 * event 6) or after the UI thread is idled, so the tests interleave ticks and idles with their
 * assertions. IAP.instance is static and is cleared after each test.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item.ItemType;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.boku.BokuPaymentActivity;
import com.nordanix.platform.gwallet.GWallet;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class IAPTest {
    /**
     * Two product ids used throughout. COINS also serves as a subscription in the Amazon receipts
     * below.
     */
    private static final String GEMS = "com.nordanix.gems_small";
    private static final String COINS = "com.nordanix.coins_large";

    @After
    public void tearDown() {
        // Clearing the static store keeps a store built here, or the recording proxy, from
        // reaching the next test.
        IAP.instance = null;
    }

    /** An iapEvent as native sends it: the product id in a fixed, zero-padded buffer. */
    private static int iap(int event, int param, String product) {
        // getBytes uses the default charset, and copyOf pads the id with zero bytes up to 64, or
        // cuts an id longer than 64 bytes.
        return GluJNICallback.iapEvent(event, param, product == null ? null : Arrays.copyOf(product.getBytes(), 64));
    }

    private static String get(int attribute, String product) {
        // The getter's byte answer is turned into a String with the default charset. Unlike iap,
        // the product id is sent unpadded.
        return new String(GluJNICallback.iapGetter(attribute, product.getBytes()));
    }

    /** What secondRoundCreate does with the properties. */
    private static void chooseStore() {
        // The settings are read again first, so a changed KEY_IAP_TYPE or KEY_NO_IAP takes effect
        // before the store is made.
        Settings.determineSettingsFromPropertiesFile();
        IAP.createIAPInstance();
    }

    /**
     * Keeps only the iapCallbackEvent lines, in the order they were logged, so other native calls
     * do not disturb the list comparisons.
     */
    private static List<String> callbacks(NativeLog log) {
        List<String> calls = new ArrayList<String>();
        for (String line : log.lines()) {
            if (line.startsWith("iapCallbackEvent")) calls.add(line);
        }
        return calls;
    }

    @Test
    public void theStoreIsChosenFromTheProperties() {
        GameLet game = TestHost.toResourceMenu();
        // The default game setup leads to an Amazon store.
        assertTrue(IAP.instance instanceof GluAmazonIAP);

        game.m_nativeProperties.put(GameLet.KEY_IAP_TYPE, "boku");
        chooseStore();
        assertTrue(IAP.instance instanceof GluBokuIAP);

        // With no type property no store is made at all. With KEY_NO_IAP set, even an explicit
        // amazon type gives none.
        game.m_nativeProperties.remove(GameLet.KEY_IAP_TYPE);
        chooseStore();
        assertNull(IAP.instance);

        game.m_nativeProperties.put(GameLet.KEY_IAP_TYPE, "amazon");
        game.m_nativeProperties.put(GameLet.KEY_NO_IAP, "true");
        chooseStore();
        assertNull(IAP.instance);

        // No store: support is asked before the instance check, every other event answers 0, the getter "@".
        NativeLog log = new NativeLog();
        assertEquals(0, iap(1, 0, null));
        assertEquals(0, iap(2, 0, GEMS));
        assertEquals(0, iap(14, 0, GEMS));
        assertEquals(0, iap(6, 16, null));
        assertEquals("@", get(105, GEMS));
        // Even after the tick and an idle, nothing was queued for native, so the callback list
        // stays empty.
        TestHost.idle();
        assertEquals(Collections.emptyList(), callbacks(log));
    }

    @Test
    public void startStopAndDestroyReachTheStore() {
        // The activity is only created here, so the proxy is in place before start and sees every
        // later lifecycle step.
        ActivityController<GameLet> controller = Robolectric.buildActivity(GameLet.class).create();
        final List<String> calls = new ArrayList<String>();
        // A dynamic proxy records the name of each IAPObject method called and returns null for
        // every one. The assertion below shows that resume and pause call none of them.
        IAP.instance = (IAP.IAPObject) Proxy.newProxyInstance(IAP.IAPObject.class.getClassLoader(),
            new Class<?>[] { IAP.IAPObject.class }, (proxy, method, args) -> { calls.add(method.getName()); return null; });

        controller.start().resume().pause().stop().destroy();

        // onIAPDestroy comes once, from destroy, and the static instance is cleared after it.
        assertEquals(Arrays.asList("onAppStart", "onAppStop", "onIAPDestroy"), calls);
        assertNull(IAP.instance);
    }

    @Test
    public void anAmazonPurchaseFailsUnpaidOnTheNextTick() {
        TestHost.toGameScreen();
        // Event 1 answers 1 with the Amazon store in place, unlike the 0 of the no-store case.
        assertEquals(1, iap(1, 0, null));
        NativeLog log = new NativeLog();

        iap(2, 0, GEMS);
        // Idling the UI thread delivers nothing. Only the next tick passes the unpaid result to
        // native.
        TestHost.idle();
        assertEquals(Collections.emptyList(), callbacks(log));
        iap(6, 16, null);
        assertEquals(Arrays.asList("iapCallbackEvent(1, 0, " + GEMS + ")"), callbacks(log));

        assertEquals(1, iap(7, 0, COINS));
        assertEquals(1, iap(8, 0, COINS));
        assertEquals(1, iap(14, 0, COINS));
        assertEquals(1, iap(18, 0, null));
        // With the Amazon store every one of these attributes answers "0", and attribute 105
        // answers the "$" symbol.
        for (int attribute = 101; attribute <= 104; attribute++) {
            assertEquals("0", get(attribute, COINS));
        }
        assertEquals("$", get(105, COINS));
    }

    @Test
    public void eachPurchaseResultReachesNativeOnce() {
        TestHost.toGameScreen();
        NativeLog log = new NativeLog();

        // Before the store says it is available, a purchase fails at once, on the GL thread.
        IAP.instance = new GluAmazonIAP();
        iap(2, 0, GEMS);
        // await blocks until that line is logged, because it is sent from another thread and not
        // on a tick the test drives.
        log.await("iapCallbackEvent(4, 0, null)");
        TestHost.idle();

        // Responses are fed straight to an observer built on the current store instance, in place
        // of the Amazon service calling it.
        GluAmazonIAP.GluAmazonPO store = GluAmazonIAP.instance.new GluAmazonPO();
        // The wallet's subscription count before the purchase is the index the new subscription
        // must take.
        int wallet = GWallet.getInstance().getSubscriptions().size();
        iap(2, 0, GEMS);
        Receipt paid = new Receipt(GEMS, ItemType.SUBSCRIPTION, new SubscriptionPeriod(null, new Date(0)));
        // The successful subscription receipt is stored in the wallet and reported on the
        // following tick as the callback line with 2 for GEMS.
        store.onPurchaseResponse(new PurchaseResponse("paid", PurchaseRequestStatus.SUCCESSFUL, paid));
        iap(6, 16, null);
        assertSame(paid, GWallet.getInstance().getSubscriptions().get(wallet).receipt);

        iap(2, 0, "com.nordanix.unknown");
        store.onPurchaseResponse(new PurchaseResponse("bad", PurchaseRequestStatus.INVALID_SKU, null));
        iap(6, 16, null);
        // A second tick after the INVALID_SKU answer adds nothing, since each result is sent to
        // native once.
        iap(6, 16, null);

        assertEquals(Arrays.asList("iapCallbackEvent(4, 0, null)", "iapCallbackEvent(2, 0, " + GEMS + ")",
            "iapCallbackEvent(1, 0, com.nordanix.unknown)"), callbacks(log));
    }

    @Test
    public void purchaseUpdatesAreAskedOnLaterTicksAndSubscriptionsGoToTheWallet() {
        TestHost.toGameScreen();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        iap(6, 16, null);
        // Ticks of 16 and then 4900 ms, 4916 in all, leave the main looper idle. 100 ms more, 5016
        // in all, queue the purchase-updates request on it.
        iap(6, 4900, null);
        assertTrue(main.isIdle());
        iap(6, 100, null);
        assertFalse(main.isIdle());
        TestHost.idle();

        GluAmazonIAP.GluAmazonPO store = GluAmazonIAP.instance.new GluAmazonPO();
        List<GWallet.Subscription> before = GWallet.getInstance().getSubscriptions();
        // A subscription with a start date and a consumable arrive together. Only the subscription
        // enters the wallet, with a user id starting "user-".
        Receipt subscription = new Receipt(COINS, ItemType.SUBSCRIPTION, new SubscriptionPeriod(new Date(0), null));
        store.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus.SUCCESSFUL,
            new HashSet<Receipt>(Arrays.asList(subscription, new Receipt(GEMS, ItemType.CONSUMABLE, null)))));
        List<GWallet.Subscription> after = GWallet.getInstance().getSubscriptions();
        assertEquals(before.size() + 1, after.size());
        assertSame(subscription, after.get(before.size()).receipt);
        assertTrue(after.get(before.size()).userId.startsWith("user-"));

        // A subscription without its period is asked for again 10 s later, as is a failed request.
        store.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus.SUCCESSFUL,
            Collections.singleton(new Receipt(COINS, ItemType.SUBSCRIPTION, null))));
        // After the receipt without a period, 9999 ms of ticks leave the looper idle and one more
        // ms queues the request.
        iap(6, 9999, null);
        assertTrue(main.isIdle());
        iap(6, 1, null);
        assertFalse(main.isIdle());
        TestHost.idle();
        // After a FAILED answer the next 10000 ms of ticks queue a request again, and the wallet
        // keeps its size.
        store.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus.FAILED, null));
        iap(6, 10000, null);
        assertFalse(main.isIdle());
        assertEquals(after.size(), GWallet.getInstance().getSubscriptions().size());
    }

    @Test
    public void bokuAndPayPalResultsReachNative() {
        GameLet game = TestHost.toGameScreen();
        // Switching the property to boku and rebuilding the store sends purchases through
        // BokuPaymentActivity.
        game.m_nativeProperties.put(GameLet.KEY_IAP_TYPE, "boku");
        chooseStore();
        NativeLog log = new NativeLog();

        iap(2, 0, GEMS);
        // The purchase starts BokuPaymentActivity for a result. That activity's own result is
        // handed back to the game, which turns it into the callback line with 1 for GEMS.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GameLet.BOKU_ACTIVITY_REQUEST, started.requestCode);
        BokuPaymentActivity boku = Robolectric.buildActivity(BokuPaymentActivity.class, started.intent).setup().get();
        shadowOf(game).receiveResult(started.intent, shadowOf(boku).getResultCode(), shadowOf(boku).getResultIntent());
        log.await("iapCallbackEvent(1, 0, " + GEMS + ")");

        iap(2, 0, COINS);
        started = shadowOf(game).getNextStartedActivityForResult();
        // A RESULT_OK for the Boku request reports COINS with 2, the same code the Amazon success
        // used.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        log.await("iapCallbackEvent(2, 0, " + COINS + ")");

        // A cancelled PayPal result reaches native with a null product.
        game.onActivityResult(GameLet.PAYPAL_ACTIVITY_REQUEST, Activity.RESULT_CANCELED, null);
        log.await("iapCallbackEvent(1, 0, null)");
    }

    @Test
    public void namesForTheLogAndTheConsoleAndCurrencySymbols() {
        assertEquals("BUY_PRODUCT", IAP.eventToString(2));
        assertEquals("IS_SUBSCRIPTION_SUPPORTED", IAP.eventToString(18));
        // Codes outside the known range fall back to a name carrying the number, as 19 here and 8
        // below show.
        assertEquals("UNKNOWN (19)", IAP.eventToString(19));
        assertEquals("success", TestIAP.testIdToString(1));
        assertEquals("usercancel", TestIAP.testIdToString(7));
        assertEquals("unknown (8)", TestIAP.testIdToString(8));
        // Symbols are looked up from a language and a country code.
        assertEquals("€", IAP.getCurrencySymbol("de", "DE"));
        assertEquals("£", IAP.getCurrencySymbol("en", "GB"));
    }
}
