// Stand-in for the progress record of Google's APK-expansion downloader library.

package com.google.android.vending.expansion.downloader;

/**
 * Bytes done out of the total, the estimated milliseconds left and the speed in bytes per
 * millisecond.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
