/*
 * Connects the Amazon in-app purchasing SDK to the game's IAP.IAPObject interface. The constructor
 * registers the inner GluAmazonPO observer. The SDK calls that observer back, and it writes shared
 * fields: SUPPORTED, GUIR_STRING, m_receipt, m_purchasingState, m_inventory and the retry timers.
 * tick(ms) is the only place those results reach the game. It counts the timers down, fires the
 * retries, and turns a pending purchase state into one GluJNI callback before resetting it. A
 * purchase runs in this order: buyProduct stores the caller's id and starts the request,
 * onPurchaseResponse sets a state, and the next tick reports it. Subscription receipts go to
 * GWallet's doSubscribe together with the user id fetched once the SDK is available.
 */
package com.nordanix.android;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.nordanix.platform.gwallet.GWallet;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * The constructor overwrites the static instance field, so it points at the most recently created
 * object.
 */
public class GluAmazonIAP implements IAP.IAPObject
{
  // Feature flag:
  public static final boolean IGNORE_INVENTORY_CHECK = true;
  // ***********************************************************************
  // *** IAP INFORMATION ***
  // ***********************************************************************
  public static GluAmazonIAP instance = null;

  // -----------------------------------------------------------------------
  private static final String  JSON_FILENAME = "amazon.sdktester.json";
  // -----------------------------------------------------------------------

  private static final int TIMEOUT_TIMER = 5000; // 5 seconds.
  // ------

  private static final int INVENTORY_RETRY_TIMER = 10000; // 10 seconds
  // ---------

  protected static boolean IS_PG21 = false;

  /**
   * The first-try delay is applied once by tick to arm the purchase-updates countdown; the retry
   * delay is re-armed after a FAILED updates response.
   */
  private static final int PURCHASE_UPDATES_FIRST_TRY_TIMER = 5000; // 5 seconds
  private static final int PURCHASE_UPDATES_RETRY_TIMER = 10000; // 10 seconds

  // Logging functions:
  private void log(String message, Throwable t)
  {
    Debug.log("GluGame/AmazonIAP", message, t); 
    return; 
  } 
  private void log(String message)
  {
    Debug.log("GluGame/AmazonIAP", message);  
    return; 
  }

  // Amazon fields:
  private boolean AVAILABILITY_KNOWN = false;
  /**
   * Stays false until onSdkAvailable runs. While false, buyProduct fails at once, and the
   * purchase-updates request keeps waiting in tick.
   */
  private boolean SUPPORTED = false;
  private boolean SANDBOX = false;
  private GluAmazonPO m_purchaseObserver = null;
  private boolean m_needToCheckInventory = false;
  private String m_iosProductId = null;
  /**
   * tick only counts down a timer that differs from this value, and an expired timer is set back
   * to it, so each expiry acts once.
   */
  private int m_timeoutTimer = 16435934; // 16435934 means the timer is off
  private int m_inventoryRetryTimer = 16435934;
  private int m_purchaseUpdatesRetryTimer = 16435934;
  private boolean m_purchaseUpdatesTriedOnce = false;
  /**
   * 0 means idle, 1 a pending success, 2 a pending failure, 3 an unknown status treated as
   * cancelled. The observer writes it, and tick reports it and resets it to 0.
   */
  private int m_purchasingState = 0;
  /**
   * Stays null until onItemDataResponse or onInventoryReceived stores a table; until then
   * getAttribute answers "0" for everything.
   */
  private Hashtable <String, IAP.Inventory> m_inventory = null;      
  private Thread m_initThread = null;

  // Android fields:
  private String GUIR_STRING = "null";
  
  @Override
  public boolean isSubscriptionSupported() { return true; }
  
  /**
   * Called from onSdkAvailable and, when the inventory retry timer expires, from tick.
   */
  private void getInventoryFromServer()
  {
    // There's no such thing as an inventory in Amazon, so nothing is requested here.
    if (ModuleSettings.IAP_PROVIDER_MASKS.size() != 0)
    {
    }
    
    return;
  } 
  private Receipt m_receipt = null;

  public GluAmazonIAP() 
  {
    instance = this;
    log("Creating abstraction.");
    // True only when no provider masks are configured.
    m_needToCheckInventory = (ModuleSettings.IAP_PROVIDER_MASKS.size() == 0) ? true : false;
    m_purchaseObserver = new GluAmazonPO(); 
    // Registration routes all SDK callbacks, starting with onSdkAvailable, to the observer above.
    PurchasingManager.registerObserver(m_purchaseObserver);
  }
 
