/*
 * The view keeps one Matrix that maps the bitmap into view coordinates. layoutPicture resets it
 * whenever the picture or the view size changes. Drags and pinches post onto it, and
 * keepFrameCovered corrects it after each step. onDraw and getClippedBitmap draw through the same
 * matrix, so the clip matches what the user sees. Until init has loaded a bitmap, touches are
 * declined and nothing is drawn or clipped.
 */
package com.base.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

/**
 * Shows a picture under a clip frame of the output's proportions. The user moves it with one
 * finger and zooms it with two; the picture always covers the frame. getClippedBitmap() returns
 * what lies in the frame at the output size.
 */
public class ClipImageLayout extends RelativeLayout {

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint shadePaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final RectF frame = new RectF();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Gap between the frame and the view edges, 20 dp in pixels, e.g. 60 px at density 3.
	 */
	private final int framePadding;

	private Bitmap bitmap;
	private int outputX;
	private int outputY;
	/**
	 * Position of the pointer the drag follows, from the previous event; the next move translates
	 * by the difference.
	 */
	private float lastX;
	private float lastY;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A RelativeLayout is a ViewGroup and skips onDraw unless this flag is cleared.
		setWillNotDraw(false);
		setBackgroundColor(Color.BLACK);
		framePadding = (int) (20 * context.getResources().getDisplayMetrics().density);
		shadePaint.setColor(0x99000000);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Zooms about the point between the fingers, then keepFrameCovered undoes any
				// zoom-out that would leave part of the frame empty.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				keepFrameCovered();
				return true;
			}
		});
	}

	/** Loads the picture at imagePath for a clip of outputX x outputY pixels. */
	public void init(int outputX, int outputY, String imagePath) {
		this.outputX = outputX;
		this.outputY = outputY;
		// Both limits are the longer screen side. loadScaledBitmap only halves while both sides
		// stay at least that size, so a 4000x3000 photo on a 1080x1920 screen is decoded at full
		// size, because 1500 < 1920.
		int max = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		// Turns the picture upright per its EXIF data before layout, so the frame works on the
		// picture as seen; the unrotated decode is recycled.
		bitmap = ImageFileUtil.rotateBitmap(ImageFileUtil.loadScaledBitmap(imagePath, max, max),
				ImageFileUtil.readPictureDegree(imagePath), true);
		layoutPicture();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Called from both init and here because either can come first; only the later call finds
		// both a bitmap and a size.
		layoutPicture();
	}

	/** Places the frame in the middle and fits the picture to cover it. */
	private void layoutPicture() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0 || outputX <= 0 || outputY <= 0) {
			return;
		}
		// Example: a 1080x1920 view at density 3 has padding 60, so frameW is 960; for a 300x300
		// output frameH is 960, which fits within 1800. A wider output ratio instead limits by
		// height.
		float frameW = getWidth() - 2 * framePadding;
		float frameH = frameW * outputY / outputX;
		if (frameH > getHeight() - 2 * framePadding) {
			frameH = getHeight() - 2 * framePadding;
			frameW = frameH * outputX / outputY;
		}
		frame.set((getWidth() - frameW) / 2, (getHeight() - frameH) / 2, (getWidth() + frameW) / 2,
				(getHeight() + frameH) / 2);
		// The larger ratio makes the picture cover the frame on both axes: a 4000x3000 bitmap in a
		// 960x960 frame gets max(0.24, 0.32) = 0.32, shows 1280x960 and overflows sideways.
		float scale = Math.max(frameW / bitmap.getWidth(), frameH / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
				frame.centerY() - bitmap.getHeight() * scale / 2);
		invalidate();
	}

	/** Scales up and moves the picture back so that no part of the frame is left empty. */
	private void keepFrameCovered() {
		// The bitmap bounds mapped into view coordinates, i.e. where the picture currently lies.
		RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(shown);
		// grow above 1 means the picture is narrower or shorter than the frame, e.g. 800 wide for
		// a 960 frame gives 1.2; it is scaled back about the frame centre.
		float grow = Math.max(frame.width() / shown.width(), frame.height() / shown.height());
		if (grow > 1) {
			matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
			// The bounds are mapped again because the scale just moved them.
			shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(shown);
		}
		// After growing, the picture is at least as large as the frame, so at most one side per
		// axis can leave a gap; that edge is moved onto the frame edge, e.g. left 100 against
		// frame left 60 gives dx -40.
		float dx = shown.left > frame.left ? frame.left - shown.left
				: shown.right < frame.right ? frame.right - shown.right : 0;
		float dy = shown.top > frame.top ? frame.top - shown.top
				: shown.bottom < frame.bottom ? frame.bottom - shown.bottom : 0;
		matrix.postTranslate(dx, dy);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			// Returning false before init lets the touch pass to other views.
			return false;
		}
		// The detector sees every event before the drag code, so isInProgress reflects this event.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// When the first finger lifts, the drag continues from the other pointer, index 1,
			// which becomes index 0 afterwards, so the next move does not jump.
			int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(keep);
			lastY = event.getY(keep);
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags only with one finger and no pinch; the last position is still updated below,
			// so ending a pinch does not jump the picture.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepFrameCovered();
			}
			lastX = event.getX(0);
			lastY = event.getY(0);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		// Four strips around the frame dim everything outside it without covering the frame
		// itself.
		canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
		canvas.drawRect(frame, framePaint);
	}

	/** The part of the picture inside the frame, outputX x outputY pixels; null before it shows. */
	public Bitmap getClippedBitmap() {
		// frame stays empty until layoutPicture has run with a view size.
		if (bitmap == null || frame.isEmpty()) {
			return null;
		}
		Bitmap clip = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(clip);
		// Scaling first and translating in the scaled space maps the frame's top-left to the
		// origin and its size to the output, e.g. a 960 frame into 300 pixels scales by 0.3125.
		canvas.scale(outputX / frame.width(), outputY / frame.height());
		canvas.translate(-frame.left, -frame.top);
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		return clip;
	}
}
