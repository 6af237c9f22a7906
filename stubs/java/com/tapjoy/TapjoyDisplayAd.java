// Stand-in for the Tapjoy offer and ad service: the display (banner) ad last made by
// TapjoyConnect.getDisplayAd, its image and the address a click on it opens.
package com.tapjoy;

import android.graphics.Bitmap;

public final class TapjoyDisplayAd {

    public static Bitmap bitmapImage;
    public static String adClickURL;

    private TapjoyDisplayAd() {
    }
}
