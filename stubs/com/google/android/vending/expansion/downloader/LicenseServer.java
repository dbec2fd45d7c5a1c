// Stand-in for the store's licence server that Google's APK-expansion downloader asks before a
// download. No licence key is made for this build, so the server refuses every request.

package com.google.android.vending.expansion.downloader;

final class LicenseServer {

    private LicenseServer() {
    }

    /**
     * Whether the store lets this package download its expansion files. Always false.
     */
    static boolean allowsDownload(String packageName) {
        return false;
    }
}
