package com.nordanix.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Creates images that are drawn in software rather than loaded from files. */
public class SoftwareImageFactory
{
	/** Rectangle that defines the item name drawing area for Tapjoy. */
	public static Rect TJ_ITEM_VALUE_AREA = new Rect();
	
	/** Rectangle that defines the item price drawing area for Tapjoy. */
	public static Rect TJ_PRICE_AREA = new Rect();
	
	/**
	 * The 15:25 ratio sets the slope of the diagonal divider. Only the width is scaled to offset
	 * the price area.
	 */
	public static final int TJ_ARROW_WIDTH_HVGA = 15;
	public static final int TJ_ARROW_HEIGHT_HVGA = 25;
	
	public static int TJ_BORDER_SIZE = 2;
	
	/** Shadow gradient, from transparent to faint black. */
	public static final int TJ_SHADOW_GRADIENT[] = { 0x00000000, 0x10000000 };
	
	/** Glow gradient, from faint white to transparent. */
	public static final int TJ_GLOW_GRADIENT[] = { 0x10FFFFFF, 0x00FFFFFF };
	
	/** 
	 * Creates a pretty background using pre-defined RGB color values. These are done on the fly and not read from a file.
	 */
	public static Drawable createPrettyTapjoyBackground(int width, int height)
	{
		// width and height must be positive, or Bitmap.createBitmap throws. TJ_ITEM_VALUE_AREA,
		// TJ_PRICE_AREA and TJ_BORDER_SIZE are shared statics, so each call overwrites them.
		Bitmap background = null;
		
		Paint paint = new Paint();
		paint.setStrokeWidth(1.0f);
		
		// Currently we are "drawing to the bitmap" 
		background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		Canvas canvasOfTheBitmap = new Canvas(background);

		// Draw outer gradient edge.
		GluUtil.drawGradientRect(canvasOfTheBitmap, ModuleSettings.TJ_OUTER_GRADIENT, true, 0, 0, width, height);
		
		// Diagonal line areas
		int secondTJD = (width * 251) / 350;
		
		// Work out mid points.		
		int halfHeight = height>>1;

		// Work out the item areas.
		TJ_ITEM_VALUE_AREA.left = height+1;
		// secondTJD is 251/350 of the width. For example, 480 gives 344 and 350 gives 251.
		TJ_ITEM_VALUE_AREA.right = secondTJD-1;
		TJ_ITEM_VALUE_AREA.top = 1;
		TJ_ITEM_VALUE_AREA.bottom = height-1;
		
		// Work out the price areas.
		TJ_PRICE_AREA.left = secondTJD+1+GluUtil.scaleRelativeToG1WithSpecialTabletLogic(TJ_ARROW_WIDTH_HVGA);
		TJ_PRICE_AREA.right = width-1;
		TJ_PRICE_AREA.top = 1;
		TJ_PRICE_AREA.bottom = height-1;
		
		// Draw the inner gradient, top and bottom halves together, starting from the arrow edge.
		for (int cnt=0; cnt<=halfHeight; cnt++)
		{	
			// The start moves 15 px right for every 25 rows. For example, at cnt 10 it is
			// secondTJD+6. Each row is mirrored to the bottom half.
			int dX = secondTJD + (cnt*TJ_ARROW_WIDTH_HVGA)/TJ_ARROW_HEIGHT_HVGA;
			
			// Get the colour for this pair of lines.
			int col = GluUtil.findMedianColor(cnt, 0, height, ModuleSettings.TJ_INNER_GRADIENT[0], ModuleSettings.TJ_INNER_GRADIENT[1]);
			paint.setColor(col);
			
			// Draw the horizontal lines.
			canvasOfTheBitmap.drawLine(dX, cnt, width, cnt, paint);
			canvasOfTheBitmap.drawLine(dX, (height-cnt-1), width, (height-cnt-1), paint);			
		}

		// Set the height according to odd/even.
		int gradHeight = halfHeight;

		// The two diagonals must not overdraw each other. For height 40, halfHeight is 20 and
		// gradHeight is 19, so they end on rows 19 and 20. For height 41 both end on row 20.
		if ((height&1) != 0)
		{
			gradHeight = halfHeight;
		}
		else
		{
			gradHeight = halfHeight-1;
		}
		
		// Now draw the shadows on top and bottom.
		int gradLineSize = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(4);
		
		int dX = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(6);
		
		int dY = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(15);
		
		for (int cnt=0; cnt<gradLineSize; cnt++)
		{
			// Shadow.
			int nX = secondTJD+(gradLineSize-cnt);
			int col = GluUtil.findMedianColorAndAlpha(nX, secondTJD, secondTJD+gradLineSize, TJ_SHADOW_GRADIENT[0], TJ_SHADOW_GRADIENT[1]);
			paint.setColor(col);
			
			canvasOfTheBitmap.drawLine(nX, 0, nX+dY-1, gradHeight, paint);
			canvasOfTheBitmap.drawLine(nX, (height-1), nX+dY-1, height-gradHeight-1, paint);
			
			// Glow.
			col = GluUtil.findMedianColorAndAlpha(nX, secondTJD, secondTJD+gradLineSize, TJ_GLOW_GRADIENT[0], TJ_GLOW_GRADIENT[1]);
			// The glow colour is taken from the shadow position before nX moves left, so both use
			// the same alpha step.
			nX = secondTJD-cnt;

			paint.setColor(col);			
			canvasOfTheBitmap.drawLine(nX, 0, nX+dY-1, gradHeight, paint);
			canvasOfTheBitmap.drawLine(nX, (height-1), nX+dY-1, height-gradHeight-1, paint);
		}
		
		// Now do the edge.
		int nX = secondTJD-gradLineSize-dX;

		paint.setColor(TJ_GLOW_GRADIENT[0]);			
		canvasOfTheBitmap.drawLine(nX, 0, nX+dY-1, gradHeight, paint);
		canvasOfTheBitmap.drawLine(nX, (height-1), nX+dY-1, height-gradHeight-1, paint);

		int borderSize = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(2);

		// Work out the value and price rects
		TJ_BORDER_SIZE = borderSize;
		
		// The price area is inset by the border on the right, top and bottom only. The left stays
		// past the arrow.
		TJ_PRICE_AREA.right -= TJ_BORDER_SIZE;
		TJ_PRICE_AREA.top += TJ_BORDER_SIZE;
		TJ_PRICE_AREA.bottom -= TJ_BORDER_SIZE;

		TJ_ITEM_VALUE_AREA.top += TJ_BORDER_SIZE;
		TJ_ITEM_VALUE_AREA.bottom -= TJ_BORDER_SIZE;
		
		// Draw the main border.
		paint.setColor(Color.BLACK);
		
		// The border is drawn after the gradients so it covers their outer edges.
		for (int cnt=0; cnt<borderSize; cnt++)
		{
			canvasOfTheBitmap.drawLine(0, cnt, width, cnt, paint);
			canvasOfTheBitmap.drawLine(0, (height-cnt-1), width, (height-cnt-1), paint);
			canvasOfTheBitmap.drawLine(cnt, 0, cnt, height, paint);
			canvasOfTheBitmap.drawLine((width-cnt-1), 0, (width-cnt-1), height, paint);
		}
		
		// Draw pixels in the corners.
		canvasOfTheBitmap.drawPoint(borderSize, borderSize, paint);
		canvasOfTheBitmap.drawPoint((width-borderSize-1), borderSize, paint);
		canvasOfTheBitmap.drawPoint(borderSize, (height-borderSize-1), paint);
		canvasOfTheBitmap.drawPoint((width-borderSize-1), (height-borderSize-1), paint);
		
		// Highlights.
		paint.setColor(TJ_GLOW_GRADIENT[0]);
		
		canvasOfTheBitmap.drawLine(borderSize+1, borderSize, width-borderSize-2, borderSize, paint);
		canvasOfTheBitmap.drawLine(borderSize+1, (height-borderSize-1), width-borderSize-2, (height-borderSize-1), paint);			
		canvasOfTheBitmap.drawLine(borderSize, borderSize+1, borderSize, height-borderSize-2, paint);
		canvasOfTheBitmap.drawLine((width-borderSize-1), borderSize+1, (width-borderSize-1), (height-borderSize-1), paint);
		
		// Make a drawable from the bitmap and return.
		return new BitmapDrawable(background);
	}
}
