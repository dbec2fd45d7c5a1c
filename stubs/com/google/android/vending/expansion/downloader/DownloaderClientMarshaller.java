// Stand-in for the client-side marshaller of Google's APK-expansion downloader library: starts
// the download service when the app asks for it, and links a client to the service
// through Messengers.

package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public final class DownloaderClientMarshaller {

    /**
     * Results of startDownloadServiceIfRequired.
     */
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    /**
     * Messages from the service to the client. The state is in EXTRA_NEW_STATE; the progress in
     * EXTRA_OVERALL_TOTAL, EXTRA_OVERALL_PROGRESS, EXTRA_TIME_REMAINING and EXTRA_CURRENT_SPEED.
     */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;

    public static final String EXTRA_NEW_STATE = "newState";
    public static final String EXTRA_OVERALL_TOTAL = "overallTotal";
    public static final String EXTRA_OVERALL_PROGRESS = "overallProgress";
    public static final String EXTRA_TIME_REMAINING = "timeRemaining";
    public static final String EXTRA_CURRENT_SPEED = "currentSpeed";

    /**
     * Extra of the start intent: the PendingIntent that reopens the client's screen.
     */
    public static final String EXTRA_PENDING_INTENT = "pendingIntent";

    private DownloaderClientMarshaller() {
    }

    /**
     * Starts serviceClass and returns LVL_CHECK_REQUIRED, since the service first asks the
     * licence server. The app calls this only once its own check has found the expansion file
     * missing or of the wrong size, and the stand-in has no size to compare with, so every call
     * starts the service, whether a file of that name is there or not.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return LVL_CHECK_REQUIRED;
    }

    /**
     * A stub that binds client to serviceClass and hands the service's messages to it on the
     * main thread.
     */
    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
        return new Stub(client, serviceClass);
    }

    private static class Stub implements IStub {
        private final IDownloaderClient mClient;
        private final Class<?> mServiceClass;
        private final Messenger mMessenger;
        private boolean mBound;

        private final ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Android reports a service that gives no binder through onNullBinding and never
                // here; a host that still passes none gets no link.
                if (service != null) {
                    mClient.onServiceConnected(new Messenger(service));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Stub(IDownloaderClient client, Class<?> serviceClass) {
            mClient = client;
            mServiceClass = serviceClass;
            mMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleMessage));
        }

        private boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case MSG_ONDOWNLOADSTATE_CHANGED:
                    mClient.onDownloadStateChanged(data.getInt(EXTRA_NEW_STATE));
                    return true;
                case MSG_ONDOWNLOADPROGRESS:
                    mClient.onDownloadProgress(new DownloadProgressInfo(
                            data.getLong(EXTRA_OVERALL_TOTAL),
                            data.getLong(EXTRA_OVERALL_PROGRESS),
                            data.getLong(EXTRA_TIME_REMAINING),
                            data.getFloat(EXTRA_CURRENT_SPEED)));
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void connect(Context c) {
            mBound = c.bindService(new Intent(c, mServiceClass), mConnection, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void disconnect(Context c) {
            // Unbinding a connection that is not bound throws, so only a bound one is unbound.
            if (mBound) {
                c.unbindService(mConnection);
                mBound = false;
            }
        }

        @Override
        public Messenger getMessenger() {
            return mMessenger;
        }
    }
}