  @Override
  public void init() 
  {
  }
  @Override public void onIAPDestroy() { return; }
  @Override public String getRealProductId(String nativeProductId) { return nativeProductId; } 

  @Override
  public boolean isIAPSupported() 
  {
    return SUPPORTED;
  }

  @Override
  public void buyProduct(String productId) 
  {
    log("Initiating purchase.");
    
    // Stored before normalising so tick reports the id exactly as the caller passed it, not the
    // lowercased SKU sent to the SDK.
    m_iosProductId = productId;
    productId = getRealProductId(productId);
    
    // This failure is queued straight onto GluView with event 4, bypassing the tick state machine.
    if (SUPPORTED == false)
    {
      log("Not supported.");
      // Send a pseudo purchase callback
      GluView.instance.queueEvent(new Runnable() 
        { @Override public void run(){ GluJNI.iapCallbackEvent(4 /* GAMEDELEGATE_IAP_PURCHASE_FAILED */, 0, null); } });
      return;
    }

    try 
    {
      log("About to open dialog for: " + productId);
      // The outcome arrives later in onPurchaseResponse; no result is produced here.
      PurchasingManager.initiatePurchaseRequest(productId.toLowerCase());
    }
    catch (Exception ex)
    {
      log("Failed to initiate purchase request: " + ex.getMessage(),ex);
      
      // Send a pseudo purchase callback
      GluView.instance.queueEvent(new Runnable() 
        { @Override public void run(){ GluJNI.iapCallbackEvent(4 /* GAMEDELEGATE_IAP_PURCHASE_FAILED */, 0, null); } });
    }
    
    
    return;
  }

  @Override
  public void restoreUnclaimedItems() 
  {
  }

  @Override
  public void tick(int ms) 
  {
    // When the countdown crosses zero, a failure is reported for the current product and the
    // purchase state is cleared.
    if (m_timeoutTimer != 16435934)
    {
      m_timeoutTimer -= ms;
      if (m_timeoutTimer <= 0)
      {
        GluJNI.iapCallbackEventS(1 /* GAMEDELEGATE_IAP_PURCHASE_FAILED_OR_CANCELLED */, 0, m_iosProductId);
        m_timeoutTimer = 16435934; // Turn off timeout timer
        m_purchasingState = 0;
        m_iosProductId = null;
      }
    }
    
    if (m_inventoryRetryTimer != 16435934)
    {
      m_inventoryRetryTimer -= ms;
      if (m_inventoryRetryTimer <= 0)
      {
        m_inventoryRetryTimer = 16435934;
        getInventoryFromServer();
      }
    }
    
    // Runs on the very first tick only, arming the purchase-updates request 5000 ms after ticking
    // starts.
    if (m_purchaseUpdatesTriedOnce == false)
    {
      m_purchaseUpdatesRetryTimer = PURCHASE_UPDATES_FIRST_TRY_TIMER; // Give 5 seconds as a default!
      m_purchaseUpdatesTriedOnce = true;
    }
    
    if (m_purchaseUpdatesRetryTimer != 16435934)
    {
      // Example with 16 ms ticks: the first tick arms 5000 and subtracts 16. After 313 ticks the
      // value reaches 5000 - 313*16 = -8, so the request fires on that tick.
      m_purchaseUpdatesRetryTimer -= ms;
      if (m_purchaseUpdatesRetryTimer <= 0)
      {
        // If unsupported, the timer stays at or below zero rather than the sentinel, so this check
        // repeats on every tick until SUPPORTED turns true.
        if (SUPPORTED)
        {
          m_purchaseUpdatesRetryTimer = 16435934; // Turn off!
          PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
        }
        // Otherwise, it'll retry.
      }
    }
    
    // At most one result is reported per tick, and clearing the state and id ensures each result
    // reaches the game once.
    if (m_purchasingState == 1)
    {
      GluJNI.iapCallbackEventS(2 /* GAMEDELEGATE_IAP_PURCHASE_SUCCESS */, 0, m_iosProductId);
      m_purchasingState = 0;
      m_iosProductId = null;
      
      // The subscription is handed to processSubscription only after the success event has been
      // sent.
      if (m_receipt != null && m_receipt.getItemType() == Item.ItemType.SUBSCRIPTION) 
      	processSubscription(m_receipt);
    }
    else
    if (m_purchasingState == 2)
    {
      GluJNI.iapCallbackEventS(1 /* GAMEDELEGATE_IAP_PURCHASE_FAILED_OR_CANCELLED */, 0, m_iosProductId);
      m_purchasingState = 0;
      m_iosProductId = null;
    } 
    else
    if (m_purchasingState == 3)
    {
      GluJNI.iapCallbackEventS(1 /* GAMEDELEGATE_IAP_PURCHASE_FAILED_OR_CANCELLED */, 0, m_iosProductId);
      m_purchasingState = 0;
      m_iosProductId = null; 
    } 
    
    return;
  }

