package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

/**
 * The resource download screen. init starts GluDownloadResMgr (which finds the files already in
 * place or downloads them); a frame loop on the main looper then shows its status with a progress
 * bar, ticks ResDownloadViewGroup, asks whether to quit after a back press and opens the game once
 * the files are ready. A failure stays on screen until a tap retries.
 */
public class ResFileDownloadView extends View {
	public static ResFileDownloadView instance = null;

	public static final int FRAME_MS = 50;

	/** Set by ResDownloadViewGroup on a back key; the next frame asks whether to quit. */
	public boolean m_backPressed = false;

	/** The status line on screen. */
	public String m_statusText = "";

	/** Percent of the current file, or -1 for no progress bar. */
	private int m_progress = -1;

	private long m_lastFrameTime = 0;

	private Paint m_textPaint = null;
	private Paint m_barPaint = null;

	private Handler m_handler = new Handler(Looper.getMainLooper());

	private Runnable m_frame = new Runnable() {
		public void run() {
			frame();
		}
	};

	public ResFileDownloadView(Context context) {
		super(context);
		instance = this;
	}

	public void init(int width, int height) {
		m_textPaint = new Paint();
		m_textPaint.setAntiAlias(true);
		m_textPaint.setColor(Color.WHITE);
		m_textPaint.setTextAlign(Paint.Align.CENTER);
		m_textPaint.setTextSize(GluUtil.scaleRelativeToG1(16));
		m_barPaint = new Paint(m_textPaint);
		m_barPaint.setStrokeWidth(2);

		GluDownloadResMgr.instance.start();

		m_lastFrameTime = SystemClock.uptimeMillis();
		m_handler.post(m_frame);
	}

	private void frame() {
		// The activity that made this view is gone.
		if(instance != this) return;

		long now = SystemClock.uptimeMillis();
		ResDownloadViewGroup.instance.tick((int)(now - m_lastFrameTime));
		m_lastFrameTime = now;

		if(m_backPressed) {
			m_backPressed = false;
			GluUtil.promptUserQuit();
		}

		GluDownloadResMgr mgr = GluDownloadResMgr.instance;
		int state = mgr.m_state;
		m_progress = -1;
		if(state == GluDownloadResMgr.STATE_DOWNLOADING) {
			m_progress = mgr.m_bytesTotal > 0 ? (int)(mgr.m_bytesSoFar * 100 / mgr.m_bytesTotal) : 0;
			m_statusText = getContext().getString(R.string.IDS_DOWNLOADING, m_progress);
		} else if(state == GluDownloadResMgr.STATE_VERIFYING) {
			m_progress = 100;
			m_statusText = GluUtil.getString(R.string.IDS_DOWNLOAD_VERIFYING);
		} else if(state == GluDownloadResMgr.STATE_DONE) {
			m_statusText = GluUtil.getString(R.string.IDS_DOWNLOAD_DONE);
		} else if(state == GluDownloadResMgr.STATE_NO_NETWORK) {
			m_statusText = GluUtil.getString(R.string.IDS_DOWNLOAD_NO_NETWORK);
		} else if(state == GluDownloadResMgr.STATE_SERVER_ERROR) {
			m_statusText = getContext().getString(R.string.IDS_DOWNLOAD_FAILED, mgr.m_error);
		} else if(state == GluDownloadResMgr.STATE_BAD_FILE) {
			m_statusText = getContext().getString(R.string.IDS_DOWNLOAD_BAD_FILE, mgr.m_error);
		}
		invalidate();

		if(state == GluDownloadResMgr.STATE_DONE) {
			GameLet.instance.startGame();
		} else {
			m_handler.postDelayed(m_frame, FRAME_MS);
		}
	}

	/** A tap after a failure retries. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP && GluDownloadResMgr.instance.m_state >= GluDownloadResMgr.STATE_NO_NETWORK) {
			Debug.log("Retrying the download");
			GluDownloadResMgr.instance.start();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);

		int w = getWidth();
		int h = getHeight();
		int lineHeight = (int)(m_textPaint.getTextSize() * 1.5f);

		Vector<String> lines = new Vector<String>();
		GluUtil.wrapText(m_statusText, w * 7 / 8, m_textPaint, 6, lines);
		for(int i = 0; i < lines.size(); i++) {
			canvas.drawText(lines.elementAt(i), w >> 1, (h >> 1) + i * lineHeight, m_textPaint);
		}

		if(m_progress >= 0) {
			// The bar: an outline an eighth of the width in from each side, filled to the progress.
			int x = w >> 3;
			int y = (h >> 1) - 2 * lineHeight;
			int barWidth = w - 2 * x;
			m_barPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(x, y, x + barWidth, y + lineHeight, m_barPaint);
			m_barPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x, y, x + barWidth * m_progress / 100, y + lineHeight, m_barPaint);
		}
	}
}
