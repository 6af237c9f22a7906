// Stand-in for the Tapjoy offer and ad service: told the outcome of a display ad request.
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier {
    void getDisplayAdResponse(View adView);

    void getDisplayAdResponseFailed(String error);
}