  @Override
  public String getAttribute(int attribute, String productId) 
  {
    String value = "0";
    productId = getRealProductId(productId);

    // Any attribute other than 101 also needs the product in the table. Case 101 never reads inv,
    // so it returns the id even for unknown products.
    if (m_inventory == null) return "0"; // Will try again later
    IAP.Inventory inv = m_inventory.get(productId);
    if (inv == null && attribute != 101 /* KIAPQueryAvailable */)
    	return "0";

    // Example: attribute 104 for a SKU stored with m_priceUS set to the store's price string
    // returns that string unchanged; 103 and unknown codes give "0".
    switch (attribute)
    {
      case 101: // KIAPQueryAvailable:
        value = productId;
        break;
      case 102: // KIAPQueryProductName:
        value = inv.m_name;
        break;
      case 104: // KIAPQueryLocalizedPrice:
        value = inv.m_priceUS;
        break;
      case 105: // KIAPQueryCurrencySymbol:
        value = getCurrencySymbol();
        break;
      case 103: // KIAPQueryProductDescription:
      default:
        value = "0";
        break;
    }

    return value;
  }

  @Override public void onAppStart() { /* Nothing required. */ return; }
  @Override public void onAppStop()  { /* Nothing required. */ return; }

  @Override
  public String getCurrencySymbol() 
  {
    // Always answers with the en/US currency symbol, whatever the store's locale is.
    return IAP.getCurrencySymbol("en", "US");
  }

  @Override
  public int getProductType(String productId) 
  {
    productId = getRealProductId(productId);
    // The lookup only passes the id through unchanged; every product reports type 1.
    return 1;
  }
  
  @Override
  public boolean isProductValid(String productId) 
  { 
    productId = getRealProductId(productId);
    return true;
  }

  @Override
  public void setButtonCenterXY(int packedXY) 
  {
    return;
  }

  @Override
  public void setButtonVisible(int buttonVisible) 
  {
    return;
  }

  @Override
  public boolean isIAPConnected() 
  {
    return true;
  }

  @Override
  public void querySingleProduct(String productId) 
  {
    // Querying a product starts a full purchase for it.
    this.buyProduct(productId);
  }

  @Override
  public final int getIAPId()
  {
    return 7;
  }

  @Override
  public final boolean isGoogleServiceConnected() { return true; }

  @Override
  public final void onInventoryReceived(Hashtable <String, IAP.Inventory> inv) 
  {
    log("Amazon inventory set.");
    // Replaces the whole table; entries from a previous load are not merged.
    m_inventory = inv;
  };

  @Override
  public void onInventoryFailure() 
  {
    // Schedule retry
    m_inventoryRetryTimer = INVENTORY_RETRY_TIMER;
  }
  
  @Override
  public boolean isItemAvailable(String productId)
  {
    productId = getRealProductId(productId);
    
    // There's no such thing as an inventory!
    if (m_inventory == null)
    {
    }

    return true;    
  } 
  
  @Override
  public final boolean hasInventoryLoaded() { return true; }

  public void printDebugInfoToConsole()
  {
    Debug.CONSOLE.logConsole("Amazon...");
    Debug.CONSOLE.logConsole("SUPPORTED=" + SUPPORTED);
    Debug.CONSOLE.logConsole("SANDBOX=" + SANDBOX);
    Debug.CONSOLE.logConsole("m_timeoutTimer=0x" + Integer.toHexString(m_timeoutTimer));
    Debug.CONSOLE.logConsole("m_inventoryRetryTimer=0x" + Integer.toHexString(m_inventoryRetryTimer));
    Debug.CONSOLE.logConsole("GUIR_STRING=" + this.GUIR_STRING);

    return;
  }
  
  //////////////////////////////////////////////////////////////////////////////
  // Amazon purchasing observer

