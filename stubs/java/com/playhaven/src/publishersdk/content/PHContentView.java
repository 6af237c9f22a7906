// Stand-in for the PlayHaven ad service: the view that would show a content unit, and its delegate.
// The stand-in never shows content, so it never calls the delegate.
package com.playhaven.src.publishersdk.content;

import org.json.JSONObject;

public class PHContentView {

    public interface PHContentViewDelegate {
        void didShow(PHContentView view);

        void didLoad(PHContentView view);

        void didDismiss(PHContentView view, PHPublisherContentRequest.PHDismissType type);

        void didFail(PHContentView view, String error);

        void didUnlockReward(PHContentView view, PHReward reward);

        void didMakePurchase(PHContentView view, PHPurchase purchase);

        void didSendSubrequest(JSONObject context, String callback, PHContentView source);
    }
}
