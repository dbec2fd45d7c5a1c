package com.telvivel.islamic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.ExpansionFileGenerator;
import com.google.android.vending.expansion.downloader.Helpers;
import com.telvivel.islamic.activity.SplashActivity;
import com.telvivel.islamic.custom.imageviewzoom.ImageViewTouch;
import com.telvivel.islamic.utils.Define;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests and the start: the expansion file where the store would leave it,
 * and the main looper turning while background work finishes.
 */
public final class Book {
    private static final File GENERATED = new File("target", ExpansionFileGenerator.FILE_NAME).getAbsoluteFile();

    private Book() {
    }

    /**
     * Puts the generated expansion file where Helpers looks for it: a link to one generated copy,
     * or a copy of its own when the test will alter it. Also points the save folder at this
     * run's external storage.
     */
    public static synchronized File install(Context context, boolean ownCopy) throws IOException {
        if (GENERATED.length() != ExpansionFileGenerator.FILE_SIZE) {
            ExpansionFileGenerator.generate(GENERATED);
        }
        File target = new File(Helpers.generateSaveFileName(context,
                Helpers.getExpansionAPKFileName(context, true, 40)));
        target.getParentFile().mkdirs();
        if (ownCopy) {
            Files.copy(GENERATED.toPath(), target.toPath());
        } else {
            Files.createSymbolicLink(target.toPath(), GENERATED.toPath());
        }
        Define.STORAGE_PATH = Environment.getExternalStorageDirectory() + "/AlMuqurraboon";
        return target;
    }

    /**
     * A page's bytes as the installed expansion file holds them.
     */
    public static byte[] pageBytes(int number) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        String path = Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 40));
        return new ZipResourceFile(path).getInputStream(ExpansionFileGenerator.pageEntryName(number)).readAllBytes();
    }

    /**
     * Lets the splash finish its check and its 500 ms wait, until it opens the next screen.
     */
    public static void waitForNextScreen(Activity splash) throws InterruptedException {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });
    }

    /**
     * Starts the app from the manifest's launcher activity with the expansion file in place, lets
     * the splash finish, and returns the intent that it starts the reader with.
     */
    public static Intent startFromLauncher() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitForNextScreen(splash);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Runs what the screen has posted: the pages' fitting and first scroll, layout.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Opens the reader's menu and picks the entry at the position; returns the popup that opens.
     */
    public static PopupWindow menu(Activity reader, int position) {
        ShadowApplication app = shadowOf(reader.getApplication());
        reader.findViewById(R.id.ivMenu).performClick();
        ((ListView) app.getLatestPopupWindow().getContentView()).performItemClick(null, position, 0);
        return app.getLatestPopupWindow();
    }

    /**
     * The page view on screen.
     */
    public static ImageViewTouch shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child.findViewById(R.id.ivtPage);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /**
     * Checks that the page on screen shows the given page's placeholder colour.
     */
    public static void assertShowsPage(ViewPager pager, int number) {
        ImageViewTouch page = shownPage(pager);
        Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
        int shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int expected = ExpansionFileGenerator.pageColor(number);
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue("page " + number, Math.abs((shown >> shift & 0xff) - (expected >> shift & 0xff)) <= 8);
        }
    }

    /**
     * A finger drag across the view from one x to another, then the pager settles.
     */
    public static void swipe(View view, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, toX, y, 0));
        // The host draws a frame every 16 ms, and each draw moves the pager's scroll on.
        View root = view.getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(screen));
        }
    }

    /**
     * Two taps at the view's centre, close enough in time to make a double tap.
     */
    public static void doubleTap(View view) {
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        long[] times = {0, 50, 150, 200};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + times[i], actions[i], x, y, 0));
        }
        settle();
    }

    /**
     * Turns the main looper until done holds, for up to 60 seconds.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
