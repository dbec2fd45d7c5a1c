// Stand-in for the Splunk MINT crash-report SDK: starts no session and sends nothing.

package com.splunk.mint;

import android.app.Application;

public final class Mint {

    private Mint() {
    }

    /**
     * Accepts the call and does nothing; no report ever leaves the device.
     */
    public static void initAndStartSession(Application application, String apiKey) {
    }
}
