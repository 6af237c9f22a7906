/*
 * Draws a translucent pointer sprite that is steered by touchpad velocity when PSP controls are in
 * use, and turns the centre key into a fake touch at the pointer. Touchpad events set a velocity,
 * and each frame onDraw converts that velocity and the elapsed milliseconds into a fixed-point
 * offset. onCursorRepositioned then clamps the position to the screen and moves overlay view 12 to
 * follow it. A centre-key press sends a fake touch down, either to an overlay view or to native
 * code, and the release goes to the same target. The view calls invalidate() at the end of every
 * onDraw, so drawing repeats continuously.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class GluCursor extends View {
	/**
	 * Pointer id used for cursor touches sent to native code when no overlay view takes them.
	 */
	public static final int CURSOR_POINTER_ID_OFFSET = 1024;
	/**
	 * Velocities run from -100 to 100, and a speed of 100 means full speed in
	 * calculateMovementOffsetFixed.
	 */
	public static final int MAX_VEL_LEVEL = 100;
	public static final int KEYS_VEL = 60;

	private Drawable m_cursor;
	/**
	 * m_x and m_y are the pointer centre in pixels, derived from m_fixedX and m_fixedY after
	 * clamping.
	 */
	private int m_x, m_y, m_cursorWidth, m_cursorHeight;
	private int m_fixedX, m_fixedY;
	private boolean m_upPressed, m_downPressed, m_leftPressed, m_rightPressed;
	public int m_touchXVel, m_touchYVel;
	private boolean m_touchDown;
	/**
	 * Overlay view id found at press time and reused at release, so both halves of a click reach
	 * the same view.
	 */
	private int m_touchCanvasView;
	/**
	 * Timestamp of the previous frame, used to make movement depend on elapsed time rather than
	 * frame rate.
	 */
	private long m_lastTickTime;

	public static GluCursor	instance						= null;

	public GluCursor(Context c) {
		super(c);
		m_cursor = null;
		m_x = 0;
		m_y = 0;
		m_cursorWidth = 2;
		m_cursorHeight = 2;
		m_fixedX = 0;
		m_fixedY = 0;
		m_upPressed = false;
		m_downPressed = false;
		m_leftPressed = false;
		m_rightPressed = false;
		m_touchXVel = 0;
		m_touchYVel = 0;
		m_touchDown = false;
		m_touchCanvasView = -1;
		m_lastTickTime = 0;

		// The last cursor constructed becomes the shared static instance.
		instance = this;
		
		m_cursor = GluUtil.getDrawable(R.drawable.glucursor);
		
		m_x = GluUtil.getScreenWidth() >> 1;
		m_y = GluUtil.getScreenHeight() >> 1;
		m_fixedX = GluUtil.intToFixed(m_x);
		m_fixedY = GluUtil.intToFixed(m_y);
		
		// The cursor is 1/16 of the screen height and keeps the drawable's aspect ratio; a 480 px
		// screen gives a height of 30.
		m_cursorHeight = GluUtil.getScreenHeight() >> 4;
		m_cursorWidth = m_cursorHeight * m_cursor.getIntrinsicWidth() / m_cursor.getIntrinsicHeight();
	}
	
	public int getCenterX() { return m_x; }
	public int getCenterY() { return m_y; }

	/**
	 * Left edge is the centre minus half the width; getX2 and getY2 are inclusive, hence the -1.
	 */
	public int getX1() { return m_x - (m_cursorWidth >> 1); }
	public int getY1() { return m_y - (m_cursorHeight >> 1); }
	
	public int getX2() { return getX1() + m_cursorWidth - 1; }
	public int getY2() { return getY1() + m_cursorHeight - 1; }
	
	public boolean handleGluViewKeyEvent(KeyEvent event) {
		if (!usesGluCursor() || !isActive()) {
			return false;
		}

		int keyCode = event.getKeyCode();

		// Only the centre key is consumed, and any action other than ACTION_DOWN counts as a
		// release.
		if (Device.usesPSPControls() && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			Debug.log("Cursor click.");
			sendFakeTouchEvent(event.getAction() == KeyEvent.ACTION_DOWN);
			return true;
		}

		return false;
	}
	
	public boolean handleGluViewTouchEvent(MotionEvent event) {
		if (cursorShouldUseTouch(event)) {
			int action = event.getAction();

			if (Device.usesPSPControls() && PSP.motionEventIsTouchpad(event)) {
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
					// offset from the touchpad centre, y pointing up
					int x = (int) (event.getX() - 180.0F);
					int y = -((int) (event.getY() - 180.0F));
					
					// Clamping caps the speed at full when a touch lands outside the 360-unit
					// square; getX 400 gives 220, which is clamped to 180.
					if (x < -180) {
						x = -180;
					} else if (x > 180) {
						x = 180;
					}
					
					if (y < -180) {
						y = -180;
					} else if (y > 180) {
						y = 180;
					}
					
					// Maps the offset to -100..100, so getX 270 gives 90*100/180 = 50.
					m_touchXVel = (x * MAX_VEL_LEVEL / 180);
					m_touchYVel = (y * MAX_VEL_LEVEL / 180);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
					// Lifting the finger stops movement, while other actions leave the last
					// velocity unchanged, and every touchpad event is still consumed.
					m_touchXVel = 0;
					m_touchYVel = 0;
				}
				
				return true;
			}
		}

		return false;
	}
	
	private void onCursorRepositioned() {
		// Keeps the fixed-point position within 0 to size-1 on each axis before it is converted
		// back to pixels.
		if (m_fixedX < 0) {
			m_fixedX = 0;
		} else if (m_fixedX >= GluUtil.intToFixed(GluUtil.getScreenWidth())) {
			m_fixedX = GluUtil.intToFixed(GluUtil.getScreenWidth()) - GluUtil.intToFixed(1);
		}

		if (m_fixedY < 0) {
			m_fixedY = 0;
		} else if (m_fixedY >= GluUtil.intToFixed(GluUtil.getScreenHeight())) {
			m_fixedY = GluUtil.intToFixed(GluUtil.getScreenHeight()) - GluUtil.intToFixed(1);
		}

		m_x = GluUtil.fixedToInt(m_fixedX);
		m_y = GluUtil.fixedToInt(m_fixedY);
		
		// Moves overlay view 12 so that its top-left corner matches the cursor's top-left corner.
		GluCanvasOverlayGroup.instance.setViewXY(12, getX1(), getY1());
	}

	private void sendFakeTouchEvent(boolean pressed) {
		// Acts only on a change of state, so repeated presses or repeated releases are ignored.
		if (!pressed && m_touchDown) {
			// The overlay group gets first chance at the event, and native code receives it only
			// when the overlay returns false.
			if (!GluCanvasOverlayGroup.instance.sendFakeTouchEvent(m_touchCanvasView, pressed, m_x, m_y)) {
				GluView.instance.touchEventToNative(MotionEvent.ACTION_UP, m_x, m_y, CURSOR_POINTER_ID_OFFSET);
			}

			m_touchDown = false;
		} else if (pressed && !m_touchDown) {
			// Touch tracking is reset before a new press so the cursor touch starts from a clean
			// state.
			GluView.instance.resetTouchManagement();
			
			m_touchCanvasView = GluCanvasOverlayGroup.instance.findCursorClickableView(m_x, m_y);
			if (!GluCanvasOverlayGroup.instance.sendFakeTouchEvent(m_touchCanvasView, pressed, m_x, m_y)) {
				GluView.instance.touchEventToNative(MotionEvent.ACTION_DOWN, m_x, m_y, CURSOR_POINTER_ID_OFFSET);
			}
			
			m_touchDown = true;
		}
	}
	
	@Override
	public void onWindowVisibilityChanged(int visibility) {
		Debug.log("cursor visibility changed: " + GluUtil.viewVisibilityToString(visibility));
		
		// Resetting the tick time keeps the first frame after a visibility change from seeing a
		// huge delta and jumping.
		m_lastTickTime = System.currentTimeMillis();
		
		if (GluView.instance != null) {
			// A held fake touch is released whenever visibility changes.
			sendFakeTouchEvent(false);
			GluView.instance.resetTouchManagement();
		}
		
		super.onWindowVisibilityChanged(visibility);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		long now = System.currentTimeMillis();
		// Elapsed time is measured before the early return, so skipped frames don't pile up into
		// one large move.
		int  deltaMS = (int)(now - m_lastTickTime);
		m_lastTickTime = now;
		
		// With PSP controls and no keyboard open, the frame is only rescheduled and the cursor is
		// neither drawn nor moved.
		if (Device.usesPSPControls() && GameLet.instance != null && !GameLet.instance.isKeyboardOpen()) {
			invalidate();
			return;
		}
		
		// Bounds start at 0,0 because the overlay view, not the canvas, carries the cursor
		// position; alpha 224 of 255 makes it slightly translucent.
		m_cursor.setBounds(0, 0, m_cursorWidth - 1, m_cursorHeight - 1);
		m_cursor.setAlpha(224);
		m_cursor.draw(canvas);

		m_fixedX += calculateMovementOffsetFixed(m_touchXVel, deltaMS);
		m_fixedY += calculateMovementOffsetFixed(m_touchYVel, deltaMS);

		onCursorRepositioned();
		
		invalidate();
	}
	
	private int calculateMovementOffsetFixed(int vel, int deltaMS) {
		// Full speed is 80% of the shorter screen side per second; on a 480 px side with vel 50
		// and 16 ms, that is 384 px/s * 0.016 * 0.5, about 3 px in fixed units, with truncation.
		long fixedPPS = GluUtil.intToFixed(Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()));
		fixedPPS = (80 * fixedPPS) / 100;
		return (int)((((deltaMS * fixedPPS) / 1000) * vel) / 100);
	}
	
	public static boolean usesGluCursor() {
		return Device.usesPSPControls();
	}
	
	/**
	 * Touch input drives the cursor only when the cursor is in use, visible, and the event comes
	 * from the touchpad.
	 */
	private boolean cursorShouldUseTouch(MotionEvent event) {
		if (!usesGluCursor() || !isActive()) {
			return false;
		}
		
		if (Device.usesPSPControls()) {
			return PSP.motionEventIsTouchpad(event);
		}

		return false;
	}

	/**
	 * Active means this view itself is VISIBLE.
	 */
	public boolean isActive() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * Does nothing unless PSP controls are in use; otherwise it sets the visibility of overlay
	 * view 12.
	 */
	public void setActive(boolean active) {
		if (usesGluCursor()) {
			GluCanvasOverlayGroup.instance.setViewVisibility(12, active);
		}
	}
}
