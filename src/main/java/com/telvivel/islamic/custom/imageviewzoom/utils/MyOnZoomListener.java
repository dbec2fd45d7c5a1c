package com.telvivel.islamic.custom.imageviewzoom.utils;

public interface MyOnZoomListener
{
	/**
	 * Zoom callback that receives two float values, x and then y.
	 */
	void onZoom(float x,float y);
}
