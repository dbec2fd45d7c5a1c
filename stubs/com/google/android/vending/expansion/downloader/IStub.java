// Stand-in for the client stub interface of Google's APK-expansion downloader library.

package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * The client's end of the link to the download service.
 */
public interface IStub {

    void connect(Context c);

    void disconnect(Context c);

    /**
     * The messenger the service reports to.
     */
    Messenger getMessenger();
}
