package com.telvivel.islamic.custom.imageviewzoom.graphics;

import android.graphics.Bitmap;

/**
 * Exposes the Bitmap that an implementing object holds or draws.
 */
public interface IBitmapDrawable
{
	/**
	* This method will return the inner Bitmap.
	*/
	Bitmap getBitmap();
}
