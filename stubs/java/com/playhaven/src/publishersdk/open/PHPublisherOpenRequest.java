// Stand-in for the PlayHaven ad service: the "open" request. It succeeds once the keys are set,
// answering a small JSON object, and fails when they are not.
package com.playhaven.src.publishersdk.open;

import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class PHPublisherOpenRequest extends PHAPIRequest {

    public PHPublisherOpenRequest(PHAPIRequestDelegate delegate) {
        super(delegate);
    }

    @Override
    public void send() {
        if (!PHConstants.hasKeys()) {
            delegate.requestFailed(this, new IllegalStateException("PlayHaven keys not set"));
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("token", PHConstants.getToken());
            response.put("package", String.valueOf(PHConstants.getPackageName()));
            response.put("opened", System.currentTimeMillis());
        } catch (JSONException e) {
            delegate.requestFailed(this, e);
            return;
        }
        delegate.requestSucceeded(this, response);
    }
}
