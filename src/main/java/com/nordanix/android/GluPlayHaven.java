/*
 * Bridges a native game library and the PlayHaven publisher SDK. Native code calls playHavenEvent
 * with an event id, an int and a zero-terminated byte buffer, and the static dispatcher routes
 * each call to the one instance registered by the constructor. The token event must come before
 * the secret event, which configures the SDK keys. Content requests are counted per placement in a
 * synchronized map until a dismiss or failure delegate callback decrements them. SDK callbacks go
 * back to native through callbackEventI, which tries the extra native library loads once before
 * calling callbackEvent.
 */
package com.nordanix.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConstants;
import com.playhaven.src.publishersdk.content.PHContent;
import com.playhaven.src.publishersdk.content.PHContentView;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.content.PHPurchase;
import com.playhaven.src.publishersdk.content.PHReward;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GluPlayHaven
{
	private Activity					m_activity						= null;
	private String						m_token							= null;
	private String						m_secret						= null;
	/**
	 * Set once the load attempt has run, whether or not the libraries loaded, so the load is never
	 * retried.
	 */
	private boolean						m_loadedATLibrary				= false;
	/**
	 * Library name loaded before the first native callback; while null, the loads are put off
	 * until a later callback.
	 */
	private String						m_atLibrary						= null;
	/**
	 * Placement (null for none) to number of content requests started but not yet dismissed or
	 * failed. An absent key means zero.
	 */
	private Map<String, Integer>		m_pendingRequests				= Collections.synchronizedMap(new HashMap<String, Integer>());
	/**
	 * Holds the placement last passed to showNotificationView; nothing in this class reads it
	 * back.
	 */
	protected String					m_activityNotificationParam		= null;
	private PublisherOpenRequest		m_publisherOpenRequest			= null;
	private ContentRequest				m_contentRequest				= null;
	private PublisherContentRequest		m_publisherContentRequest		= null;

	/**
	 * Event ids that playHavenEvent dispatches; ids it does not recognise fall through and return
	 * 0.
	 */
	public static final int				PLAYHAVEN_EVENT_INIT_STEP_1_TOKEN				= 1;
	public static final int				PLAYHAVEN_EVENT_INIT_STEP_2_SECRET				= 2;
	public static final int				PLAYHAVEN_EVENT_DESTROY							= 3;
	public static final int				PLAYHAVEN_EVENT_START_PUBLISHER_OPEN_REQUEST	= 4;
	public static final int				PLAYHAVEN_EVENT_START_PUBLISHER_CONTENT_REQUEST	= 5;
	public static final int				PLAYHAVEN_EVENT_IS_PUBLISHER_CONTENT_REQUEST_ACTIVE	= 6;
	public static final int				PLAYHAVEN_EVENT_SHOW_NOTIFICATION_VIEW			= 7;
	public static final int				PLAYHAVEN_EVENT_HIDE_NOTIFICATION_VIEW			= 8;

	static
	{
		try
		{
			// A failed load is swallowed here, so a missing library only shows up when
			// callbackEvent is called, and that call is caught as well.
			System.loadLibrary("gluph");
		}
		catch ( Throwable t )
		{
		}
	}

	public static native void callbackEvent(int eventId, int p1, byte[] p2);

	private static void log(String message)
	{
		log(message, null);
	}

	private static void log(String message, Throwable t)
	{
		Log.d("GluGame/PlayHaven", message);
		if ( t != null )
			t.printStackTrace();
	}

	/**
	 * Set by the constructor and cleared by the destroy event; while it is null, playHavenEvent
	 * ignores every event and returns 0.
	 */
	protected static GluPlayHaven	instance					= null;
	/**
	 * Callback ids passed to native as callbackEvent's eventId.
	 */
	private static int				PLAYHAVEN_CALLBACK_OPEN_SUCCEEDED			= 1;
	private static int				PLAYHAVEN_CALLBACK_OPEN_FAILED				= 2;
	private static int				PLAYHAVEN_CALLBACK_CONTENT_REQUEST_SUCCEEDED = 3;
	private static int				PLAYHAVEN_CALLBACK_CONTENT_REQUEST_FAILED	= 4;
	private static int				PLAYHAVEN_CALLBACK_WILL_GET_CONTENT			= 5;
	private static int				PLAYHAVEN_CALLBACK_WILL_DISPLAY_CONTENT		= 6;
	private static int				PLAYHAVEN_CALLBACK_CONTENT_DISPLAYED		= 7;
	private static int				PLAYHAVEN_CALLBACK_CONTENT_DISMISSED		= 8;
	private static int				PLAYHAVEN_CALLBACK_CONTENT_DISPLAY_ERROR	= 9;
	private static int				PLAYHAVEN_CALLBACK_ON_REWARD_RECEIVED		= 10;

	public static int playHavenEvent(int eventId, int p1, byte[] p2)
	{
		String param = null;
		if ( p2 != null )
		{
			// Only the bytes before the first zero are used, e.g. {'a','b',0,'x'} gives trueLen 2
			// and param "ab"; with no zero the whole array is decoded with the platform default
			// charset.
			int trueLen = 0;
			for ( int i = 0; i < p2.length; ++i )
			{
				if ( p2[i] != 0 )
					++trueLen;
				else
					break;
			}
			param = new String(p2, 0, trueLen);
		}

		if ( instance != null )
		{
			if ( eventId == PLAYHAVEN_EVENT_INIT_STEP_1_TOKEN )
			{
				instance.initToken(param);
			}
			else if ( eventId == PLAYHAVEN_EVENT_INIT_STEP_2_SECRET )
			{
				instance.initSecret(param);
			}
			else if ( eventId == PLAYHAVEN_EVENT_DESTROY )
			{
				instance.onDestroy();
			}
			else if ( eventId == PLAYHAVEN_EVENT_START_PUBLISHER_OPEN_REQUEST )
			{
				instance.startPublisherOpenRequest();
			}
			else if ( eventId == PLAYHAVEN_EVENT_START_PUBLISHER_CONTENT_REQUEST )
			{
				// Bit 0x02 of p1 selects incentivized and bit 0x01 selects showErrorMessage, so p1
				// = 3 sets both and p1 = 1 sets only showErrorMessage.
				instance.startPublisherContentRequest(param, (p1 & 0x02) != 0, (p1 & 0x01) != 0);
			}
			else if ( eventId == PLAYHAVEN_EVENT_IS_PUBLISHER_CONTENT_REQUEST_ACTIVE )
			{
				// The only event whose answer is returned; every other path returns 0.
				return instance.isPublisherContentRequestActive(param) ? 1 : 0;
			}
			else if ( eventId == PLAYHAVEN_EVENT_SHOW_NOTIFICATION_VIEW )
			{
				// p1 packs x in its high 16 bits and y in its low 16, e.g. 0x00640032 gives x =
				// 100 and y = 50.
				instance.showNotificationView(param, (p1 >> 16) & 0xffff, p1 & 0xffff);
			}
			else if ( eventId == PLAYHAVEN_EVENT_HIDE_NOTIFICATION_VIEW )
			{
				instance.hideNotificationView(param);
			}
		}

		return 0;
	}

	/**
	 * Posts one request's send onto the UI thread; the requestRun flag makes a second run log a
	 * warning instead of sending again.
	 */
	private class RequestRunner implements Runnable
	{
		private PHAPIRequest	request		= null;
		private boolean			requestRun	= false;

		private RequestRunner()
		{
			log("Request runner created.");
		}

		public void run(Activity currentActivity, PHAPIRequest request)
		{
			this.request = request;
			currentActivity.runOnUiThread(this);
		}

		@Override
		public void run()
		{
			if ( !requestRun )
			{
				log("Sending request.");
				requestRun = true;
				request.send();
			}
			else
			{
				log("WARNING: Request send made an additional time...");
			}
		}
	}

	/**
	 * Relays the outcome of an open request to native; a failure also carries the exception text,
	 * converted by GluUtil.utf16ToUtf8.
	 */
	private class PublisherOpenRequest implements PHAPIRequest.PHAPIRequestDelegate
	{
		@Override
		public void requestSucceeded(PHAPIRequest request, JSONObject responseData)
		{
			log("Open request succeeded with: " + responseData);
			callbackEventI(PLAYHAVEN_CALLBACK_OPEN_SUCCEEDED, 0, null);
		}

		@Override
		public void requestFailed(PHAPIRequest request, Exception e)
		{
			log("Open request failed.", e);
			callbackEventI(PLAYHAVEN_CALLBACK_OPEN_FAILED, 0, GluUtil.utf16ToUtf8(e.toString(), true));
		}
	}

	/**
	 * Implements both delegate interfaces with empty handlers; closeButton returns null and
	 * borderColor returns 0.
	 */
	private class ContentRequest implements PHAPIRequest.PHAPIRequestDelegate, PHContentView.PHContentViewDelegate
	{

		@Override
		public void requestSucceeded(PHAPIRequest request, JSONObject responseData)
		{
		}

		@Override
		public void requestFailed(PHAPIRequest request, Exception e)
		{
		}

		public Bitmap closeButton(PHContentView view, int state)
		{
			log("Close button bitmap requested, returning null. Is this safe?");
			return null;
		}

		public int borderColor(PHContentView view)
		{
			return 0;
		}

		@Override
		public void didShow(PHContentView view)
		{
		}

		@Override
		public void didLoad(PHContentView view)
		{
		}

		@Override
		public void didDismiss(PHContentView view, PHPublisherContentRequest.PHDismissType type)
		{
		}

		@Override
		public void didFail(PHContentView view, String error)
		{
		}

		@Override
		public void didUnlockReward(PHContentView view, PHReward reward)
		{
		}

		@Override
		public void didMakePurchase(PHContentView view, PHPurchase purchase)
		{
		}

		@Override
		public void didSendSubrequest(JSONObject context, String callback, PHContentView source)
		{
		}
	}

	/**
	 * Content request delegate: will-get, will-display and did-display pass to native with no
	 * payload. Dismiss and both failure paths decrement the placement's pending count before
	 * notifying native, so isPublisherContentRequestActive already reflects the finish when native
	 * hears of it.
	 */
	public class PublisherContentRequest implements
			PHPublisherContentRequest.PHPublisherContentRequestDelegate, PHPublisherContentRequest.PHRewardDelegate,
			PHPublisherContentRequest.PHFailureDelegate
	{

		@Override
		public void requestSucceeded(PHAPIRequest request, JSONObject responseData)
		{
			log("Request succeeded. This even used?");
		}

		@Override
		public void requestFailed(PHAPIRequest request, Exception e)
		{
			log("Request failed. This even used?");
		}

		@Override
		public void willGetContent(PHPublisherContentRequest request)
		{
			log("Will get content...");
			callbackEventI(PLAYHAVEN_CALLBACK_WILL_GET_CONTENT, 0, null);
		}

		@Override
		public void willDisplayContent(PHPublisherContentRequest request, PHContent content)
		{
			log("Will display content...");
			callbackEventI(PLAYHAVEN_CALLBACK_WILL_DISPLAY_CONTENT, 0, null);
		}

		@Override
		public void didDisplayContent(PHPublisherContentRequest request, PHContent content)
		{
			log("Did display content...");
			callbackEventI(PLAYHAVEN_CALLBACK_CONTENT_DISPLAYED, 0, null);
		}

		@Override
		public void didDismissContent(PHPublisherContentRequest request, PHPublisherContentRequest.PHDismissType type)
		{
			log("Did dismiss content...");
			onContentRequestFinished(request.placement);
			callbackEventI(PLAYHAVEN_CALLBACK_CONTENT_DISMISSED, 0, null);
		}

		@Override
		public void unlockedReward(PHPublisherContentRequest request, PHReward reward)
		{
			log("Unlocked reward. Warning: This may not be implemented in native: " + reward.name);

			// Falls back to 1 when reward.quantity is not an integer, e.g. "5" gives 5 while "abc"
			// or null gives 1, because parseInt throws for both.
			int quantity = 1;
			try
			{
				quantity = Integer.parseInt(reward.quantity);
			}
			catch ( Exception e )
			{
			}
			callbackEventI(PLAYHAVEN_CALLBACK_ON_REWARD_RECEIVED, quantity,
					reward.name == null ? null : GluUtil.utf16ToUtf8(reward.name, true));
		}

		@Override
		public void didFail(PHPublisherContentRequest request, String error)
		{
			log("Did fail...");
			onContentRequestFinished(request.placement);
			callbackEventI(PLAYHAVEN_CALLBACK_CONTENT_DISPLAY_ERROR, 0,
					error == null ? null : GluUtil.utf16ToUtf8(error, true));
		}

		@Override
		public void contentDidFail(PHPublisherContentRequest request, Exception e)
		{
			log("Content did fail...");
			onContentRequestFinished(request.placement);
			callbackEventI(PLAYHAVEN_CALLBACK_CONTENT_DISPLAY_ERROR, 0,
					e == null ? null : GluUtil.utf16ToUtf8(e.toString(), true));
		}
	}

	public static void init(Activity activity)
	{
		new GluPlayHaven(activity);
	}

	/**
	 * Only takes effect after init; otherwise the name is dropped and a warning is logged.
	 */
	public static void setATLibrary(String atLibrary)
	{
		if ( instance != null )
		{
			instance.m_atLibrary = atLibrary;
		}
		else
		{
			log("*\n*\n*\nWARNING: instance is null!!\n*\n*\n*");
		}
	}

	public GluPlayHaven(Activity activity)
	{
		m_activity = activity;
		m_publisherOpenRequest = new PublisherOpenRequest();
		m_contentRequest = new ContentRequest();
		m_publisherContentRequest = new PublisherContentRequest();
		// Registers the newest object as the target of all native events, replacing any earlier
		// instance.
		instance = this;
	}

	/**
	 * Reverses the increment in startPublisherContentRequest: a count of 2 becomes 1 and stays,
	 * while 1 removes the key so that an absent key means zero. It is synchronized with
	 * startPublisherContentRequest so the read-then-write steps don't interleave.
	 */
	private synchronized void onContentRequestFinished(String ref)
	{
		if ( m_pendingRequests.containsKey(ref) )
		{
			int count = m_pendingRequests.get(ref) - 1;
			if ( count > 0 )
				m_pendingRequests.put(ref, count);
			else
				m_pendingRequests.remove(ref);
		}
		else
		{
			log("Odd, unaccounted for content request finished: " + ref);
		}
	}

	private void initToken(String token)
	{
		log("Initting token: " + token);
		m_token = token;
	}

	private void initSecret(String secret)
	{
		log("Initting secret.");
		// The secret is stored before the checks, so a failed check still leaves it set.
		m_secret = secret;

		// Both checks throw RuntimeException: a secret that arrives before any token, and a null
		// secret (native passed no buffer).
		if ( m_token == null )
		{
			System.out.println("PH ASSERTION FAILED: Secret before token.");
			throw new RuntimeException();
		}
		if ( m_secret == null )
		{
			System.out.println("PH ASSERTION FAILED: Secret is null.");
			throw new RuntimeException();
		}

		// Keys must be set before the device info lookup and before any request is sent.
		PHConstants.setKeys(m_token, m_secret);
		PHConstants.findDeviceInfo(m_activity);
	}

	private void onDestroy()
	{
		log("Destroying.");
		// Only the static reference is cleared, so later native events are ignored.
		instance = null;
	}

	private void startPublisherOpenRequest()
	{
		log("Starting open request.");
		final PHPublisherOpenRequest por = new PHPublisherOpenRequest(m_publisherOpenRequest);
		// Sent on the calling thread, unlike content requests, which go through RequestRunner.
		por.send();
	}

	private synchronized void startPublisherContentRequest(String ref, boolean incentivized, boolean showErrorMessage)
	{
		log("Starting content request: " + ref);
		PHPublisherContentRequest pcr;
		// A null placement uses the constructor without a placement argument; every null-placement
		// request shares the one null key in the counter map.
		if ( ref == null )
			pcr = new PHPublisherContentRequest(m_publisherContentRequest, m_activity);
		else
			pcr = new PHPublisherContentRequest(m_publisherContentRequest, m_activity, ref);

		// Count outstanding content requests per placement.
		if ( m_pendingRequests.containsKey(ref) )
		{
			int count = m_pendingRequests.get(ref);
			m_pendingRequests.put(ref, count + 1);
		}
		else
		{
			m_pendingRequests.put(ref, 1);
		}

		new RequestRunner().run(m_activity, pcr);
	}

	private boolean isPublisherContentRequestActive(String ref)
	{
		// True while at least one request for this placement has neither been dismissed nor
		// failed.
		return m_pendingRequests.containsKey(ref);
	}

	private void showNotificationView(String ref, int x, int y)
	{
		log("Showing notification view: " + ref);
		log("x/y: (" + x + "," + y + ")");
		
		// The coordinates are only logged; only ref is kept.
		m_activityNotificationParam = ref;
	}

	private void hideNotificationView(String ref)
	{
		log("Hiding notification view: " + ref);
		log("If the notification view were displayed on Android, this could never get called...");
	}

	private void callbackEventI(int cbEvt, int p1, byte[] p2)
	{
		// On the first callback after m_atLibrary is set, tries that library and then "gamelib",
		// ignoring load failures.
		if ( !m_loadedATLibrary && m_atLibrary != null )
		{
			try
			{
				System.loadLibrary(m_atLibrary);
			}
			catch ( Throwable t )
			{
			}
			try
			{
				System.loadLibrary("gamelib");
			}
			catch ( Throwable t )
			{
			}
			m_loadedATLibrary = true;
		}
		// The event is handed to native; a missing native link is caught, as the loads are.
		try
		{
			callbackEvent(cbEvt, p1, p2);
		}
		catch ( Throwable t )
		{
		}
	}

	/**
	 * Each char is cast to a byte, which keeps only its low 8 bits, e.g. 'é' (U+00E9) gives 0xE9
	 * and '€' (U+20AC) gives 0xAC; the native variant appends a zero byte.
	 */
	public static final byte[] stringToNativeByteArray(String s)
	{
		return charArrayToByteArray(s.toCharArray(), true);
	}

	public static final byte[] stringToByteArray(String s)
	{
		return charArrayToByteArray(s.toCharArray(), false);
	}

	/**
	 * Copies the chars and adds a terminating zero, so "ab" gives {'a','b',0}.
	 */
	public static final char[] stringToNativeCharArray(String s)
	{
		char[] src = s.toCharArray();
		char[] ret = new char[src.length + 1];
		for ( int i = 0; i < src.length; ++i )
		{
			ret[i] = src[i];
		}
		ret[src.length] = 0;
		return ret;
	}

	public static final char[] stringToTruncatedNativeCharArray(String s, int trimmedLengthNotIncludingNullTerm)
	{
		char[] src = s.toCharArray();
		// Caps the copy at the given length, e.g. "hello" with 3 gives {'h','e','l',0}, while
		// strings shorter than the cap are copied whole.
		int len = Math.min(src.length, trimmedLengthNotIncludingNullTerm);
		char[] ret = new char[len + 1];
		for ( int i = 0; i < len; ++i )
		{
			ret[i] = src[i];
		}
		ret[len] = 0;
		return ret;
	}

	public static final byte[] charArrayToByteArray(char[] c)
	{
		return charArrayToByteArray(c, false);
	}

	public static final byte[] charArrayToByteArray(char[] c, boolean nullTerminated)
	{
		// One extra slot is reserved for the terminator only when nullTerminated is true.
		byte[] b = new byte[(nullTerminated ? 1 : 0) + c.length];
		for ( int i = 0; i < c.length; ++i )
		{
			b[i] = (byte) c[i];
		}
		if ( nullTerminated )
			b[c.length] = 0;
		return b;
	}
}
