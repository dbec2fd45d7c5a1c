// Stand-in for the service interface of Google's APK-expansion downloader library.

package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Requests a client sends to the download service.
 */
public interface IDownloaderService {

    /**
     * Lets the download go on over mobile data.
     */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestAbortDownload();

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /**
     * Gives the service the messenger it reports state and progress to.
     */
    void onClientUpdated(Messenger clientMessenger);
}
