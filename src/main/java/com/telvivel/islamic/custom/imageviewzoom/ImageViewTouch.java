package com.telvivel.islamic.custom.imageviewzoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Page view that zooms with a pinch or a double tap and pans with a drag.
 */
public class ImageViewTouch extends ImageViewTouchBase
{
	/**
	 * Zoom a double tap at the fitted page goes to (capped at maxZoom).
	 */
	protected static final float DOUBLE_TAP_ZOOM = 3f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ImageViewTouch(Context context)
	{
		super(context);
		init(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		// Double tap is handled by the gesture detector below, not as a one-finger scale.
		scaleDetector.setQuickScaleEnabled(false);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				if (getScale() > 1.01f) {
					zoomTo(1f, e.getX(), e.getY());
				} else {
					zoomTo(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				return ImageViewTouch.this.onScroll(e1, e2, distanceX, distanceY);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
