/*
 * Plugs a single banner-style ad source into the game's ad abstraction and owns one view that
 * draws and handles taps on the current ad. The game calls setAdState to show the small banner
 * (state 3) or hide every ad view (state 1), and calls tick with elapsed milliseconds. tick
 * applies state requests that arrived during the inherited delay timer and, while the banner is
 * shown, asks for a new banner each time a 60-second countdown runs out. When a new bitmap
 * arrives, setBannerAd on the view stores it, and onDraw draws it stretched to the view. The view
 * also holds a composed "featured offer" layout (icon, reward text, price) behind
 * isFeaturedAdValidForBanners, which a constant switches off.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.net.HttpURLConnection;

public class FeaturedAppAd extends GluAds.Abstraction
{
    /**
     * Because this is true, isFeaturedAdValidForBanners returns false, so drawing, tapping and
     * isValid all go through the standard banner path.
     */
    private static final boolean NO_FEATURED_ADS_IN_BANNER_ROTATION = true;
    /**
     * Milliseconds between banner rotations while state 3 is active; tick subtracts each frame's
     * deltaMS from it.
     */
    private final static int SMALL_AD_ROTATION_TIMER = 60000;
    /**
     * Opaque white; the constructor and drawTextNice use it as the text fill colour, not as a
     * background.
     */
    private final static int VIEW_BG_COLOR = 0xffffffff;
    /**
     * Half-transparent black used for the offset drop shadow behind each text line.
     */
    private final static int VIEW_TEXT_SHADOW_COLOR = 0x80000000;
    private final static int VIEW_TEXT_COLOR = 0xFF000000;
    private final static int VIEW_HIGHLIGHT_COLOR = 0x60FFFFFF;
    /**
     * Set by the constructor, so it refers to the most recently built instance; the view's touch
     * handler reaches the rotation timer through it.
     */
    public static FeaturedAppAd instance = null;

    /**
     * Rotation countdown in ms; 0 or less means stopped, and tick only counts it down while it is
     * positive.
     */
    private int m_smallAdRotationTimer = 0;
    /**
     * -1 until setAdState first records a state; getAdState returns this value as stored.
     */
    private int m_currentAdState = -1;
    private int m_adHeight = 0;
    private boolean m_rotateFeaturedAd = false;
    public FeaturedAppAdView m_view = null;
    /**
     * Created lazily by getLargeInGameAdView and then reused.
     */
    private View m_largeGameAd = null;

    /**
     * Needs GameLet.instance to exist already, since it is the Context for the new view.
     */
    public FeaturedAppAd()
    {
        instance = this;
        m_view = new FeaturedAppAdView(GameLet.instance);
        id = 4;
    }

    public void queueFeaturedAdRotation()
    {
        m_rotateFeaturedAd = true;
    }

    public void onAppStart()
    {
    }

    public void onAppStop()
    {
    }

    public boolean isResAdViewSupported()
    {
        return false;
    }

    public void createResViewAds()
    {
    }

    public void createGameViewAds()
    {
    }

    public View getSmallInGameAdView()
    {
        return m_view;
    }

    /**
     * Returns an empty placeholder View, creating it on the first call and returning the same
     * object afterwards.
     */
    public View getLargeInGameAdView()
    {
        if (m_largeGameAd == null)
        {
            m_largeGameAd = new View(GameLet.instance);
        }
        return m_largeGameAd;
    }

    /**
     * This source has no resource-download view, so asking for one ends in Debug.devDie.
     */
    public View getResDLAdView()
    {
        Debug.devDie("no res view for tapjoy feature");
        return null;
    }

    /**
     * 1x1 placeholder size that matches the missing resource-download view.
     */
    public int getResDLAdViewWidth()
    {
        return 1;
    }

    public int getResDLAdViewHeight()
    {
        return 1;
    }

    public void handledShowSmallAd()
    {
    }

    public void handledShowLargeAd()
    {
    }

    /**
     * The view's desired width, which is 320 scaled for the device.
     */
    public int getAdWidth()
    {
        return m_view.getDesiredWidth();
    }

    /**
     * The argument is not consulted; the last state set is returned as is.
     */
    public int getAdState(int accountForBannerVisibility)
    {
        return m_currentAdState;
    }

    /**
     * With ads disabled the state is forced to 1 and the height to 0 without touching any view.
     * Before GluView.instance exists, a request is only logged and nothing is stored. While the
     * inherited m_delayTimer is positive the request is kept as pending, overwriting any earlier
     * one, and tick applies it later. A request for the state already current is ignored.
     */
    public void setAdState(int newState)
    {
        if (!Settings.ADS_ENABLED)
        {
            m_currentAdState = 1;
            m_adHeight = 0;
            return;
        }
        if (m_currentAdState != newState)
        {
            Debug.log("Changing ad state from " + GluAds.adStateToString(m_currentAdState) + " to " + GluAds.adStateToString(newState));
        }

        //if we have been previously initialized
        if (GluView.instance != null)
        {
            if (m_delayTimer > 0)
            {
                m_pendingAdState = newState;
            }
            else if (m_currentAdState == newState)
            {
                return;
            }
            else
            {
                switch (newState)
                {
                    default:
                        break;
                    // Hides overlay views 2, 3 and 4, shows view 1 at the banner's size, and
                    // starts the rotation countdown only if none is running.
                    case 3:
                        // show only the small banner view
                        GluCanvasOverlayGroup.instance.setViewVisibility(2, false);
                        GluCanvasOverlayGroup.instance.setViewVisibility(4, false);
                        GluCanvasOverlayGroup.instance.setViewVisibility(3, false);
                        GluCanvasOverlayGroup.instance.setViewVisibility(1, true);
                        GluCanvasOverlayGroup.instance.setViewWH(1, getAdWidth(), getAdBannerHeight());
                        GluCanvasOverlayGroup.instance.handlerShowSmallAd();
                        if (m_smallAdRotationTimer <= 0)
                        {
                            startAdTimer();
                        }
                        break;
                    // Hides all four overlay views, stops rotation and flags the shown banner for
                    // replacement before requesting a new one.
                    case 1:
                        // hide every ad view and ask for a fresh banner
                        GluCanvasOverlayGroup.instance.setViewVisibility(1, false);
                        GluCanvasOverlayGroup.instance.setViewVisibility(2, false);
                        GluCanvasOverlayGroup.instance.setViewVisibility(4, false);
                        GluCanvasOverlayGroup.instance.setViewVisibility(3, false);

                        m_smallAdRotationTimer = 0;

                        // setBannerAd clears this flag when the replacement bitmap arrives.
                        m_view.m_standardAdPendingDestruction = true;
                        GluTapjoy.instance.requestNewBannerAd();
                        break;
                }

                // Recorded even for states the switch does not handle, so later requests for the
                // same value return early.
                m_currentAdState = newState;

            }
        }
    }

    /**
     * Called once per frame with elapsed milliseconds. It drives the pending-state delay, the
     * interpolation countdown and banner rotation, and always returns 1.
     */
    public int tick(int deltaMS)
    {
        if (GluView.instance != null)
        {

            m_tickCount++;
            m_totalTickMS = m_totalTickMS + deltaMS;
            // Example: with a delay of 100 and frames of 40 ms, the timer goes 60, 20, -20, and on
            // that third frame the pending state is applied.
            if (m_delayTimer > 0)
            {
                m_delayTimer -= deltaMS;
                if (m_delayTimer <= 0)
                {
                    // 0 here means nothing was queued during the delay, which shows timers were
                    // set after the state change.
                    if (m_pendingAdState == 0)
                    {
                        Debug.log(
                                "===========================================================================\nAD STATE FLOW PROBLEM, MUST SET TIMERS AND ATTRIBUTES BEFORE CHANGING STATE\n===========================================================================");
                    }
                    // By now m_delayTimer is at or below zero, so setAdState takes the normal
                    // switch path instead of queueing again; the pending slot is then cleared.
                    setAdState(m_pendingAdState);
                    m_pendingAdState = 0;
                }
            }
            if (m_interpolationTimer > 0)
            {
                m_interpolationTimer = m_interpolationTimer - deltaMS;
            }

            // Counts down only in state 3, so in other states the remaining time is paused. State
            // 1 sets it to 0, which stops it entirely.
            if (m_smallAdRotationTimer > 0 && m_currentAdState == 3)
            {
                m_smallAdRotationTimer -= deltaMS;
                if (m_smallAdRotationTimer <= 0)
                {
                    // rotate the banner as state 1 does, and count down to the next rotation
                    m_view.m_standardAdPendingDestruction = true;
                    // Same replacement as state 1, except the views stay visible, so the old
                    // banner keeps showing until setBannerAd swaps in the new one.
                    GluTapjoy.instance.requestNewBannerAd();
                    // Restarts at the full 60000 ms; any amount by which the countdown went below
                    // zero is dropped.
                    startAdTimer();
                }
            }
        }
        return 1;
    }

    public boolean isInterstitialFinished()
    {
        return true;
    }

    public boolean didInterstitialDisplaySuccessfully()
    {
        return false;
    }

    public int getAdBannerHeight()
    {
        return m_view.getDesiredHeight();
    }

    /**
     * Ads count as fillable exactly when the view reports a drawable ad.
     */
    public boolean canAdsBeFilled()
    {
        return m_view.isValid();
    }

    public void startAdTimer()
    {
        m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
    }

    /**
     * Draws the current ad and turns a tap inside its bounds into a platform request for the ad's
     * URL. Its setters are filled in from outside and setBannerAd is called when a banner bitmap
     * arrives, while onDraw and onTouchEvent read the same fields.
     */
    public static class FeaturedAppAdView extends View
    {
        /**
         * Non-null while an icon download runs; setIcon refuses to start another one until it is
         * cleared.
         */
        private Thread m_getIconThread = null;
        private int m_defaultTextSize = 0;
        private int m_smallerDefaultTextSize = 0;
        private Drawable m_icon = null;
        private String m_cost = null;
        private String m_storeId = null;
        private String m_appName = null;
        private String m_appDescription = null;
        private int m_amount = -1;
        private String m_targetURL = null;
        private int m_adIterations = 0;
        private String m_fullscreenURL = null;
        private String m_iconURL = null;
        private String m_currency = null;
        /**
         * Scaled gap between the vertical centre line and each of the two text rows.
         */
        private int m_textMargin = -1;
        /**
         * Set when a touch goes down inside the view; an ACTION_UP acts only if this is set, so a
         * tap must start inside the view.
         */
        private boolean m_adPressed = false;
        private Drawable m_background = null;

        /**
         * Formatted texts, built once in onDraw and cached; null means they must be rebuilt.
         */
        private String m_buyStringPrettyWhatYouGet = null;
        private String m_buyStringPrettyWhatYouDownload = null;
        private String m_buyStringPrettyInstallFor = null;
        private String m_buyStringPrettyCost = null;

        private Paint m_whatYouGetPaint = null;
        private Paint m_whatYouDownloadPaint = null;
        private Paint m_installForPaint = null;
        private Paint m_pricePaint = null;

        /**
         * Standard banner state; a banner is drawable only when the ready flag, the URL and the
         * drawable are all set.
         */
        private boolean m_standardAdReady = false;
        private String m_standardAdURL = null;
        private Drawable m_standardAdDrawable = null;
        /**
         * Set by the outer class when a replacement banner is requested and cleared by
         * setBannerAd.
         */
        private boolean m_standardAdPendingDestruction = false;

        /**
         * Text sizes start at 14 and 8 scaled units, and the background is built at the desired
         * 320x50 scaled size. The later paints are copies of the first, so they share
         * anti-aliasing, centre alignment and bold style.
         */
        public FeaturedAppAdView(Context c)
        {
            super(c);
            m_defaultTextSize = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(14);
            m_smallerDefaultTextSize = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(8);
            m_background =
                    SoftwareImageFactory.createPrettyTapjoyBackground(getDesiredWidth(), getDesiredHeight());
            m_background.setBounds(0, 0, getDesiredWidth(), getDesiredHeight());
            m_whatYouGetPaint = new Paint();
            m_whatYouGetPaint.setAntiAlias(true);
            m_whatYouGetPaint.setFilterBitmap(true);
            m_whatYouGetPaint.setTextSize(m_defaultTextSize);
            m_whatYouGetPaint.setColor(VIEW_BG_COLOR);
            m_whatYouGetPaint.setTextAlign(Paint.Align.CENTER);
            m_whatYouGetPaint.setFakeBoldText(true);
            m_whatYouDownloadPaint = new Paint(m_whatYouGetPaint);
            m_installForPaint = new Paint(m_whatYouGetPaint);
            m_pricePaint = new Paint(m_whatYouGetPaint);
            m_textMargin = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(4);
        }

        /**
         * Synchronized with onDraw, so a frame never sees the new drawable together with the old
         * URL or ready flag.
         */
        public synchronized void setBannerAd(Bitmap img, String url)
        {
            Debug.log("Setting normal TJ banner ad. URL=" + url);
            m_standardAdDrawable = new BitmapDrawable(img);
            m_standardAdReady = true;
            m_standardAdURL = url;
            m_standardAdPendingDestruction = false;
        }

        /**
         * Restores the default sizes, because scalePaintToFitText may have shrunk the paints for
         * earlier strings. Nulling the strings makes the next onDraw rebuild and refit them. The
         * install-for line uses the smaller size.
         */
        public synchronized void resetDrawInformation()
        {
            m_whatYouGetPaint.setTextSize(m_defaultTextSize);
            m_whatYouDownloadPaint.setTextSize(m_defaultTextSize);
            m_installForPaint.setTextSize(m_smallerDefaultTextSize);
            m_pricePaint.setTextSize(m_defaultTextSize);
            m_buyStringPrettyWhatYouGet = null;
            m_buyStringPrettyWhatYouDownload = null;
            m_buyStringPrettyInstallFor = null;
            m_buyStringPrettyCost = null;
        }

        public boolean isFeaturedAdValidForBanners()
        {
            return (NO_FEATURED_ADS_IN_BANNER_ROTATION) ? false : true;
        }

        /**
         * Needs the icon, a positive amount, cost, currency, name and target URL, and then at
         * least one remaining iteration.
         */
        public boolean isFeaturedAdValid()
        {
            return
                    (m_icon != null
                     && m_amount > 0
                     && m_cost != null
                     && m_currency != null
                     && m_appName != null
                     && m_targetURL != null) ? (m_adIterations > 0) : false;
        }

        public boolean isBannerAdValid()
        {
            if (m_standardAdReady && m_standardAdURL != null && m_standardAdDrawable != null)
            {
                return true;
            }
            return false;
        }

        public boolean isValid()
        {
            // With the constant above, this comes down to isBannerAdValid.
            return isFeaturedAdValidForBanners() || isBannerAdValid();
        }

        /**
         * Events are consumed only while an ad is valid and the view is visible; otherwise false
         * lets them pass to views underneath. Bounds checks are strict, so a touch exactly on x=0
         * or y=0 does not count.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if (isValid() && getVisibility() == View.VISIBLE)
            {
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if (x > 0 && y > 0 && x < getWidth() && y < getHeight())
                        {
                            m_adPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (m_adPressed)
                        {
                            m_adPressed = false;
                            if (x > 0 && y > 0 && x < getWidth() && y < getHeight())
                            {
                                if (isFeaturedAdValidForBanners())
                                {
                                    GameLet.instance.platformRequest(m_targetURL, false, true);
                                }
                                else if (isBannerAdValid())
                                {
                                    // Setting the countdown to 1 makes the next state-3 tick
                                    // rotate the banner: 1 minus a 16 ms frame gives -15, so a new
                                    // banner is requested after the tap.
                                    FeaturedAppAd.instance.m_smallAdRotationTimer = 1;
                                    GameLet.instance.platformRequest(m_standardAdURL, false, true);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
            return false;
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus)
        {
            // Drops a pending press so a touch that went down before focus was lost cannot
            // complete as a tap later.
            m_adPressed = false;
            super.onWindowFocusChanged(hasWindowFocus);
        }

        @Override
        public synchronized void onDraw(Canvas g)
        {
            // With nothing to draw it just asks to be drawn again, so the view keeps polling until
            // a banner is set.
            if (!isValid())
            {
                invalidate();
            }
            else if (GameLet.instance != null)
            {
                int width = getWidth();
                int height = getHeight();

                if (isFeaturedAdValidForBanners())
                {
                    m_background.draw(g);

                    // Built only once per resetDrawInformation; setAmount is the only setter that
                    // triggers that reset.
                    if (m_buyStringPrettyWhatYouGet == null)
                    {
                        m_buyStringPrettyWhatYouGet =
                                String.format(GluUtil.getString(R.string.TAPJOY_EARN_STRING_PRETTY_EARN),
                                              m_amount,
                                              m_currency);
                        m_buyStringPrettyWhatYouDownload =
                                String.format(GluUtil.getString(R.string.TAPJOY_EARN_STRING_PRETTY_WHAT_TO_GET),
                                              m_appName);
                        m_buyStringPrettyInstallFor =
                                GluUtil.getString(R.string.TAPJOY_EARN_STRING_PRETTY_INSTALL_FOR);
                        // Prefixes "$" when it is missing, so "0.00" becomes "$0.00" and "Free"
                        // becomes "$Free". Both are then replaced by the localized free text.
                        // Other spellings such as "free" are kept as "$free".
                        m_buyStringPrettyCost = m_cost.startsWith("$") ? m_cost : "$" + m_cost;
                        if (m_buyStringPrettyCost.equals("$0.00") || m_buyStringPrettyCost.equals("$Free")
                            || m_buyStringPrettyCost.equals("$FREE"))
                        {
                            m_buyStringPrettyCost = GluUtil.getString(R.string.TAPJOY_EARN_STRING_PRETTY_FREE);
                        }

                        // Each string is fitted to the width of its own area: the item area for
                        // the reward rows and the price area for the price rows.
                        GluUtil.scalePaintToFitText(m_buyStringPrettyWhatYouGet,
                                                    m_whatYouGetPaint,
                                                    SoftwareImageFactory.TJ_ITEM_VALUE_AREA.right
                                                    - SoftwareImageFactory.TJ_ITEM_VALUE_AREA.left);
                        GluUtil.scalePaintToFitText(m_buyStringPrettyWhatYouDownload,
                                                    m_whatYouDownloadPaint,
                                                    SoftwareImageFactory.TJ_ITEM_VALUE_AREA.right
                                                    - SoftwareImageFactory.TJ_ITEM_VALUE_AREA.left);
                        GluUtil.scalePaintToFitText(m_buyStringPrettyInstallFor,
                                                    m_installForPaint,
                                                    SoftwareImageFactory.TJ_PRICE_AREA.right
                                                    - SoftwareImageFactory.TJ_PRICE_AREA.left);
                        GluUtil.scalePaintToFitText(m_buyStringPrettyCost,
                                                    m_pricePaint,
                                                    SoftwareImageFactory.TJ_PRICE_AREA.right
                                                    - SoftwareImageFactory.TJ_PRICE_AREA.left);
                    }

                    int additionalMargin = GluUtil.scaleRelativeToG1(2);
                    // A square from border+margin to height minus the same, so its side is height
                    // - 2*(border+margin). For example, height 50, border 3 and margin 2 give a
                    // 40-pixel icon.
                    m_icon.setBounds(SoftwareImageFactory.TJ_BORDER_SIZE + additionalMargin,
                                     SoftwareImageFactory.TJ_BORDER_SIZE + additionalMargin,
                                     height - additionalMargin - SoftwareImageFactory.TJ_BORDER_SIZE,
                                     height - additionalMargin - SoftwareImageFactory.TJ_BORDER_SIZE);
                    m_icon.draw(g);

                    // The top row's baseline sits margin plus descent above the centre, so its
                    // descenders end at the centre minus the margin.
                    drawTextNice(g,
                                 m_buyStringPrettyWhatYouGet,
                                 (SoftwareImageFactory.TJ_ITEM_VALUE_AREA.left + SoftwareImageFactory.
                                         TJ_ITEM_VALUE_AREA.right) >> 1,
                                 (height >> 1)-
                                                                m_textMargin-
                                                                (int) m_whatYouGetPaint.descent(),
                                 m_whatYouGetPaint);

                    // The bottom row's baseline is pushed below centre+margin by textSize minus
                    // descent, roughly the ascent, so its tops start near that line.
                    drawTextNice(g,
                                 m_buyStringPrettyWhatYouDownload,
                                 (SoftwareImageFactory.TJ_ITEM_VALUE_AREA.left + SoftwareImageFactory.
                                         TJ_ITEM_VALUE_AREA.right) >> 1,
                                 (height >> 1) + m_textMargin +
                                                                (int) (m_whatYouDownloadPaint.getTextSize() - m_whatYouDownloadPaint.descent()),
                                 m_whatYouDownloadPaint);

                    drawTextNice(g,
                                 m_buyStringPrettyInstallFor,
                                 (SoftwareImageFactory.TJ_PRICE_AREA.left + SoftwareImageFactory.TJ_PRICE_AREA.
                                         right) >> 1,
                                 (height >> 1)-
                                                                m_textMargin-
                                                                (int) m_installForPaint.descent(),
                                 m_installForPaint);

                    drawTextNice(g,
                                 m_buyStringPrettyCost,
                                 (SoftwareImageFactory.TJ_PRICE_AREA.left + SoftwareImageFactory.TJ_PRICE_AREA.
                                         right) >> 1,
                                 (height >> 1) + m_textMargin +
                                                                (int) (m_pricePaint.getTextSize() - m_pricePaint.descent()),
                                 m_pricePaint);
                }
                else if (isBannerAdValid())
                {
                    // The banner bitmap is stretched to the view's current size, whatever its
                    // aspect ratio.
                    m_standardAdDrawable.setBounds(0, 0, width, height);
                    m_standardAdDrawable.draw(g);
                }
                // Requests another frame after each draw, so the view redraws continuously while
                // an ad is valid.
                invalidate();
            }
        }

        /**
         * The shadow is drawn first, offset down and right by 2 scaled units, then the text on
         * top. The paint is left in the text colour.
         */
        private void drawTextNice(Canvas g, String str, int x, int y, Paint paint)
        {
            int shadowOffset = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(2);
            paint.setColor(VIEW_TEXT_SHADOW_COLOR);
            g.drawText(str, x + shadowOffset, y + shadowOffset, paint);
            paint.setColor(VIEW_BG_COLOR);
            g.drawText(str, x, y, paint);
        }

        /**
         * 320x50 base size, scaled like the text sizes in the constructor.
         */
        private int getDesiredWidth()
        {
            return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(320);
        }

        private int getDesiredHeight()
        {
            return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(50);
        }

        public void setCost(String x)
        {
            m_cost = x;
        }

        public void setStoreId(String x)
        {
            m_storeId = x;
        }

        public void setAppName(String x)
        {
            m_appName = x;
        }

        public void setAppDescription(String x)
        {
            m_appDescription = x;
        }

        /**
         * Resets the cached strings and paint sizes, so the new amount appears on the next draw.
         * Changes to name, cost or currency show only after this or resetDrawInformation runs.
         */
        public void setAmount(int x)
        {
            resetDrawInformation();
            m_amount = x;
        }

        public void setTargetURL(String x)
        {
            m_targetURL = x;
        }

        public void setAdIterations(int x)
        {
            m_adIterations = x;
        }

        public void setFullScreenAdURL(String x)
        {
            m_fullscreenURL = x;
        }

        /**
         * Allows one download at a time; a call made while one runs is dropped without recording
         * its URL. The icon is replaced only on HTTP 200; any other response or an exception
         * leaves the old icon in place.
         */
        public void setIcon(final String url)
        {

            if (m_getIconThread != null)
            {
                Debug.log("Attempted to get featured app icon while thread is active.");
                return;
            }
            // Recorded before the download, so getIcon returns the requested URL even if fetching
            // it fails.
            m_iconURL = url;
            m_getIconThread = new Thread()
            {
                public void run()
                {
                    HttpURLConnection huc = null;
                    try
                    {
                        Debug.log("Getting icon from: " + url);
                        huc = GluUtil.createURLConnection(url, 0);
                        int responseCode = huc.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK)
                        {
                            Debug.log("creating icon...");
                            Drawable tmp = Drawable.createFromStream(huc.getInputStream(), url);
                            Debug.log("done creating icon...");
                            // Assigned from the worker thread without the view's lock; onDraw
                            // picks it up on a later frame.
                            m_icon = tmp;
                        }
                        else
                        {
                            Debug.log("Failed to get featured app icon with response code: "
                                      + responseCode);
                        }
                        if (huc != null)
                        {
                            try
                            {
                                huc.disconnect();
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        Debug.log("Failed to get featured app icon", ex);
                    }
                    // Cleared after success, a failed response or an exception, so a later setIcon
                    // can start a new download.
                    m_getIconThread = null;
                }
            };
            m_getIconThread.start();
        }

        public void setCurrencyName(String x)
        {
            m_currency = x;
        }

        public String getCost()
        {
            return m_cost;
        }

        public String getStoreId()
        {
            return m_storeId;
        }

        public String getAppName()
        {
            return m_appName;
        }

        public String getAppDescription()
        {
            return m_appDescription;
        }

        public int getAmount()
        {
            return m_amount;
        }

        public String getTargetURL()
        {
            return m_targetURL;
        }

        public int getAdIterations()
        {
            return m_adIterations;
        }

        public String getFullScreenAdURL()
        {
            return m_fullscreenURL;
        }

        /**
         * Returns the icon's URL, not the downloaded Drawable.
         */
        public String getIcon()
        {
            return m_iconURL;
        }

        public String getCurrencyName()
        {
            return m_currency;
        }
    }
}
