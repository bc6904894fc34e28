/*
 * Draws a bitmap scaled to fit the view and centred, with a yellow crop frame kept in bitmap pixel
 * coordinates. setImage must run before the view draws or takes a touch, because getScale, onDraw
 * and onTouchEvent all read the bitmap. Touches only move the frame and never resize it, and
 * getCroppedImage cuts the framed pixels out of the bitmap.
 */
package com.sysazo.animefans.pics.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the bitmap scaled to fit, with a frame of the asked aspect ratio that the user drags. The
 * frame is kept in the bitmap's own pixels.
 */
public class CropImageView extends View {
	private Bitmap bitmap;
	final RectF frame = new RectF();
	private final Paint paint = new Paint();
	private float lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.YELLOW);
	}

	/**
	 * The frame starts as the largest one of aspectX:aspectY that fits the bitmap, centred.
	 */
	public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
		this.bitmap = bitmap;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// For a 2000x1500 bitmap at 3:2, h*aspectX/aspectY is 2250, so frameW is 2000 and frameH
		// is 2000*2/3 = 1333 by integer division; top is then (1500-1333)/2 = 83.
		int frameW = Math.min(w, h * aspectX / aspectY);
		int frameH = frameW * aspectY / aspectX;
		int left = (w - frameW) / 2;
		int top = (h - frameH) / 2;
		frame.set(left, top, left + frameW, top + frameH);
		invalidate();
	}

	private float getScale() {
		// The smaller of the two ratios lets the whole bitmap fit, and the other axis keeps
		// margins that onDraw centres.
		return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float scale = getScale();
		canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		canvas.scale(scale, scale);
		canvas.drawBitmap(bitmap, 0, 0, null);
		// Divided by scale so the stroke stays about 3 screen pixels after canvas.scale.
		paint.setStrokeWidth(3 / scale);
		canvas.drawRect(frame, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float scale = getScale();
			// The frame moves with the finger, in bitmap pixels, and never leaves the bitmap.
			float dx = Math.max(-frame.left, Math.min((event.getX() - lastX) / scale, bitmap.getWidth() - frame.right));
			float dy = Math.max(-frame.top, Math.min((event.getY() - lastY) / scale, bitmap.getHeight() - frame.bottom));
			frame.offset(dx, dy);
			invalidate();
		}
		// Recorded on every event, ACTION_DOWN included, so the first move is measured from where
		// the finger landed.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	public Bitmap getCroppedImage() {
		return Bitmap.createBitmap(bitmap, Math.round(frame.left), Math.round(frame.top),
				Math.round(frame.width()), Math.round(frame.height()));
	}
}