  public class GluAmazonPO extends BasePurchasingObserver
  {
    public GluAmazonPO()
    {
     // GluApplication.instance must already be set when this observer is built, which happens
     // inside the outer constructor.
     super(GluApplication.instance);
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode) 
    {
    	SANDBOX = isSandboxMode; // *** DEPRACATED ***
    	SUPPORTED = (SANDBOX) ? true : true; // *** DEPRACATED ***
      if (!SUPPORTED)
        log("WARNING: AIAP wants to use sandbox.");

      // Check whether the server will allow us:
      if (SUPPORTED)
      	SUPPORTED = isItSafeToPollServer(true);
      
      AVAILABILITY_KNOWN = true;
      log("SANDBOX: " + SANDBOX);
      log("SUPPORTED: " + SUPPORTED);
      if (SUPPORTED) {
    	  // The user id comes back in onGetUserIdResponse and is needed later by
    	  // processSubscription.
    	  PurchasingManager.initiateGetUserIdRequest();
        getInventoryFromServer();// Get inventory
      }
    }

    ///////////////////////////////////////////////////////////////////////////
    // The user ID from this request is kept in GUIR_STRING for subscriptions.
    @Override
    public void onGetUserIdResponse(GetUserIdResponse guir) {

      GetUserIdResponse.GetUserIdRequestStatus status = guir.getUserIdRequestStatus();
      
      if (status == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {            
        log("Successfully got user ID: " + guir.getUserId() + "      json: " + guir.toString());   
      } else if (status == GetUserIdResponse.GetUserIdRequestStatus.FAILED) {
        log("Failed to get user ID: " + guir.toString());
      }
      
      // Stored whatever the status is. Before any response arrives, processSubscription sends the
      // default literal "null".
      GUIR_STRING = guir.getUserId();
    }
   
    // The result is handed to the game on the next tick via m_purchasingState.
    @Override
    public void onPurchaseResponse(PurchaseResponse pr) {
      // Mapping: SUCCESSFUL gives 1, FAILED, INVALID_SKU and ALREADY_ENTITLED give 2, any other
      // status gives 3. tick reports both 2 and 3 as event 1.
      PurchaseResponse.PurchaseRequestStatus status = pr.getPurchaseRequestStatus();
      if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
        log("Purchase succeeded (thread-safe sandbox award): " + pr.getRequestId());
        // The receipt is stored before the state is set to 1, so the tick that reports success can
        // pass it to processSubscription.
        m_receipt = pr.getReceipt();
         
        m_purchasingState = 1;
      } else if (status == PurchaseResponse.PurchaseRequestStatus.FAILED || status == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU) {
        if (status == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU) {
        }
        log("Purchase failed: " + pr.getRequestId());
        m_purchasingState = 2;
      } else if (status == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
        log("Already entitled??");
        m_purchasingState = 2;
      } else {
        log("Assuming user cancelled? No reason to make such an assumption, except to prevent the purchase from hanging.");
        m_purchasingState = 3;
      }
    }

