/*
 * Gates app startup on an expansion (OBB) file. If no file with the expected name and size exists,
 * it starts the downloader service and shows a progress panel. Otherwise it checks the CRC of
 * every zip entry in a background task before opening the reader. Download state arrives through
 * the IDownloaderClient callbacks over a client stub that connects in onStart and disconnects in
 * onStop, and a completed download leads into the same validation. A successful validation
 * initializes DatabaseManager, seeds index rows when Define.HAS_INDEXES is set, and opens one of
 * two main activities after a short delay; isOnStop and isValidatedOnStop defer that launch until
 * the activity is visible again.
 */
package com.telvivel.islamic.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.telvivel.islamic.R;
import com.telvivel.islamic.database.DatabaseManager;
import com.telvivel.islamic.expansion.SampleDownloaderService;
import com.telvivel.islamic.object.IndexItem;
import com.telvivel.islamic.utils.Define;
import com.telvivel.islamic.utils.SharePreferUtils;
import com.telvivel.islamic.utils.Utils;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.splunk.mint.Mint;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Implements IDownloaderClient so that the state and progress messages the downloader service
 * sends through mDownloaderClientStub arrive here as onServiceConnected, onDownloadStateChanged
 * and onDownloadProgress calls.
 */
public class SplashActivity extends AppCompatActivity implements IDownloaderClient {

    /**
     * Request code sent with the combined storage-permission request; the system hands it back
     * with the result so that answer can be told apart from other requests.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private static final String LOG_TAG = "LVLDownloader";
    /**
     * Shared by download progress and by validation progress, because the validation task forwards
     * its progress to onDownloadProgress; its max and progress hold byte counts divided by 256.
     */
    private ProgressBar mPB;

    private TextView mStatusText;
    private TextView mProgressFraction;
    /**
     * Dashboard and cellular prompt are shown or hidden by onDownloadStateChanged, and the
     * failed-validation path sets both directly.
     */
    private View mDashboard;
    private View mCellMessage;

    private Button mPauseButton;
    private Button mWiFiSettingsButton;
    private Button mCancelButton;

    /**
     * Paused state as last reported by the service or toggled by the button; the pause button
     * reads it to choose between a continue request and a pause request.
     */
    private boolean mStatePaused;
    /**
     * Last state given to setState, kept so the status text is rewritten only when the state
     * actually changes; it starts at 0.
     */
    private int mState;

    /**
     * Proxy to the downloader service, null until onServiceConnected runs, so every call through
     * it depends on the stub having connected first.
     */
    private IDownloaderService mRemoteService;
    /**
     * Receives messages from SampleDownloaderService; it is created in initDLUI, recreated in
     * initializeDownloadUI, connected in onStart and disconnected in onStop.
     */
    private IStub mDownloaderClientStub;
    /**
     * Container of the download panel; initializeDownloadUI makes it visible, and a failure state
     * hides it again just before the error dialog appears.
     */
    private RelativeLayout rlDialog;
    /**
     * Set once the service reports STATE_COMPLETED; from then on the pause button is labelled "Ok"
     * and re-runs validation instead of pausing the download.
     */
    private boolean isDownloadComplete;
    /**
     * True between onStop and onStart. While it is set, a finished validation does not open the
     * next screen; it sets isValidatedOnStop so that onStart opens it.
     */
    private boolean isOnStop;
    /**
     * Set by onPostExecute when validation succeeds while the activity is stopped; onStart clears
     * it and carries out the deferred database setup and launch.
     */
    private boolean isValidatedOnStop;

    /**
     * Polled by the validation loop after each chunk it reads; onDestroy sets it so the background
     * task returns early.
     */
    private boolean mCancelValidation;


    /**
     * Order matters here. initDLUI must create the client stub before onStart connects it, and the
     * views it looks up must exist before startDownloadExpansion or any download callback touches
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // making it full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_layout);
        // Starts a Mint crash-reporting session for the whole application before any download work
        // begins.
        Mint.initAndStartSession(getApplication(), "YOUR_MINT_API_KEY");
        // Applies the brightness saved under "setting_brightness", falling back to the current
        // system brightness when nothing has been saved.
        adjustBrightness(SharePreferUtils.getFloat(this, "setting_brightness", Utils.getSystemBrightness(this)));
        initDLUI();
        // Starts the download-or-validate decision. Every later step arrives as a service callback
        // or an AsyncTask result.
        startDownloadExpansion();
    }

    /**
     * Opens the reader 500 ms after the call: MainActivity when Define.IS_SCROLL_LIKE_ARABIC is
     * true, MainActivityForEnglish otherwise. It then finishes the splash so Back does not return
     * to it. Its only callers, onPostExecute and onStart, run on the main thread, so the new
     * Handler binds to the main looper.
     */
    private void openReader() {
        Handler mHandler = new Handler();
        if (Define.IS_SCROLL_LIKE_ARABIC) {
            mHandler.postDelayed(() -> {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }, 500);
        } else {
            mHandler.postDelayed(() -> {
                startActivity(new Intent(this, MainActivityForEnglish.class));
                finish();
            }, 500);

        }
    }

