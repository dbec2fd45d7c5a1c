/*
 * Takes the splash screen through each of its paths under Robolectric. A good expansion file is
 * checked, the index is seeded once and the reader opens; a check that ends while the screen is
 * stopped waits for its return. A damaged file or a lack of connection ends in a dialog. A missing
 * or wrong-size file starts the download service, whose unlicensed reply ends in an error dialog.
 * Book places the expansion file and waits for the background work, and startDownload must run
 * before the splash is built so its bind finds the service.
 */
package com.telvivel.islamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.telvivel.islamic.activity.MainActivity;
import com.telvivel.islamic.activity.SplashActivity;
import com.telvivel.islamic.database.DatabaseManager;
import com.telvivel.islamic.expansion.SampleDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checksTheFileSeedsTheIndexOnceAndOpensTheReader() throws Exception {
        Book.install(app, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The check runs in the background, so the next activity exists only after this wait.
        Book.waitForNextScreen(splash);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(276, DatabaseManager.getAllIndex(app).size());

        // A second launch on the same database must not seed again, so the count stays 276.
        Book.waitForNextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(276, DatabaseManager.getAllIndex(app).size());
    }

    @Test
    public void aCheckEndingWhileAwayOpensTheReaderOnReturn() throws Exception {
        Book.install(app, false);
        List<Runnable> checks = new ArrayList<>();
        // Background tasks are only collected here, not run, so the screen can be paused and
        // stopped before the check completes.
        ShadowPausedAsyncTask.overrideExecutor(checks::add);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop();
        checks.forEach(Runnable::run);
        Book.settle();
        // A check that ends while the screen is stopped opens nothing yet.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // Starting the screen again is what lets the finished check open the reader.
        splash.start();
        Book.waitForNextScreen(splash.get());
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDamagedFileFailsValidation() throws Exception {
        File file = Book.install(app, true);
        try (RandomAccessFile zip = new RandomAccessFile(file, "rw")) {
            // The first entry's data starts after its local header, name and extra field.
            zip.seek(26);
            // Offsets 26 and 28 of a zip local header hold the name and extra-field lengths, after
            // a 30-byte fixed part. RandomAccessFile reads big-endian, so the bytes are reversed
            // to get the zip's little-endian values.
            int header = 30 + Short.reverseBytes(zip.readShort()) + Short.reverseBytes(zip.readShort());
            // Inverting one byte 500 bytes into the entry's data changes its content but keeps the
            // zip readable, so only validation fails.
            zip.seek(header + 500);
            int b = zip.read();
            zip.seek(header + 500);
            zip.write(b ^ 0xff);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Validation runs off the main thread, so the dialog appears only after a wait.
        Book.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Could not validate OBB file"));
        assertTrue(((TextView) splash.findViewById(R.id.statusText)).getText().toString().startsWith("OBB validation failed"));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rlDialogDownload).getVisibility());

        splash.findViewById(R.id.cancelButton).performClick();
        assertTrue(splash.isFinishing());
        // The flag is cleared so that each following button is shown to finish the screen by
        // itself.
        shadowOf(splash).resetIsFinishing();
        splash.findViewById(R.id.pauseButton).performClick();
        assertTrue(splash.isFinishing());
        shadowOf(splash).resetIsFinishing();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noFileOfflineAsksForAConnection() {
        // No active network is what the splash treats as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection", shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens Wi-Fi settings and also closes the splash.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
        shadowOf(splash).resetIsFinishing();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    /**
     * With no file and a connection the splash starts the download service and binds to it; the
     * host's part (creating the service, handing its binder to the bind) is done here.
     */
    private ServiceController<SampleDownloaderService> startDownload() {
        ServiceController<SampleDownloaderService> service = Robolectric.buildService(SampleDownloaderService.class).create();
        // Robolectric does not bind services by itself; this makes bindService for the component
        // deliver the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SampleDownloaderService.class),
                service.get().onBind(new Intent(app, SampleDownloaderService.class)));
        return service;
    }

    @Test
    public void noFileOnlineDownloadIsRefusedUnlicensed() {
        downloadIsRefusedUnlicensed();
    }

    @Test
    public void aWrongSizeFileIsDownloadedAgainAndRefusedUnlicensed() throws Exception {
        File file = Book.install(app, true);
        try (RandomAccessFile zip = new RandomAccessFile(file, "rw")) {
            // Truncating to 1234 bytes leaves a file of the wrong size, which the splash downloads
            // again.
            zip.setLength(1234);
        }
        downloadIsRefusedUnlicensed();
    }

    private void downloadIsRefusedUnlicensed() {
        ServiceController<SampleDownloaderService> service = startDownload();
        // The splash is built after the binding is registered, so its bind receives the binder.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rlDialogDownload).getVisibility());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());
        // The start intent carries a PendingIntent that reopens the splash.
        PendingIntent reopen = started.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
        assertEquals(SplashActivity.class.getName(), shadowOf(reopen).getSavedIntent().getComponent().getClassName());

        // Runs the command the splash asked for, with no flags and start id 1.
        service.withIntent(started).startCommand(0, 1);
        // The client's handler is on the main looper, so the service's messages arrive only when
        // it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
                ((TextView) splash.findViewById(R.id.statusText)).getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download error! Please try again later", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void dashboardButtonsActOnTheService() {
        ServiceController<SampleDownloaderService> service = startDownload();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the bind's connection callback run before any button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        Button pause = splash.findViewById(R.id.pauseButton);
        TextView status = splash.findViewById(R.id.statusText);

        pause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a pause, the same button offers resume.
        assertEquals(app.getString(R.string.text_button_resume), pause.getText().toString());
        assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_paused_by_request),
                status.getText().toString());

        // Resuming restarts the service, which reports unlicensed again.
        pause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
                status.getText().toString());

        splash.findViewById(R.id.resumeOverCellular).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Approving mobile data hides the cellular prompt.
        assertEquals(View.GONE, splash.findViewById(R.id.approveCellular).getVisibility());
        splash.findViewById(R.id.wifiSettingsButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        splash.findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Cancel both closes the screen and stops the service.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
