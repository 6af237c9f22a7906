// Stand-in for the Tapjoy offer and ad service. There is no server: the point balance is held
// here (awardPoints is how the offer wall would add to it), the banner is a plain placeholder, there
// is never a featured app, and opened offer walls and completed actions are only recorded.
// Notifiers are answered at once, on the calling thread.
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class TapjoyConnect {

    public static final String CURRENCY_NAME = "points";
    public static final String NO_FEATURED_APP = "no featured app";

    private static TapjoyConnect instance;
    private static int pointTotal;
    private static int offerWallOpenCount;
    private static final List<String> completedActions = new ArrayList<String>();

    private int userDefinedColor;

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
        TapjoyLog.log("awarded " + points + " " + CURRENCY_NAME + ", total " + pointTotal);
    }

    /** How many times showOffers opened the offer wall. */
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

    public synchronized void setUserDefinedColor(int color) {
        userDefinedColor = color;
    }

    /** Answers with the running total of points earned. */
    public void getTapPoints(TapjoyNotifier notifier) {
        int total;
        synchronized (TapjoyConnect.class) {
            total = pointTotal;
        }
        notifier.getUpdatePoints(CURRENCY_NAME, total);
    }

    /** Makes the placeholder banner (in the user colour when one is set) and hands it over. */
    public void getDisplayAd(Context context, TapjoyDisplayAdNotifier notifier) {
        int color;
        synchronized (this) {
            color = userDefinedColor;
        }
        notifier.getDisplayAdResponse(TapjoyDisplayAd.makeBanner(context, color));
    }

    public void showOffers(Context context) {
        synchronized (TapjoyConnect.class) {
            offerWallOpenCount++;
        }
        TapjoyLog.log("offer wall opened");
    }

    public void getFeaturedApp(Context context, TapjoyFeaturedAppNotifier notifier) {
        notifier.getFeaturedAppResponseFailed(NO_FEATURED_APP);
    }

    public void actionComplete(String actionId) {
        synchronized (TapjoyConnect.class) {
            completedActions.add(actionId);
        }
        TapjoyLog.log("action complete: " + actionId);
    }
}
