package com.telvivel.islamic.custom.imageviewzoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telvivel.islamic.custom.imageviewzoom.utils.IDisposable;
import com.telvivel.islamic.custom.imageviewzoom.utils.MyOnZoomListener;

/**
 * ImageView that draws its page through one matrix. The zoom is relative to the fitted page:
 * 1 means the page fills the view's height, 2 means twice that. The page is always kept within
 * its edges: centred on an axis where it is smaller than the view, otherwise without a gap.
 */
public class ImageViewTouchBase extends ImageView implements IDisposable
{
	public enum DisplayType
	{
		FIT_HEIGHT
	}

	protected static final float DEFAULT_MIN_ZOOM = 1f;
	protected static final float DEFAULT_MAX_ZOOM = 4f;

	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	// FIT_HEIGHT is the only type, so the fitted page is always the height fit.
	private DisplayType displayType = DisplayType.FIT_HEIGHT;
	private MyOnZoomListener zoomListener;
	protected float minZoom = DEFAULT_MIN_ZOOM;
	protected float maxZoom = DEFAULT_MAX_ZOOM;

	public ImageViewTouchBase(Context context)
	{
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setDisplayType(DisplayType type)
	{
		displayType = type;
	}

	public void setZoomListener(MyOnZoomListener listener)
	{
		zoomListener = listener;
	}

	/**
	 * Shows the bitmap, fitted to height unless a matrix is given (then that matrix is drawn as it
	 * is until the next reset). A null bitmap clears the view. minZoom and maxZoom are relative to
	 * the fitted page; -1 means the defaults 1 and 4.
	 */
	public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom)
	{
		this.minZoom = minZoom == -1f ? DEFAULT_MIN_ZOOM : minZoom;
		this.maxZoom = maxZoom == -1f ? DEFAULT_MAX_ZOOM : maxZoom;
		if (bitmap == null) {
			setImageDrawable(null);
		} else {
			super.setImageBitmap(bitmap);
		}
		if (matrix == null) {
			centerImageToFitHeight();
		} else {
			displayMatrix.set(matrix);
			applyMatrix();
		}
	}

	/**
	 * Back to the fitted page.
	 */
	public void resetMatrix()
	{
		centerImageToFitHeight();
	}

	/**
	 * Scales the page to the view's height and centres it horizontally.
	 */
	public void centerImageToFitHeight()
	{
		displayMatrix.reset();
		float fit = getFitScale();
		Drawable d = getDrawable();
		if (fit > 0f) {
			displayMatrix.setScale(fit, fit);
			displayMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2f, 0f);
		}
		applyMatrix();
		notifyZoom();
	}

	/**
	 * Pans by the scrolled distances (the page moves by minus the distance) within the page's
	 * edges. Neither event is read.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		displayMatrix.postTranslate(-distanceX, -distanceY);
		keepInBounds();
		applyMatrix();
		return true;
	}

	@Override
	public void dispose()
	{
		setImageDrawable(null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		centerImageToFitHeight();
	}

	/**
	 * Current zoom relative to the fitted page (1 at fit).
	 */
	protected float getScale()
	{
		float fit = getFitScale();
		if (fit <= 0f) {
			return 1f;
		}
		displayMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X] / fit;
	}

	/**
	 * Zooms to the given zoom (clamped to minZoom..maxZoom) around a point of the view.
	 */
	protected void zoomTo(float zoom, float focusX, float focusY)
	{
		if (getFitScale() <= 0f) {
			return;
		}
		zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
		float factor = zoom / getScale();
		displayMatrix.postScale(factor, factor, focusX, focusY);
		keepInBounds();
		applyMatrix();
		notifyZoom();
	}

	/**
	 * Scale that makes the page fill the view's height, or 0 while there is no page or no size.
	 */
	private float getFitScale()
	{
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getHeight() <= 0) {
			return 0f;
		}
		return getHeight() / (float) d.getIntrinsicHeight();
	}

	private void keepInBounds()
	{
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0f, 0f, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		displayMatrix.mapRect(rect);
		float dx = shift(rect.left, rect.right, getWidth());
		float dy = shift(rect.top, rect.bottom, getHeight());
		displayMatrix.postTranslate(dx, dy);
	}

	private static float shift(float start, float end, int size)
	{
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0f) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0f;
	}

	private void applyMatrix()
	{
		setImageMatrix(displayMatrix);
	}

	private void notifyZoom()
	{
		if (zoomListener != null) {
			zoomListener.onZoom(getScale(), 1f);
		}
	}
}