    @Override
    public void onItemDataResponse(ItemDataResponse idr) { 
      ItemDataResponse.ItemDataRequestStatus status = idr.getItemDataRequestStatus();
     if (status == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
         || status == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS){ 
      log("Got item data from server.");     
      if (status == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS){
        log("Warning: success \"with unavailable skus\" ???");
      }

      // A fresh table is built and only CONSUMABLE items are added. ENTITLED and SUBSCRIPTION
      // items are just logged, so getAttribute returns "0" for them apart from 101.
      Hashtable <String, IAP.Inventory> inv = new Hashtable<String, IAP.Inventory>();

      Map<String, Item> items = idr.getItemData();
      Object[] keys = items.keySet().toArray();

      
      if (keys != null)
      {
        log("Found " + keys.length + " items.");
        Object key = null;
        Item item = null;
        String sku = null;
        Item.ItemType it = null;
        for (int i = 0; i < keys.length; i++)
        {
          key = keys[i];
          sku = (String)key;
          item = items.get(key);
          
          if (item != null)
          {
            // Each entry copies price and title into an IAP.Inventory keyed by SKU. A second
            // response rebuilds the table from scratch.
            it = item.getItemType();
            if (it == Item.ItemType.CONSUMABLE)
            {
              IAP.Inventory invItem = new IAP.Inventory();
              invItem.m_priceUS = item.getPrice();
              invItem.m_name = item.getTitle();
              inv.put(sku, invItem);

              log("Added: " + invItem.m_name + " @ " + invItem.m_priceUS);
            } 
            else if (it == Item.ItemType.ENTITLED)
            {
              log("TODO: Non-consumable not supported.");
            }
            else if (it == Item.ItemType.SUBSCRIPTION)
            {
              log("TODO: Subscription not supported.");
            }       
          } else  { log("wtf?"); }
        }
        
        // Event 3 is sent only when IS_PG21 has been set true; it defaults to false.
        if (GluAmazonIAP.IS_PG21) { GluJNI.iapCallbackEvent(3, 0, null); }
      }
      else log("WARNING: No items!!");
        
      // Assigned even when no consumables were found, which leaves an empty but non-null table.
      m_inventory = inv;
     }else if(status == ItemDataResponse.ItemDataRequestStatus.FAILED){
        log("Failed to get inventory. Will try again.");
        // Re-arms the 10000 ms inventory retry that tick runs.
        m_inventoryRetryTimer = INVENTORY_RETRY_TIMER;
      }
    }
    
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse pur)
    {
      PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus status = pur.getPurchaseUpdatesRequestStatus();
      if (status == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL)
      {
        log("Got item receipts...");
        Set<Receipt> receipts = pur.getReceipts();
        if (receipts == null)
        {
          log("...but the api deftly dodged out of the way...");
        }
        else
        {
          Item.ItemType it = null;
          // Every subscription receipt goes to processSubscription, and other item types are only
          // logged.
          for (Receipt r : receipts)
          {
            it = r.getItemType();
            if (it == Item.ItemType.SUBSCRIPTION)
            {
              log("Processing subscription: " + r.getSku());
              if (!processSubscription(r))
              {
                log("Will retry in 10 minutes...");
                // Re-arms the updates countdown with 10000 ms, so tick requests updates again from
                // Offset.BEGINNING and every receipt is reprocessed.
                m_purchaseUpdatesRetryTimer = 10000;
              }
            }
            else
            {
              log("Item " + r.getSku() + " not a subscription... Is " + ((it == Item.ItemType.CONSUMABLE) ? "CONSUMABLE" : "NON-CONSUMABLE"));
            }
          }
        }
      } 
      else if (status == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED)
      {
        // Will try again in 10 seconds
        log("Get updates failed. Will try again in 10 seconds.");
        // Only FAILED re-arms the timer; any other non-success status leaves updates switched off.
        m_purchaseUpdatesRetryTimer = PURCHASE_UPDATES_RETRY_TIMER;
      }
    }
    
  }

  ////////////////////////////////////////////////////////////////////////////
  // isItSafeToPollServer
  //
  private boolean isItSafeToPollServer(boolean finalAuthority)
  {
    return true;
  }
  

  private boolean processSubscription(Receipt r)
  {
    // Returns false only when the receipt has no subscription period. Otherwise it logs the dates
    // and passes the receipt and GUIR_STRING to GWallet's doSubscribe, then returns true.
    SubscriptionPeriod sp = r.getSubscriptionPeriod();
    if (sp == null)
    {
      log("ERROR: No subscription period!");
      return false;
    }
    else
    {
      Date startDateD = sp.getStartDate();
      Calendar startDate = new GregorianCalendar();
      if (startDateD != null) { startDate.setTime(startDateD); }
      Date endDateD = sp.getEndDate();
      Calendar endDate = new GregorianCalendar();
      if (endDateD != null) { endDate.setTime(endDateD); }
      
      int startDay;
      // Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR. A start in the third month
      // gives get(2) = 2, so startMonth is 3. A missing start date logs as 2011/1/1 and a missing
      // end date as 2037/12/31.
      if (startDateD == null) { startDay = 1; } else { startDay = startDate.get(5); }
      int startMonth; // Calendar months are 0-11
      if (startDateD == null) { startMonth = 1; } else { startMonth = startDate.get(2) + 1; }
      int startYear;
      if (startDateD == null) { startYear = 2011; } else { startYear = startDate.get(1); }
      
      int endDay;
      if (endDateD == null) { endDay = 31; } else { endDay = endDate.get(5); }
      int endMonth; // Calendar months are 0-11
      if (endDateD == null) { endMonth = 12; } else { endMonth = endDate.get(2) + 1; }
      int endYear;
      if (endDateD == null) { endYear = 2037; } else { endYear = endDate.get(1); }

      // The day, month and year values are used only in this log line; doSubscribe receives the
      // whole receipt.
      log("Subscription: " + startYear + "/" + startMonth + "/" + startDay + " to " + endYear + "/" + endMonth + "/" + endDay);
      
      GWallet.getInstance().doSubscribe(GUIR_STRING, r);        
    }
    
    return true;
  }

	@Override
	public final boolean forceAsynchronousPurchaseAward() {
		return false;
	}



}
