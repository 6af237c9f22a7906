// Stand-in for the Tapjoy offer and ad service: a featured app (the stand-in never offers one).
package com.tapjoy;

public class TapjoyFeaturedAppObject {
    public String cost;
    public String storeID;
    public String name;
    public String description;
    public int amount;
    public String iconURL;
    public String redirectURL;
    public int maxTimesToDisplayThisApp;
    public String fullScreenAdURL;
}
