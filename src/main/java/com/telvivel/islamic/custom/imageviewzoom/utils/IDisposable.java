package com.telvivel.islamic.custom.imageviewzoom.utils;

/**
 * Represents an object that needs to be disposed when it is not used any more.
 */

public interface IDisposable
{
	/**
	 * Releases whatever the object holds once it is no longer used.
	 */
	void dispose();
}