    /**
     * Changes brightness for this window only, through its layout params, and leaves the system
     * setting unchanged; WindowManager takes values from 0 to 1, and a negative value means no
     * override.
     */
    private void adjustBrightness(float level) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = level;
        getWindow().setAttributes(lp);
    }

    /**
     * Seeds the index table once. It writes 276 IndexItem rows whose first argument runs from 1 to
     * 276 and whose drawable carries the same number (c001 to c276). Both callers run
     * DatabaseManager.init first.
     */
    private void createIndexes() {
        // An empty list from getAllIndex is the only trigger, so later launches and a partly
        // filled table are both left untouched.
        if (DatabaseManager.getAllIndex(this).isEmpty()) {
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(1, R.drawable.c001, 18, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(2, R.drawable.c002, 28, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(3, R.drawable.c003, 28, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(4, R.drawable.c004, 28, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(5, R.drawable.c005, 33, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(6, R.drawable.c006, 40, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(7, R.drawable.c007, 41, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(8, R.drawable.c008, 52, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(9, R.drawable.c009, 60, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(10, R.drawable.c010, 65, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(11, R.drawable.c011, 67, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(12, R.drawable.c012, 70, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(13, R.drawable.c013, 71, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(14, R.drawable.c014, 72, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(15, R.drawable.c015, 80, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(16, R.drawable.c016, 90, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(17, R.drawable.c017, 90, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(18, R.drawable.c018, 93, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(19, R.drawable.c019, 98, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(20, R.drawable.c020, 98, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(21, R.drawable.c021, 99, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(22, R.drawable.c022, 99, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(23, R.drawable.c023, 109, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(24, R.drawable.c024, 110, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(25, R.drawable.c025, 112, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(26, R.drawable.c026, 113, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(27, R.drawable.c027, 119, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(28, R.drawable.c028, 119, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(29, R.drawable.c029, 119, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(30, R.drawable.c030, 119, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(31, R.drawable.c031, 120, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(32, R.drawable.c032, 120, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(33, R.drawable.c033, 122, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(34, R.drawable.c034, 123, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(35, R.drawable.c035, 124, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(36, R.drawable.c036, 127, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(37, R.drawable.c037, 127, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(38, R.drawable.c038, 127, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(39, R.drawable.c039, 129, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(40, R.drawable.c040, 137, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(41, R.drawable.c041, 137, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(42, R.drawable.c042, 139, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(43, R.drawable.c043, 140, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(44, R.drawable.c044, 141, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(45, R.drawable.c045, 141, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(46, R.drawable.c046, 143, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(47, R.drawable.c047, 144, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(48, R.drawable.c048, 144, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(49, R.drawable.c049, 147, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(50, R.drawable.c050, 148, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(51, R.drawable.c051, 150, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(52, R.drawable.c052, 155, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(53, R.drawable.c053, 155, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(54, R.drawable.c054, 157, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(55, R.drawable.c055, 157, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(56, R.drawable.c056, 158, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(57, R.drawable.c057, 159, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(58, R.drawable.c058, 161, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(59, R.drawable.c059, 162, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(60, R.drawable.c060, 168, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(61, R.drawable.c061, 171, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(62, R.drawable.c062, 171, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(63, R.drawable.c063, 171, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(64, R.drawable.c064, 172, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(65, R.drawable.c065, 172, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(66, R.drawable.c066, 173, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(67, R.drawable.c067, 174, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(68, R.drawable.c068, 182, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(69, R.drawable.c069, 182, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(70, R.drawable.c070, 183, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(71, R.drawable.c071, 183, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(72, R.drawable.c072, 185, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(73, R.drawable.c073, 187, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(74, R.drawable.c074, 191, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(75, R.drawable.c075, 196, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(76, R.drawable.c076, 197, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(77, R.drawable.c077, 199, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(78, R.drawable.c078, 200, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(79, R.drawable.c079, 205, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(80, R.drawable.c080, 207, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(81, R.drawable.c081, 210, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(82, R.drawable.c082, 217, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(83, R.drawable.c083, 218, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(84, R.drawable.c084, 227, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(85, R.drawable.c085, 243, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(86, R.drawable.c086, 247, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(87, R.drawable.c087, 247, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(88, R.drawable.c088, 256, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(89, R.drawable.c089, 259, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(90, R.drawable.c090, 260, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(91, R.drawable.c091, 261, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(92, R.drawable.c092, 261, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(93, R.drawable.c093, 262, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(94, R.drawable.c094, 263, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(95, R.drawable.c095, 264, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(96, R.drawable.c096, 265, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(97, R.drawable.c097, 267, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(98, R.drawable.c098, 269, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(99, R.drawable.c099, 277, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(100, R.drawable.c100, 282, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(101, R.drawable.c101, 282, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(102, R.drawable.c102, 286, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(103, R.drawable.c103, 290, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(104, R.drawable.c104, 292, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(105, R.drawable.c105, 293, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(106, R.drawable.c106, 301, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(107, R.drawable.c107, 303, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(108, R.drawable.c108, 305, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(109, R.drawable.c109, 306, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(110, R.drawable.c110, 307, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(111, R.drawable.c111, 307, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(112, R.drawable.c112, 308, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(113, R.drawable.c113, 311, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(114, R.drawable.c114, 315, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(115, R.drawable.c115, 318, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(116, R.drawable.c116, 322, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(117, R.drawable.c117, 324, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(118, R.drawable.c118, 325, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(119, R.drawable.c119, 327, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(120, R.drawable.c120, 328, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(121, R.drawable.c121, 330, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(122, R.drawable.c122, 334, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(123, R.drawable.c123, 336, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(124, R.drawable.c124, 337, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(125, R.drawable.c125, 338, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(126, R.drawable.c126, 338, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(127, R.drawable.c127, 339, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(128, R.drawable.c128, 341, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(129, R.drawable.c129, 343, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(130, R.drawable.c130, 343, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(131, R.drawable.c131, 352, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(132, R.drawable.c132, 354, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(133, R.drawable.c133, 362, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(134, R.drawable.c134, 367, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(135, R.drawable.c135, 369, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(136, R.drawable.c136, 375, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(137, R.drawable.c137, 375, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(138, R.drawable.c138, 375, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(139, R.drawable.c139, 377, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(140, R.drawable.c140, 378, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(141, R.drawable.c141, 380, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(142, R.drawable.c142, 381, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(143, R.drawable.c143, 382, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(144, R.drawable.c144, 384, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(145, R.drawable.c145, 386, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(146, R.drawable.c146, 387, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(147, R.drawable.c147, 389, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(148, R.drawable.c148, 392, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(149, R.drawable.c149, 396, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(150, R.drawable.c150, 396, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(151, R.drawable.c151, 397, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(152, R.drawable.c152, 397, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(153, R.drawable.c153, 399, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(154, R.drawable.c154, 399, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(155, R.drawable.c155, 402, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(156, R.drawable.c156, 404, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(157, R.drawable.c157, 405, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(158, R.drawable.c158, 405, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(159, R.drawable.c159, 409, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(160, R.drawable.c160, 410, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(161, R.drawable.c161, 410, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(162, R.drawable.c162, 410, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(163, R.drawable.c163, 411, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(164, R.drawable.c164, 412, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(165, R.drawable.c165, 412, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(166, R.drawable.c166, 413, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(167, R.drawable.c167, 413, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(168, R.drawable.c168, 414, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(169, R.drawable.c169, 415, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(170, R.drawable.c170, 415, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(171, R.drawable.c171, 418, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(172, R.drawable.c172, 418, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(173, R.drawable.c173, 419, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(174, R.drawable.c174, 420, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(175, R.drawable.c175, 420, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(176, R.drawable.c176, 420, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(177, R.drawable.c177, 420, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(178, R.drawable.c178, 421, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(179, R.drawable.c179, 421, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(180, R.drawable.c180, 422, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(181, R.drawable.c181, 422, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(182, R.drawable.c182, 423, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(183, R.drawable.c183, 425, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(184, R.drawable.c184, 425, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(185, R.drawable.c185, 426, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(186, R.drawable.c186, 426, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(187, R.drawable.c187, 426, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(188, R.drawable.c188, 427, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(189, R.drawable.c189, 427, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(190, R.drawable.c190, 427, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(191, R.drawable.c191, 428, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(192, R.drawable.c192, 428, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(193, R.drawable.c193, 430, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(194, R.drawable.c194, 430, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(195, R.drawable.c195, 431, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(196, R.drawable.c196, 431, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(197, R.drawable.c197, 431, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(198, R.drawable.c198, 432, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(199, R.drawable.c199, 432, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(200, R.drawable.c200, 433, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(201, R.drawable.c201, 433, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(202, R.drawable.c202, 434, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(203, R.drawable.c203, 435, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(204, R.drawable.c204, 435, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(205, R.drawable.c205, 435, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(206, R.drawable.c206, 435, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(207, R.drawable.c207, 442, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(208, R.drawable.c208, 443, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(209, R.drawable.c209, 444, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(210, R.drawable.c210, 445, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(211, R.drawable.c211, 445, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(212, R.drawable.c212, 448, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(213, R.drawable.c213, 448, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(214, R.drawable.c214, 449, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(215, R.drawable.c215, 449, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(216, R.drawable.c216, 450, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(217, R.drawable.c217, 450, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(218, R.drawable.c218, 452, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(219, R.drawable.c219, 452, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(220, R.drawable.c220, 456, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(221, R.drawable.c221, 458, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(222, R.drawable.c222, 459, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(223, R.drawable.c223, 461, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(224, R.drawable.c224, 464, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(225, R.drawable.c225, 471, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(226, R.drawable.c226, 471, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(227, R.drawable.c227, 472, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(228, R.drawable.c228, 473, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(229, R.drawable.c229, 475, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(230, R.drawable.c230, 475, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(231, R.drawable.c231, 476, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(232, R.drawable.c232, 477, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(233, R.drawable.c233, 477, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(234, R.drawable.c234, 479, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(235, R.drawable.c235, 479, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(236, R.drawable.c236, 481, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(237, R.drawable.c237, 482, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(238, R.drawable.c238, 483, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(239, R.drawable.c239, 484, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(240, R.drawable.c240, 484, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(241, R.drawable.c241, 485, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(242, R.drawable.c242, 485, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(243, R.drawable.c243, 486, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(244, R.drawable.c244, 486, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(245, R.drawable.c245, 487, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(246, R.drawable.c246, 487, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(247, R.drawable.c247, 487, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(248, R.drawable.c248, 488, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(249, R.drawable.c249, 488, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(250, R.drawable.c250, 488, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(251, R.drawable.c251, 489, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(252, R.drawable.c252, 489, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(253, R.drawable.c253, 490, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(254, R.drawable.c254, 491, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(255, R.drawable.c255, 491, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(256, R.drawable.c256, 491, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(257, R.drawable.c257, 492, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(258, R.drawable.c258, 492, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(259, R.drawable.c259, 492, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(260, R.drawable.c260, 493, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(261, R.drawable.c261, 494, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(262, R.drawable.c262, 494, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(263, R.drawable.c263, 495, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(264, R.drawable.c264, 496, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(265, R.drawable.c265, 497, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(266, R.drawable.c266, 497, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(267, R.drawable.c267, 498, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(268, R.drawable.c268, 497, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(269, R.drawable.c269, 497, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(270, R.drawable.c270, 500, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(271, R.drawable.c271, 515, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(272, R.drawable.c272, 528, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(273, R.drawable.c273, 528, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(274, R.drawable.c274, 531, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(275, R.drawable.c275, 550, 1, ""));
            DatabaseManager.insertIndex(SplashActivity.this, new IndexItem(276, R.drawable.c276, 553, 1, ""));
        }
    }


    /**
     * Checks both storage permissions and asks for every missing one in a single request with
     * REQUEST_ID_MULTIPLE_PERMISSIONS. It returns true only when both are already granted. False
     * means a request was issued and the answer comes back later through the activity's
     * permission-result callback, not that the user refused.
     */
    private boolean checkAndRequestPermissions_old() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Single-permission variant: it returns true when the permission is already granted. Otherwise
     * it starts a request with the caller's request code and returns false at once, before the
     * user answers.
     */
    private boolean isPermissionGranted(String permission, int requestCode) {
        // Check the permission state.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Both buttons share one listener, so that listener must tell them apart by its which
     * argument, DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Dialog for refused permissions whose only button, OK, finishes the activity.
     */
    private void showDialogFeedback() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle("Permission not grant");
        // Setting Dialog Message
        alertDialog.setMessage("Please go to settings and enable permissions!");
        // On pressing OK button
        alertDialog.setPositiveButton(android.R.string.ok,
                (dialog, which) -> finish());
        Dialog alert = alertDialog.create();
        alert.show();
        // Applied after show and still takes effect: it blocks Back and outside taps, so OK is the
        // only way to dismiss the dialog.
        alert.setCancelable(false);
    }

    /**
     * Chooses the first step. A missing or wrong-sized expansion file starts the download service
     * when a connection exists and shows the connection dialog when none does. A file already in
     * place goes straight to CRC validation.
     */
    private void startDownloadExpansion() {

        if (!expansionFilesDelivered()) {
            if (Utils.checkConnection(this)) {
                try {
                    Intent launchIntent = SplashActivity.this.getIntent();
                    // Builds the intent the download notification reopens. NEW_TASK lets it start
                    // from the notification's context, and CLEAR_TOP brings an existing instance
                    // forward instead of stacking a second one.
                    Intent intentToLaunchThisActivityFromNotification = new Intent(SplashActivity.this, this.getClass());
                    intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The action and the categories below are copied from the launching intent so
                    // that the relaunch matches it.
                    intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                    // getCategories returns null when the intent has no categories, hence the
                    // check before the loop.
                    if (launchIntent.getCategories() != null) {
                        for (String category : launchIntent.getCategories()) {
                            intentToLaunchThisActivityFromNotification.addCategory(category);
                        }
                    }

                    // Build PendingIntent used to open this activity from Notification
                    PendingIntent pendingIntent = PendingIntent.getActivity(SplashActivity.this,
                            0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // Request to start the download
                    int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                            pendingIntent, SampleDownloaderService.class);

                    // startDownloadServiceIfRequired starts the service only when files must be
                    // fetched, and its notification opens the immutable PendingIntent built above;
                    // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with request code
                    // 0. Only a download that actually starts brings up the progress panel here.
                    if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                        // The DownloaderService has started downloading the files,
                        // show progress
                        initializeDownloadUI();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Thrown when package information cannot be read; the exception is only
                    // printed.
                    e.printStackTrace();
                }
            } else {
                // Both buttons of this dialog end the splash, so retrying means launching the app
                // again.
                showDialogCheckConnect();
            }
        } else {
            // A file that is already present with the expected size still has every entry's CRC
            // checked before the reader opens.
            validateXAPKZipFiles();
        }
    }

    /**
     * Expected expansion files. expansionFilesDelivered and the validation task both loop over
     * this array, so any entry added here is checked by both. The single entry describes a main
     * file by its version and exact size.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(true, 40, 79628067L)};

    /**
     * Immutable description of one expansion file: whether it is the main or the patch file, the
     * version that forms part of its file name, and its exact size in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Maps the downloader state to its status string through Helpers only on a change, so repeated
     * callbacks with the same state leave the text alone.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    /**
     * Records the paused flag and labels the button with the action a tap would take: Resume while
     * paused, Pause otherwise. After completion the label is forced to "Ok", because a tap then
     * re-runs validation.
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume : R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
        if (isDownloadComplete) {
            mPauseButton.setText("Ok");
        }
    }

    /**
     * Returns false at the first expansion file that is missing from its expected path or differs
     * from its expected size; the final false argument leaves a wrong-sized file on disk rather
     * than deleting it. An empty xAPKS array would report true.
     */
    boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            // Builds the standard expansion file name from the main/patch flag, the version and
            // this package's name. The result is a bare name, not yet a path.
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    /**
     * Checks every entry's CRC in each expansion zip on an AsyncTask. Progress reaches the main
     * thread through onProgressUpdate, and the result lands in onPostExecute. It is started from
     * startDownloadExpansion, after STATE_COMPLETED, and by the "Ok" button.
     */
    void validateXAPKZipFiles() {
        new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                for (XAPKFile xf : xAPKS) {
                    String fileName = Helpers.getExpansionAPKFileName(SplashActivity.this, xf.mIsMain, xf.mFileVersion);
                    // Repeats the existence and size check inside the task, so a run after a
                    // download also fails fast when the file is missing or has a different size.
                    if (!Helpers.doesFileExist(SplashActivity.this, fileName, xf.mFileSize, false))
                        return false;
                    // Turns the bare name into the full path inside the expansion directory, which
                    // both File and ZipResourceFile need.
                    fileName = Helpers.generateSaveFileName(SplashActivity.this, fileName);
                    ZipResourceFile zrf;
                    File zipFile = new File(fileName);
                    // The Toast is posted to the main thread because doInBackground runs on a
                    // worker thread, where a Toast cannot be shown directly.
                    if (!zipFile.exists()) {
                        runOnUiThread(() -> {
                            Toast.makeText(SplashActivity.this, "OBB file not found!", Toast.LENGTH_LONG).show();
                        });
                        return false;
                    }
                    // One 256 KiB (262144-byte) buffer is reused for every entry and every chunk.
                    byte[] buf = new byte[1024 * 256];
                    try {
                        zrf = new ZipResourceFile(fileName);
                        // Reads the zip's central directory only; no entry data has been read yet.
                        ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
            /*
             * First calculate the total compressed length
             */
                        long totalCompressedLength = 0;
                        // The sum of all compressed sizes serves as the progress total for the
                        // whole check.
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            totalCompressedLength += entry.mCompressedLength;
                        }
                        float averageVerifySpeed = 0;
                        // Counts down as chunks are read and feeds both the progress value and the
                        // time estimate.
                        long totalBytesRemaining = totalCompressedLength;
                        long timeRemaining;
            /*
             * Then calculate a CRC for every file in the Zip file, comparing it to what is stored in
             * the Zip directory. Note that for compressed Zip files we must extract the contents to
             * do this comparison.
             */
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            // Entries whose stored CRC is -1 are skipped; every other entry is
                            // read in full.
                            if (-1 != entry.mCRC32) {
                                // Uses the uncompressed length, because getInputStream yields
                                // inflated data and a zip CRC is computed over the uncompressed
                                // bytes.
                                long length = entry.mUncompressedLength;
                                CRC32 crc = new CRC32();
                                DataInputStream dis = null;
                                try {
                                    // Wrapped so that readFully can demand exact chunk sizes. An
                                    // entry shorter than its recorded length makes readFully throw
                                    // EOFException, an IOException that fails validation.
                                    dis = new DataInputStream(zrf.getInputStream(entry.mFileName));

                                    // uptimeMillis is monotonic, so a change to the wall clock
                                    // cannot make timePassed negative.
                                    long startTime = SystemClock.uptimeMillis();
                                    while (length > 0) {
                                        // The chunk size is the smaller of the buffer size and the
                                        // bytes left, so a 600000-byte entry is read as 262144,
                                        // 262144 and 75712.
                                        int seek = (int) (length > buf.length ? buf.length : length);
                                        dis.readFully(buf, 0, seek);
                                        crc.update(buf, 0, seek);
                                        length -= seek;
                                        long currentTime = SystemClock.uptimeMillis();
                                        long timePassed = currentTime - startTime;
                                        // Skips the speed sample when a chunk finished within the
                                        // same millisecond, which would otherwise divide by zero.
                                        if (timePassed > 0) {
                                            // Speed is in bytes per millisecond for this one
                                            // chunk: 262144 bytes read in 128 ms gives 2048.
                                            float currentSpeedSample = (float) seek / (float) timePassed;
                                            // The first sample seeds the average, and a zero
                                            // average counts as unseeded. Later samples move it by
                                            // SMOOTHING_FACTOR: an average of 2000 and a sample of
                                            // 3000 give 0.005*3000 + 0.995*2000 = 2005.
                                            if (0 != averageVerifySpeed) {
                                                averageVerifySpeed =
                                                        SMOOTHING_FACTOR * currentSpeedSample + (1 - SMOOTHING_FACTOR) * averageVerifySpeed;
                                            } else {
                                                averageVerifySpeed = currentSpeedSample;
                                            }
                                            totalBytesRemaining -= seek;
                                            // Remaining time in milliseconds is the bytes left
                                            // divided by bytes per millisecond, so 4096000 bytes
                                            // at 2048 per ms gives 2000 ms.
                                            timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
                                            // Delivered to onProgressUpdate on the main thread as
                                            // total, done, time left and speed, the same shape the
                                            // download service reports.
                                            this.publishProgress(
                                                    new DownloadProgressInfo(
                                                            totalCompressedLength,
                                                            totalCompressedLength - totalBytesRemaining,
                                                            timeRemaining,
                                                            averageVerifySpeed
                                                    )
                                            );
                                        }
                                        // Reset for every chunk, so each speed sample covers only
                                        // the latest read.
                                        startTime = currentTime;
                                        // Checked once per chunk, so onDestroy stops the work
                                        // within one 256 KiB read; the task then returns true.
                                        if (mCancelValidation)
                                            return true;
                                    }
                                    // A mismatch on any entry fails the whole check at once, and
                                    // the remaining entries are not read.
                                    if (crc.getValue() != entry.mCRC32) {
                                        Log.e("LVLDL", "CRC does not match for entry: " + entry.mFileName);
                                        Log.e("LVLDL", "In file: " + entry.getZipFileName());
                                        String message = "CRC mismatch in file: " + entry.mFileName;
                                        Log.e("OBB", message);
                                        // message is effectively final, which lets the lambda
                                        // capture it for the main-thread Toast.
                                        runOnUiThread(() -> Toast.makeText(SplashActivity.this, message, Toast.LENGTH_LONG).show());
                                        return false;
                                    }
                                } finally {
                                    // Closes the entry's stream on every exit from the read,
                                    // including the early returns. An IOException thrown by close
                                    // reaches the outer catch and fails validation.
                                    if (null != dis) {
                                        dis.close();
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Any failure while opening or reading the zip counts as a failed
                        // validation.
                        e.printStackTrace();
                        return false;
                    }
                }

                // Reached only when every listed file has passed.
                return true;
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                // Reuses the download progress display, so the bar and the fraction text show
                // verification progress in the same units as the download.
                onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // While the activity is stopped the launch is deferred: the flag makes onStart
                    // perform the same database setup and call openReader.
                    if (!isOnStop) {

                        // Database setup comes before createIndexes, which reads and writes
                        // through DatabaseManager.
                        DatabaseManager.init(SplashActivity.this);
                        if (Define.HAS_INDEXES) {
                            createIndexes();
                        }

                        openReader();
                    } else {
                        isValidatedOnStop = true;
                    }
                } else {
                    // Failure path: brings up the download panel, which recreates the client stub,
                    // so the status text and button are visible behind a dialog that cannot be
                    // cancelled and whose Close ends the activity.
                    initializeDownloadUI();
                    mDashboard.setVisibility(View.VISIBLE);
                    mCellMessage.setVisibility(View.GONE);
                    if (null != mStatusText) {
                        mStatusText.setText("OBB validation failed. Please reinstall the app or check your internet.");
                    }
                    new AlertDialog.Builder(SplashActivity.this)
                            .setTitle("Error")
                            .setMessage("Could not validate OBB file.\nMake sure the app downloaded all data correctly.")
                            .setPositiveButton("Close",
                                    (dialog, which) -> finish()).setCancelable(false).show();
                    Toast.makeText(getApplicationContext(), "Some message", Toast.LENGTH_LONG).show();
                    // The pause button now closes the screen, replacing the pause-or-retry handler
                    // that initializeDownloadUI set.
                    mPauseButton.setOnClickListener(v -> finish());
                    mPauseButton.setText("Ok");

                }


                super.onPostExecute(result);
            }
        }.execute(new Object());
    }

    /**
     * Weight given to the newest speed sample in the moving average; at 0.005 each sample shifts
     * the estimate by half a percent of the gap, so it changes slowly.
     */
    private static final float SMOOTHING_FACTOR = 0.005f;

    /**
     * Creates the client stub early so onStart can connect it, and looks up the panel views so
     * callbacks and validation can use them before initializeDownloadUI runs. No listeners are set
     * here.
     */
    private void initDLUI() {
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
        rlDialog = findViewById(R.id.rlDialogDownload);
        mPB = findViewById(R.id.progressBar);
        mStatusText = findViewById(R.id.statusText);
        mProgressFraction = findViewById(R.id.progressAsFraction);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        mPauseButton = findViewById(R.id.pauseButton);
        mWiFiSettingsButton = findViewById(R.id.wifiSettingsButton);
        mCancelButton = findViewById(R.id.cancelButton);
    }

    /**
     * Shows the download panel and wires its buttons. Called when a download starts and when
     * validation fails.
     */
    private void initializeDownloadUI() {
        // The stub that onStart connected is replaced here, so it is disconnected first.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
        rlDialog = findViewById(R.id.rlDialogDownload);
        rlDialog.setVisibility(View.VISIBLE);
        mPB = findViewById(R.id.progressBar);
        mStatusText = findViewById(R.id.statusText);
        mProgressFraction = findViewById(R.id.progressAsFraction);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        mPauseButton = findViewById(R.id.pauseButton);
        mWiFiSettingsButton = findViewById(R.id.wifiSettingsButton);
        mCancelButton = findViewById(R.id.cancelButton);

        // A null transformation method removes the buttons' text transformation, such as all-caps,
        // so each label appears exactly as set.
        mPauseButton.setTransformationMethod(null);
        mCancelButton.setTransformationMethod(null);
        mWiFiSettingsButton.setTransformationMethod(null);
        mCancelButton.setOnClickListener(v -> {
            // The service, if connected, is asked to abort before the screen closes. A failed
            // check with no download has none.
            if (null != mRemoteService) {
                mRemoteService.requestAbortDownload();
            }
            finish();
        });

        // After completion the button retries validation. Before that, a tap asks the service to
        // continue or pause and flips the stored state. Any exception from that call, such as a
        // NullPointerException while no service is connected, closes the screen.
        mPauseButton.setOnClickListener(v -> {
            if (isDownloadComplete) {
                validateXAPKZipFiles();
            } else {
                try {
                    if (mStatePaused) {
                        mRemoteService.requestContinueDownload();
                    } else {
                        mRemoteService.requestPauseDownload();
                    }
                    setButtonPausedState(!mStatePaused);
                } catch (Exception e) {
                    finish();
                }
            }

        });

        // Opens the system Wi-Fi settings and leaves this activity in place underneath.
        mWiFiSettingsButton.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));

        // Shown together with the cellular message: it sets the flag that allows downloading over
        // mobile data, resumes the download and hides the message.
        Button resumeOverCellular = findViewById(R.id.resumeOverCellular);
        resumeOverCellular.setTransformationMethod(null);
        resumeOverCellular.setOnClickListener(v -> {
            mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
            mRemoteService.requestContinueDownload();
            mCellMessage.setVisibility(View.GONE);
        });
    }

    /**
     * Connects the stub first so the service can resume sending updates, then clears isOnStop. A
     * validation that finished while the activity was stopped completes here with database setup,
     * optional index seeding and openReader.
     */
    @Override
    protected void onStart() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
        isOnStop = false;
        if (isValidatedOnStop) {
            isValidatedOnStop = false;
            DatabaseManager.init(this);
            if (Define.HAS_INDEXES) {
                createIndexes();
            }
            openReader();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Keeps the button labelled "Ok" after completion whenever the activity resumes; any
        // exception is ignored, so resuming never fails at this point.
        super.onResume();
        try {
            if (isDownloadComplete) {
                mPauseButton.setText("Ok");
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        isOnStop = true;
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {

        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                // STATE_IDLE means the service is listening, so it's
                // safe to start making calls via mRemoteService.
            case IDownloaderClient.STATE_CONNECTING:
            // Idle, connecting and fetching-URL share a running, indeterminate bar.
            case IDownloaderClient.STATE_FETCHING_URL:
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;
            // The failure states hide the dashboard and show no cellular message. That combination
            // triggers the error dialog at the end of the method.
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            // Both cellular-permission states pause and show the prompt in place of the dashboard;
            // because the message is shown, no error dialog follows.
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_COMPLETED:
                // Marks completion before validating, so the button becomes the "Ok" retry, and
                // returns before the visibility code runs.
                isDownloadComplete = true;
                validateXAPKZipFiles();
                return;
            // Unlisted states show a paused, indeterminate bar with the dashboard visible.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }

        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        // Visibility is set only when it differs from the current value.
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }

        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
        // Only the failure states reach this branch, since they set neither the dashboard nor the
        // cellular message. Once isDownloadComplete is set, the error dialog is suppressed.
        if ((!showDashboard && !showCellMessage) && !isDownloadComplete) {
            rlDialog.setVisibility(View.GONE);
            showDialogError();
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {

        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
    }

    /**
     * Shown when no connection is found. Both buttons finish the splash, and the Wi-Fi button
     * opens the settings first.
     */
    private void showDialogCheckConnect() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this);
        // Setting Dialog Title
        alertDialog.setTitle("Connection");
        // Setting Dialog Message
        alertDialog.setMessage("The app need download data from google server. Please make internet connection!");
        // On pressing Wifi setting button
        alertDialog.setPositiveButton("Wifi setting", (dialog, which) -> {
            startActivity(new Intent(
                    Settings.ACTION_WIFI_SETTINGS));
            finish();
        });
        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", (dialog, which) -> finish());
        // Showing Alert Message
        Dialog alert = alertDialog.create();
        alert.show();
        alert.setCancelable(false);
    }

    /**
     * Error dialog that cannot be cancelled; its Ok closes the activity.
     */
    private void showDialogError() {

        AlertDialog.Builder mBuilder =
                new AlertDialog.Builder(SplashActivity.this);
        // Setting Dialog Title
        mBuilder.setTitle("Download data");
        // Setting Dialog Message
        mBuilder.setMessage("Download error! Please try again later");
        // On pressing Ok button
        mBuilder.setPositiveButton("Ok", (dialog, which) -> finish());

        // Showing Alert Message
        Dialog alert = mBuilder.create();
        alert.setCancelable(false);
        // Showing a dialog throws when the activity's window is already gone, for example when a
        // state callback arrives while the activity finishes; the screen is then closed directly.
        try {
            alert.show();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        mCancelValidation = true;
        super.onDestroy();
    }
}
