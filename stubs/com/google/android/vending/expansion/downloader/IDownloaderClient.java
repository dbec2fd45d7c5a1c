// Stand-in for the client interface of Google's APK-expansion downloader library.

package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * What the download service reports to the screen that shows the download. Only the states the
 * app or the service base use are defined. None is 0, so a client whose state starts at 0 sees
 * every first state as a change.
 */
public interface IDownloaderClient {

    int STATE_IDLE = 1;
    int STATE_FETCHING_URL = 2;
    int STATE_CONNECTING = 3;
    int STATE_DOWNLOADING = 4;
    int STATE_COMPLETED = 5;

    int STATE_PAUSED_BY_REQUEST = 6;
    int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 7;
    int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 8;
    int STATE_PAUSED_ROAMING = 9;
    int STATE_PAUSED_SDCARD_UNAVAILABLE = 10;

    int STATE_FAILED_UNLICENSED = 11;
    int STATE_FAILED_FETCHING_URL = 12;
    int STATE_FAILED_CANCELED = 13;
    int STATE_FAILED = 14;

    /**
     * Called once the client is bound to the service; m carries requests to the service.
     */
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
