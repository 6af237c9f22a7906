package com.nordanix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class BaseWebView extends WebView
{
	/**
	 * The URL of the empty page loaded by onClosedByUser. Back navigation never lands on a history
	 * entry with this URL.
	 */
	private static final String BLANK_URL = "glu://close";

	public Drawable m_progressBar = null;
	/**
	 * Milliseconds of animation gathered while loading. m_progressLastTime is the previous frame's
	 * timestamp; 0 means there was no previous frame, so that frame adds nothing.
	 */
	public int m_progressTimer = 0;
	public long m_progressLastTime = 0;
	public boolean m_pageLoading = false;

	public BaseWebView(Context context)
	{
		super(context);
		Debug.log("~~ BaseWebView()");

		enablePlatformNotifications();

		getSettings().setJavaScriptEnabled(true);
		m_progressBar = GluUtil.getDrawable(R.drawable.progress);
	}

	protected abstract void handleBackWithEmptyHistory();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// attempt to go back
			boolean success = canGoBack();

			// handle any empty backstack marker
			if (success && getUrl().equals(BLANK_URL))
			{
				// Being on the marker page counts as empty history.
				success = false;
			}

			// check whether the backstack will contain an empty marker
			if (success)
			{
				WebBackForwardList bfList = copyBackForwardList();
				int index = bfList.getCurrentIndex();
				if (index > 0)
				{
					String prevUrl = bfList.getItemAtIndex(index - 1).getUrl();
					// Stepping back onto the marker would show the blank page, so this also counts
					// as empty history.
					if (prevUrl.equals(BLANK_URL))
					{
						success = false;
					}
				}
				else
				{
					// At index 0 nothing precedes the current entry.
					success = false;
				}
			}

			// was this move valid?
			if (success)
			{
				goBack();
				invalidate();
			}
			else
			{
				handleBackWithEmptyHistory();
			}
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = true;

		switch (keyCode)
		{
			// Back releases are reported as handled without reaching WebView, matching onKeyDown,
			// which never passes the back key on.
			case KeyEvent.KEYCODE_BACK:
			{
				// eat all back key releases
				break;
			}
			default:
			{
				handled = super.onKeyUp(keyCode, event);
				break;
			}
		}

		return handled;
	}

	protected void drawProgressBar(Canvas canvas)
	{
		drawProgressBar(canvas, true);
	}

	protected void drawProgressBar(Canvas canvas, boolean offset)
	{
		int progress = getProgress();
		int height = getHeight();
		int width = getWidth();

		// Drawing stops once loading has ended and progress reaches 100, or when there is no
		// drawable. Resetting the timestamp keeps the idle gap out of m_progressTimer on the next
		// load.
		if ((!m_pageLoading && progress >= 100) || m_progressBar == null)
		{
			m_progressLastTime = 0;
		}
		else
		{
			long now = System.currentTimeMillis();
			if (m_progressLastTime != 0)
			{
				m_progressTimer += (now - m_progressLastTime);
			}
			m_progressLastTime = now;

			int barWidth = m_progressBar.getIntrinsicWidth();
			int barHeight = m_progressBar.getIntrinsicHeight();
			// With the +1, the bounds' bottom, y+barHeight-1, equals height, so the strip sits on
			// the bottom edge.
			int y = height - barHeight + 1;

			int sx = 0;
			// Scroll offsets are added only when offset is true, so the strip follows the scrolled
			// view.
			if (offset)
			{
				sx = getScrollX();
			}

			int sy = 0;
			if (offset)
			{
				sy = getScrollY();
			}

			// Tiles step barWidth-1 and overlap by one pixel. The start shifts with time and wraps
			// every barWidth-1 pixels. For example, with barWidth 20 and timer 550:
			// 550*20/1000=11, 11%19=11, so x starts at -9, then 10, 29. The invalidate below
			// requests another frame, so the animation runs until the stop condition holds.
			for (int x = -(barWidth - (m_progressTimer * barWidth / 1000) % (barWidth - 1)) ; x < width ; x += barWidth - 1)
			{
				m_progressBar.setBounds(x + sx, y + sy, x + barWidth - 1 + sx, y + barHeight - 1 + sy);
				m_progressBar.draw(canvas);
			}

			// animate!
			invalidate();
		}
	}

	/**
	 * Once the marker page is current, onKeyDown treats history as empty, so back presses go to
	 * handleBackWithEmptyHistory.
	 */
	public void onClosedByUser()
	{
		// load an empty page
		loadDataWithBaseURL(BLANK_URL, "<html><body></body></html>", "text/html", "utf-8", BLANK_URL);
		clearHistory();
	}

	/**
	 * onPageStarted sets m_pageLoading. Both finish and error clear it and call
	 * handlePageFinished, so subclasses get one hook for either outcome.
	 */
	protected abstract class BaseWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			m_pageLoading = false;
			handlePageFinished();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			m_pageLoading = false;
			handlePageFinished();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			m_pageLoading = true;
		}

		protected abstract void handlePageFinished();
	}
}
