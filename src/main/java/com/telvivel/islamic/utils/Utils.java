package com.telvivel.islamic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class Utils {

	/**
	 * The system brightness (0..255) as the 0..1 fraction that a window's screenBrightness takes.
	 */
	public static float getSystemBrightness(Context context) {
		int brightness = Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
		return brightness / 255f;
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
