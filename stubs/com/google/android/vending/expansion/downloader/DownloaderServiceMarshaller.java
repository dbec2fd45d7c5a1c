// Stand-in for the service-side marshaller of Google's APK-expansion downloader library: turns
// IDownloaderService calls into Messages for the download service.

package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public final class DownloaderServiceMarshaller {

    /**
     * Messages from the client to the service. The flags are in EXTRA_FLAGS; the client's
     * messenger travels in Message.replyTo.
     */
    public static final int MSG_REQUEST_ABORT_DOWNLOAD = 1;
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 3;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 4;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 5;

    public static final String EXTRA_FLAGS = "flags";

    private static final String TAG = "DownloaderService";

    private DownloaderServiceMarshaller() {
    }

    /**
     * An IDownloaderService that sends each call to the service behind msg.
     */
    public static IDownloaderService CreateProxy(Messenger msg) {
        return new Proxy(msg);
    }

    private static class Proxy implements IDownloaderService {
        private final Messenger mService;

        Proxy(Messenger service) {
            mService = service;
        }

        /**
         * A service that has gone away gets nothing; the call is only logged.
         */
        private void send(Message msg) {
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                Log.w(TAG, "Download service is gone", e);
            }
        }

        @Override
        public void requestAbortDownload() {
            send(Message.obtain(null, MSG_REQUEST_ABORT_DOWNLOAD));
        }

        @Override
        public void requestPauseDownload() {
            send(Message.obtain(null, MSG_REQUEST_PAUSE_DOWNLOAD));
        }

        @Override
        public void requestContinueDownload() {
            send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
        }

        @Override
        public void setDownloadFlags(int flags) {
            Message msg = Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS);
            Bundle data = new Bundle();
            data.putInt(EXTRA_FLAGS, flags);
            msg.setData(data);
            send(msg);
        }

        @Override
        public void onClientUpdated(Messenger clientMessenger) {
            Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
            msg.replyTo = clientMessenger;
            send(msg);
        }
    }
}
