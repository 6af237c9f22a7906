// Stand-in for the PlayHaven ad service: the base of its requests. send() answers the delegate at
// once on the calling thread; nothing goes over the network.
package com.playhaven.src.common;

import org.json.JSONObject;

public abstract class PHAPIRequest {

    public interface PHAPIRequestDelegate {
        void requestSucceeded(PHAPIRequest request, JSONObject responseData);

        void requestFailed(PHAPIRequest request, Exception e);
    }

    protected final PHAPIRequestDelegate delegate;

    protected PHAPIRequest(PHAPIRequestDelegate delegate) {
        this.delegate = delegate;
    }

    public abstract void send();
}
