package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;

/**
 * The game's internal web view, shown in overlay slot 5 by GameLet.platformRequest. Back goes
 * back through its history; with none left it closes the view. A touch on the game beside it
 * closes it too (GluView).
 */
public class GluWebView extends BaseWebView {
    public static GluWebView instance = null;

    public GluWebView(Context context) {
        super(context);
        instance = this;
        setWebViewClient(new GluWebViewClient());
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void handleBackWithEmptyHistory() {
        Debug.log("Web view closed by the user.");
        GameLet.instance.closeWebView();
        onClosedByUser();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgressBar(canvas);
    }

    private class GluWebViewClient extends BaseWebViewClient {
        @Override
        protected void handlePageFinished() {
            // Redraws once more, so that the progress bar goes away.
            invalidate();
        }
    }
}
