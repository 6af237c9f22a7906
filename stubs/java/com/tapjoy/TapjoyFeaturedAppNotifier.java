// Stand-in for the Tapjoy offer and ad service: told the outcome of a featured app request.
package com.tapjoy;

public interface TapjoyFeaturedAppNotifier {
    void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredApp);

    void getFeaturedAppResponseFailed(String error);
}
