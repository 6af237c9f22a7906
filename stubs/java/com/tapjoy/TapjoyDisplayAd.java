// Stand-in for the Tapjoy offer and ad service: the display (banner) ad last made, a solid-colour
// placeholder image and the address a click on it would open.
package com.tapjoy;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public final class TapjoyDisplayAd {

    public static final int WIDTH = 320;
    public static final int HEIGHT = 50;
    public static final int DEFAULT_COLOR = 0xff3a6ea5;
    public static final String CLICK_URL = "http://offers.example/tapjoy";

    public static Bitmap bitmapImage;
    public static String adClickURL;

    private TapjoyDisplayAd() {
    }

    /** Makes the banner (colour 0 means the default one) and returns a view showing it; null without a context. */
    static View makeBanner(Context context, int color) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color == 0 ? DEFAULT_COLOR : 0xff000000 | color);
        bitmapImage = bitmap;
        adClickURL = CLICK_URL;
        if (context == null) {
            return null;
        }
        ImageView view = new ImageView(context);
        view.setImageBitmap(bitmap);
        return view;
    }
}
