package com.telvivel.islamic.custom.imageviewzoom.utils;

public interface MyOnZoomListener
{
	/**
	 * Zoom callback that receives the current zoom and the zoom of the fitted page.
	 */
	void onZoom(float curZoom,float baseZoom);
}
