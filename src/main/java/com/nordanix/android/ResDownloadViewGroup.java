package com.nordanix.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

/**
 * Hosts the resource download view and the large ad as children. The constructor records the most
 * recently built group in instance.
 */
public class ResDownloadViewGroup extends ViewGroup
{
	/** The singleton instance. */
	public static ResDownloadViewGroup instance = null;
	
	/**
	 * These values are both the child index passed to addView and the slot in m_views. VIEW_COUNT
	 * bounds the loop in init.
	 */
	public static final int VIEW_DOWNLOAD_VIEW 	= 0;
	public static final int VIEW_LARGE_AD 		= 1;
	public static final int VIEW_COUNT			= 2;
	
	/** The current Views managed by this ViewGroup. */
	public Vector<View> m_views = new Vector<View>();
	
	/** Whether or not the ad is visible. */
	public boolean m_adVisible = false;
	
	/** Whether or not a layout is in progress. */
	private boolean m_layoutPending = false;
	
	private final static int MESSAGE_REQUEST_LAYOUT = 1;
	
	/** Requests the layout on the thread this view group was created on. */
	private Handler m_viewManipulationHandler = new Handler() 
	{
        @Override
        public void handleMessage(Message msg) 
        {
            // The Handler is built during construction with no Looper argument, so messages run on
            // the thread that created this group. That makes show/hide calls from other threads
            // safe for requestLayout.
            if (msg.what == MESSAGE_REQUEST_LAYOUT)
            {
            	requestLayout();
            }
        }                    
	};
	
	/** Constructor. Sets up the ViewGroup and registers the singleton instance. */
	public ResDownloadViewGroup(Context context)
	{
		super(context);
		GluUtil.doStandardViewGroupConfiguration(this);
		instance = this;
	}
	
	public void showAd()
	{
		if (Settings.ADS_ENABLED)
		{
			if (!m_adVisible)
			{
				m_adVisible = true;
				// Let GluAds handle the ad state change.
				GluAds.handledSetAdState(7);
				// The layout request is posted rather than run directly, because a state change
				// may come from a thread other than the view's own.
				handlerRequestLayout();
			}
		}
	}
	
	public void hideAd()
	{
		if (Settings.ADS_ENABLED)
		{
			if (m_adVisible)
			{
				m_adVisible = false;
				// Let GluAds handle the ad state change.
				GluAds.handledSetAdState(1);
				// Request a layout.
				handlerRequestLayout();
			}
		}
	}
	
	public void tick(int deltaMS) 
	{
		GluAds.tick(deltaMS);
	}
	
	public void init()
	{
    	Debug.log("initting RDVG");
    			
		GluAds.createResViewAds();
		
		for (int i = 0; i < VIEW_COUNT; i++)
		{
			Debug.log("view " + i);
			
			switch (i)
			{
				case VIEW_DOWNLOAD_VIEW:
					ResFileDownloadView fileDownloadView = new ResFileDownloadView(GameLet.instance);
					fileDownloadView.init(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());
					m_views.addElement(fileDownloadView);
					break;
				case VIEW_LARGE_AD:
					m_views.addElement(GluAds.getResDLAdView());
					GluAds.handledSetAdState(0);
					break;
				default:
					Debug.log("View " + i + " not configured for adding to the ResDownloadViewGroup view vector. Expect a crash to happen eventually.");
					continue;
			}

			// The view just appended is always the last element, so the child index matches the
			// VIEW_ constant. The default case uses continue and never gets here.
			addView(m_views.elementAt(m_views.size() - 1), i);
		}
		
		// Showing view. Make sure we have focus.
		setVisibility(VISIBLE);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}
	
	/**
	 * Called from layout when this view should assign a size and position to each of its children.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		Debug.log("RDVG layout...");
		
		int count = m_views.size();
		for (int i = 0; i < count; ++i) 
		{
			View child = m_views.elementAt(i);
			
			int nResWidth = 0;
			if (m_adVisible)
				nResWidth = GluAds.getResDLAdViewWidth();
			
			int nResHeight = 0;
			if (m_adVisible)
				nResHeight = GluAds.getResDLAdViewHeight();
			
			// The ad is centred horizontally at the bottom of the screen; the download view fills the screen.
			if ((i == VIEW_LARGE_AD) && (m_adVisible))
			{
				// Example: on a 480x800 screen with a 320x50 ad and a zero offset, the bounds are
				// left 80, top 750, right 400, bottom 800. A hidden ad gets no layout call here.
				child.layout((GluUtil.getScreenWidth()-nResWidth)>>1, (GluUtil.getScreenHeight()-(nResHeight)-(Device.HEIGHT_OFFSET)), (GluUtil.getScreenWidth()+nResWidth)>>1, (GluUtil.getScreenHeight()-(Device.HEIGHT_OFFSET)));
			}
			else if (i == VIEW_DOWNLOAD_VIEW)
			{
				child.layout(0, 0, (GluUtil.getScreenWidth()), (GluUtil.getScreenHeight()-Device.HEIGHT_OFFSET));
			}
		}

		// Clearing the flag lets the next show or hide post a new layout request.
		m_layoutPending = false;
	}

	/**
	 * Measures the children and sizes this group to the screen.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		int desiredHeight = GluUtil.getScreenHeight();
		int desiredWidth = GluUtil.getScreenWidth();

		measureChildren(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}

	private void handlerRequestLayout()
	{
		// Only one layout message is outstanding at a time. Repeated calls before onLayout are
		// merged into it.
		if (!m_layoutPending)
		{
			// Do any further manipulations of this view on its creation thread.
			m_layoutPending = true;
			m_viewManipulationHandler.sendEmptyMessage(MESSAGE_REQUEST_LAYOUT);
		}
	}
	
    // Consume all key presses.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {    	
    	// Returning true consumes every key, so none reach the parent.
    	return true;
    }

    // On key up.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {    	
    	// ResFileDownloadView.instance must exist before a back key is released here.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		// Set the flag.
    		ResFileDownloadView.instance.m_backPressed = true;   		
    	}
		
		return true;
    }
}
