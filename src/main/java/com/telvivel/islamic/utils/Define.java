package com.telvivel.islamic.utils;

import android.os.Environment;

/**
 * The book's flavour switches and where saved pages go. Not final, so that a run can pick the
 * English flavour.
 */
public class Define {
	/**
	 * True: the book reads right to left and MainActivity is its reader; false opens
	 * MainActivityForEnglish.
	 */
	public static boolean IS_SCROLL_LIKE_ARABIC = true;
	/**
	 * True: the splash seeds the index entries and the menus offer the index.
	 */
	public static boolean HAS_INDEXES = true;
	/**
	 * The folder on external storage that the readers create and copy pages into.
	 */
	public static String STORAGE_PATH = Environment.getExternalStorageDirectory() + "/AlMuqurraboon";
}
