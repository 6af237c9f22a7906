// Stand-in for the PlayHaven ad service: a content (ad unit) request for a placement. There is never
// any content: send() tells the delegate willGetContent, then fails with "no content".
package com.playhaven.src.publishersdk.content;

import android.app.Activity;

import com.playhaven.src.common.PHAPIRequest;

public class PHPublisherContentRequest extends PHAPIRequest {

    public enum PHDismissType { CONTENT_DONE, CLOSED_BY_USER, CLOSED_BY_APP }

    public interface PHPublisherContentRequestDelegate extends PHAPIRequestDelegate {
        void willGetContent(PHPublisherContentRequest request);

        void willDisplayContent(PHPublisherContentRequest request, PHContent content);

        void didDisplayContent(PHPublisherContentRequest request, PHContent content);

        void didDismissContent(PHPublisherContentRequest request, PHDismissType type);
    }

    public interface PHRewardDelegate {
        void unlockedReward(PHPublisherContentRequest request, PHReward reward);
    }

    public interface PHFailureDelegate {
        void didFail(PHPublisherContentRequest request, String error);

        void contentDidFail(PHPublisherContentRequest request, Exception e);
    }

    public static final String NO_CONTENT = "no content";

    public String placement;

    public PHPublisherContentRequest(PHAPIRequestDelegate delegate, Activity activity) {
        this(delegate, activity, null);
    }

    public PHPublisherContentRequest(PHAPIRequestDelegate delegate, Activity activity, String placement) {
        super(delegate);
        this.placement = placement;
    }

    /**
     * Unlike the PlayHaven SDK, this stub fetches nothing over the network and ignores the
     * activity. The delegate must implement both PHPublisherContentRequestDelegate and
     * PHFailureDelegate, or the casts throw.
     */
    @Override
    public void send() {
        ((PHPublisherContentRequestDelegate) delegate).willGetContent(this);
        ((PHFailureDelegate) delegate).didFail(this, NO_CONTENT);
    }
}
