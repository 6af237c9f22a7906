// Stand-in for the Tapjoy offer and ad service. There is no server: the point balance is held
// here (awardPoints adds to it, as completing an offer on the wall would), the banner is a plain
// placeholder, there is never a featured app, and featured app requests, opened offer walls and
// completed actions are only recorded. Notifiers are answered at once, on the calling thread.
package com.tapjoy;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public final class TapjoyConnect {

    private static TapjoyConnect instance;
    private static int pointTotal;
    private static int featuredAppRequestCount;
    private static int offerWallOpenCount;
    private static final List<String> completedActions = new ArrayList<String>();

    private TapjoyConnect() {
    }

    public static synchronized TapjoyConnect getTapjoyConnectInstance(Context context) {
        if (instance == null) {
            instance = new TapjoyConnect();
            TapjoyLog.log("connected");
        }
        return instance;
    }

    /** Adds earned points to the balance, as completing an offer on the wall would. */
    public static synchronized void awardPoints(int points) {
        pointTotal += points;
        TapjoyLog.log("awarded " + points + " points, total " + pointTotal);
    }

    public static synchronized int getFeaturedAppRequestCount() {
        return featuredAppRequestCount;
    }

    public static synchronized int getOfferWallOpenCount() {
        return offerWallOpenCount;
    }

    /** Action ids passed to actionComplete, oldest first. */
    public static synchronized List<String> getCompletedActions() {
        return new ArrayList<String>(completedActions);
    }

    /** Ends this connection: the next getTapjoyConnectInstance makes a new one. The balance stays. */
    @Override
    @SuppressWarnings("deprecation")
    public void finalize() {
        synchronized (TapjoyConnect.class) {
            if (instance == this) {
                instance = null;
                TapjoyLog.log("disconnected");
            }
        }
    }

    /** The colour of the offer wall's frame; the stand-in draws no wall. */
    public void setUserDefinedColor(int color) {
    }

    /** Answers with the running total of points earned. */
    public void getTapPoints(TapjoyNotifier notifier) {
        int total;
        synchronized (TapjoyConnect.class) {
            total = pointTotal;
        }
        notifier.getUpdatePoints("points", total);
    }

    /** Makes a plain 320x50 banner, publishes it in TapjoyDisplayAd and hands over a view of it. */
    public void getDisplayAd(Context context, TapjoyDisplayAdNotifier notifier) {
        Bitmap banner = Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888);
        banner.eraseColor(0xff3a6ea5);
        TapjoyDisplayAd.bitmapImage = banner;
        TapjoyDisplayAd.adClickURL = "http://offers.example/tapjoy";
        ImageView view = new ImageView(context);
        view.setImageBitmap(banner);
        notifier.getDisplayAdResponse(view);
    }

    public void showOffers(Context context) {
        synchronized (TapjoyConnect.class) {
            offerWallOpenCount++;
        }
        TapjoyLog.log("offer wall opened");
    }

    public void getFeaturedApp(Context context, TapjoyFeaturedAppNotifier notifier) {
        synchronized (TapjoyConnect.class) {
            featuredAppRequestCount++;
        }
        notifier.getFeaturedAppResponseFailed("no featured app");
    }

    public void actionComplete(String actionId) {
        synchronized (TapjoyConnect.class) {
            completedActions.add(actionId);
        }
        TapjoyLog.log("action complete: " + actionId);
    }
}
