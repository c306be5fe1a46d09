package com.selnedor.in.photo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.selnedor.in.photo.EditPhotoActivity;

/**
 * One ghost over the photo: its bitmap drawn with its own matrix and paint, which composeResult
 * uses too. A touch on the picture selects it, one finger drags it and two fingers scale it.
 */
public class GhostView extends ImageView {

	private Bitmap bitmap;
	private int index;
	private Matrix matrix = new Matrix();
	private Paint paint = new Paint();

	/** The matrix, the pointer count and the touch point (or two fingers' midpoint and distance) when the gesture began. */
	private Matrix startMatrix = new Matrix();
	private int startPointers;
	private PointF start = new PointF();
	private float startDistance;

	public GhostView(Context context, Bitmap bitmap, int index) {
		super(context);
		this.bitmap = bitmap;
		this.index = index;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Matrix getGhostMatrix() {
		return matrix;
	}

	public Paint getPaint() {
		return paint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A touch outside the picture is not taken, so it reaches the ghosts below.
			RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(bounds);
			if (!bounds.contains(event.getX(), event.getY())) {
				return false;
			}
			((EditPhotoActivity) getContext()).selectGhost(index);
			startGesture(event);
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// A finger put down or lifted starts the gesture again from where the ghost is.
			if (event.getPointerCount() != startPointers) {
				startGesture(event);
			}
			matrix.set(startMatrix);
			if (startPointers > 1) {
				float scale = distance(event) / startDistance;
				matrix.postScale(scale, scale, start.x, start.y);
			} else {
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			}
			invalidate();
		}
		return true;
	}

	private void startGesture(MotionEvent event) {
		startMatrix.set(matrix);
		startPointers = event.getPointerCount();
		if (startPointers > 1) {
			start.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			startDistance = distance(event);
		} else {
			start.set(event.getX(), event.getY());
		}
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
