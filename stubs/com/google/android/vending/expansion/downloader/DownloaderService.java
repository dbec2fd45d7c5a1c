// Stand-in for the download service base of Google's APK-expansion downloader library. Before
// any download it asks the licence server, whose stand-in refuses every app, so the service
// ends in STATE_FAILED_UNLICENSED and downloads nothing.

package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Answers the requests of DownloaderServiceMarshaller's proxy and reports its state to the client
 * that last sent onClientUpdated.
 */
public abstract class DownloaderService extends Service {

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleRequest));
    private Messenger mClientMessenger;
    private int mState = IDownloaderClient.STATE_IDLE;

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    /**
     * A start (from DownloaderClientMarshaller.startDownloadServiceIfRequired) asks the licence
     * server. The service keeps running, so a client can still ask it to continue or abort.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicense();
        return START_NOT_STICKY;
    }

    private boolean handleRequest(Message msg) {
        switch (msg.what) {
            case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                return true;
            case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                checkLicense();
                return true;
            case DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD:
                setState(IDownloaderClient.STATE_FAILED_CANCELED);
                stopSelf();
                return true;
            case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                // Flags only shape a running download, and the refused licence allows none.
                return true;
            case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                mClientMessenger = msg.replyTo;
                sendState();
                return true;
            default:
                return false;
        }
    }

    /**
     * Every download starts by asking the licence server for leave to fetch the file. It refuses,
     * and without that leave nothing is fetched.
     */
    private void checkLicense() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        if (!LicenseServer.allowsDownload(getPackageName())) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    private void setState(int state) {
        mState = state;
        sendState();
    }

    /**
     * Sends the current state to the client, if one has registered. A client that has gone away
     * is dropped.
     */
    private void sendState() {
        if (mClientMessenger == null) {
            return;
        }
        Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED);
        Bundle data = new Bundle();
        data.putInt(DownloaderClientMarshaller.EXTRA_NEW_STATE, mState);
        msg.setData(data);
        try {
            mClientMessenger.send(msg);
        } catch (RemoteException e) {
            mClientMessenger = null;
        }
    }
}
