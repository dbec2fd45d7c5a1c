/*
 * Drives MainActivity, the right-to-left reader, through Robolectric with native graphics, so page
 * bitmaps and the image matrix are real. Each test links the shared expansion file, opens the
 * reader through open, and then acts through the menu by row position (0 go to page, 1 index, 2
 * bookmarks, 3 bookmark, 4 save, 5 share, 6 settings). Results from child screens are fed back
 * with receiveResult. Pager position and page number satisfy position = 554 - page, so the 0-based
 * value stored for page 2 is 553 - 552 = 1.
 */
package com.telvivel.islamic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.telvivel.islamic.activity.ListBookmarkActivity;
import com.telvivel.islamic.activity.ListIndexActivity;
import com.telvivel.islamic.activity.MainActivity;
import com.telvivel.islamic.activity.SettingsActivity;
import com.telvivel.islamic.custom.imageviewzoom.ImageViewTouch;
import com.telvivel.islamic.custom.view.MyViewPager;
import com.telvivel.islamic.database.DatabaseManager;
import com.telvivel.islamic.object.Bookmark;
import com.telvivel.islamic.utils.Define;
import com.telvivel.islamic.utils.SharePreferUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The Arabic flavour's reader: pages run right to left, so pager position 553 is page 1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so that a test can pause and stop the reader to make it store its
     * position.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity reader;
    private MyViewPager pager;

    @Before
    public void installBook() throws Exception {
        // A link is enough here; only the missing-page test needs its own copy, and it deletes
        // this link first.
        Book.install(app, false);
    }

    /**
     * A null intent opens the reader as a plain relaunch; without the settle, the checks on the
     * current item and the page matrix would run before the posted first scroll and fit.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        reader = controller.get();
        pager = reader.findViewById(R.id.vpPages);
        Book.settle();
    }

    /**
     * Takes the reader's latest startActivityForResult and checks its target class and request
     * code; the returned intent both builds the child screen and routes that screen's result back.
     */
    private ShadowActivity.IntentForResult nextForResult(Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    @Test
    public void readsRightToLeftAndReopensTheSavedPage() {
        open(null);
        assertEquals(553, pager.getCurrentItem());
        Book.assertShowsPage(pager, 1);

        // Dragging right from 50 to 300 moves to the previous pager item, which in this flavour is
        // the next page.
        Book.swipe(pager, 50, 300);
        assertEquals(552, pager.getCurrentItem());
        Book.assertShowsPage(pager, 2);

        // pause and stop store 553 - 552 = 1 under key_current_page, and the second open must
        // restore position 552 from it.
        controller.pause().stop();
        assertEquals(1, SharePreferUtils.getInt(app, "key_current_page", -1));
        open(null);
        assertEquals(552, pager.getCurrentItem());
    }

    /**
     * Maps the drawable's own bounds through the view's image matrix to find where the page lands
     * on screen; at fit, its height equals the view's height.
     */
    private static RectF drawn(ImageViewTouch page) {
        RectF rect = new RectF(0, 0, page.getDrawable().getIntrinsicWidth(), page.getDrawable().getIntrinsicHeight());
        page.getImageMatrix().mapRect(rect);
        return rect;
    }

    @Test
    public void zoomingPastTheThresholdStopsPagingAndFitTurnsItBackOn() {
        open(null);
        ImageViewTouch page = Book.shownPage(pager);
        assertEquals(page.getHeight(), drawn(page).height(), 0.5f);
        // At fit, a double tap zooms to DOUBLE_TAP_ZOOM, three times the fit, so the drawn height
        // is well over 1.1 times the view; the test then expects a swipe to leave the pager on 553
        // while the page is zoomed.
        Book.doubleTap(page);
        assertTrue(drawn(page).height() > page.getHeight() * 1.1f);
        Book.swipe(pager, 50, 300);
        assertEquals(553, pager.getCurrentItem());

        // Above 1.01, a double tap returns to zoom 1, so the page fits the height again and the
        // swipe turns to position 552.
        Book.doubleTap(page);
        assertEquals(page.getHeight(), drawn(page).height(), 0.5f);
        Book.swipe(pager, 50, 300);
        assertEquals(552, pager.getCurrentItem());
    }

    @Test
    public void aPinchZoomsThePageAndADragPansIt() {
        open(null);
        ImageViewTouch page = Book.shownPage(pager);
        // The pinch puts one finger down at x 110, then a second pointer (index 1) goes down and
        // ten moves follow; step k places the fingers at 110 - 10k and 210 + 10k, so their span
        // grows from 100 to 300, a factor of 3 before any clamp to maxZoom.
        long time = SystemClock.uptimeMillis();
        float y = page.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 110, y, 0));
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            page.dispatchTouchEvent(twoFingers(time, time + 10 + step * 20, action, 110 - step * 10, 210 + step * 10, y));
        }
        // Quick scale is off, so only this change in the two-finger span zooms, and the test needs
        // more than 1.5 times the fit.
        assertTrue(drawn(page).height() > page.getHeight() * 1.5f);
        Book.swipe(pager, 50, 300);
        assertEquals(553, pager.getCurrentItem());

        float top = drawn(page).top;
        // A new one-finger drag goes from y 300 up to 150; GestureDetector reports a positive
        // distanceY, onScroll translates by its negative, and because the zoom was centred
        // vertically the page overhangs the bottom, leaving keepInBounds room to raise the top.
        time = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 160, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 160, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 160, 150, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 160, 150, 0));
        assertTrue(drawn(page).top < top);
    }

    /**
     * Builds a two-pointer event with ids 0 and 1 at the given x positions and a shared y; the
     * trailing arguments set meta and button state to 0, both precisions to 1, and device id, edge
     * flags, source and flags to 0.
     */
    private static MotionEvent twoFingers(long down, long time, int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i].x = i == 0 ? x0 : x1;
            at[i].y = y;
            at[i].pressure = 1;
            at[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void goToPageMovesTheSeekBarAndOpensThePage() {
        open(null);
        // Row 0 opens the go-to-page popup labelled with the 1-based page. Two increases and one
        // decrease from page 1 reach page 2, and Go closes the popup and moves to 553 - 1 = 552.
        PopupWindow popup = Book.menu(reader, 0);
        TextView label = popup.getContentView().findViewById(R.id.tvCurrentPage);
        assertEquals("Page : 1", label.getText().toString());
        popup.getContentView().findViewById(R.id.btIncreasePage).performClick();
        popup.getContentView().findViewById(R.id.btIncreasePage).performClick();
        popup.getContentView().findViewById(R.id.btDownPage).performClick();
        assertEquals("Page : 2", label.getText().toString());
        popup.getContentView().findViewById(R.id.btGoPage).performClick();
        assertFalse(popup.isShowing());
        assertEquals(552, pager.getCurrentItem());

        // The popup reopens on the current page, page 2.
        popup = Book.menu(reader, 0);
        assertEquals("Page : 2", label.getText().toString());
        ((SeekBar) popup.getContentView().findViewById(R.id.sbPages)).setProgress(553);
        assertEquals("Page : 554", label.getText().toString());
        popup.getContentView().findViewById(R.id.btCancelGoPage).performClick();
        assertFalse(popup.isShowing());
        assertEquals(552, pager.getCurrentItem());
    }

    @Test
    public void indexFromTheAppStartOpensTheEntrysStartPage() throws Exception {
        // Launching through the splash hands the reader the intent it receives in real use, and
        // the 276 index rows rely on the entries the splash seeds.
        open(Book.startFromLauncher());
        Book.menu(reader, 1);
        ShadowActivity.IntentForResult next = nextForResult(ListIndexActivity.class, MainActivity.REQUEST_CODE_LIST_INDEX_ACTIVITY);
        ListIndexActivity index = Robolectric.buildActivity(ListIndexActivity.class, next.intent).setup().get();
        ListView list = index.findViewById(R.id.lvListIndex);
        assertEquals(276, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        assertTrue(index.isFinishing());
        // Row 1 returns 27 in the page extra; the reader turns it into position 553 - 27 = 526,
        // the same mapping it uses for a bookmark's 0-based index.
        assertEquals(27, shadowOf(index).getResultIntent().getIntExtra("page", -1));

        shadowOf(reader).receiveResult(next.intent, shadowOf(index).getResultCode(), shadowOf(index).getResultIntent());
        assertEquals(553 - 27, pager.getCurrentItem());
    }

    @Test
    public void bookmarksAreSetListedOpenedAndDeleted() {
        open(null);
        // Yes with an empty name only shows a toast and keeps the popup open; a named bookmark on
        // page 1 is stored with index 0, and bookmarking the same page again shows the Bookmarked
        // toast.
        PopupWindow popup = Book.menu(reader, 3);
        popup.getContentView().findViewById(R.id.btYes).performClick();
        assertEquals("Please enter bookmark name", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.etNameBookmark)).setText("Opening");
        popup.getContentView().findViewById(R.id.btYes).performClick();
        assertFalse(popup.isShowing());
        ArrayList<Bookmark> saved = DatabaseManager.getAllBookmarks(app);
        assertEquals(1, saved.size());
        assertEquals(0, saved.get(0).getIndex());
        Book.menu(reader, 3);
        assertEquals("Bookmarked", ShadowToast.getTextOfLatestToast());

        // Moving away to 500 first makes sure the later return to 553 comes from the chosen
        // bookmark and not from the start position.
        pager.setCurrentItem(500);
        Book.menu(reader, 2);
        ShadowActivity.IntentForResult next = nextForResult(ListBookmarkActivity.class, MainActivity.REQUEST_CODE_LIST_BOOKMARK_ACTIVITY);
        ListBookmarkActivity list = Robolectric.buildActivity(ListBookmarkActivity.class, next.intent).setup().get();
        // Settling lets the list lay out its rows, so that getChildAt(0) exists.
        Book.settle();
        ListView rows = list.findViewById(R.id.lvListBookmarks);
        TextView name = rows.getChildAt(0).findViewById(R.id.tvBookmarkItemName);
        assertEquals("Opening", name.getText().toString());
        name.performClick();
        assertTrue(list.isFinishing());
        shadowOf(reader).receiveResult(next.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(553, pager.getCurrentItem());

        // A second list screen is built from the same intent to reach the delete button; the
        // confirmation reuses the exit popup's layout, told apart only by its title, and Yes
        // empties both the adapter and the database.
        list = Robolectric.buildActivity(ListBookmarkActivity.class, next.intent).setup().get();
        Book.settle();
        rows = list.findViewById(R.id.lvListBookmarks);
        rows.getChildAt(0).findViewById(R.id.ibDeleteBookmark).performClick();
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        assertEquals(app.getString(R.string.title_delete_bookmark),
                ((TextView) confirm.getContentView().findViewById(R.id.tvTitleExit)).getText().toString());
        confirm.getContentView().findViewById(R.id.btYesExit).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(DatabaseManager.getAllBookmarks(app).isEmpty());
    }

    @Test
    public void settingsAreAppliedOnOpenAndOnReturn() {
        // Preferences written before open must be applied during creation: portrait orientation
        // and a window brightness of 0.3.
        SharePreferUtils.setInt(app, "setting_orientation", SettingsActivity.ORIENTATION_PORTRAIT);
        SharePreferUtils.setFloat(app, "setting_brightness", 0.3f);
        open(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        Book.menu(reader, 6);
        ShadowActivity.IntentForResult next = nextForResult(SettingsActivity.class, MainActivity.REQUEST_CODE_SETTINGS_ACTIVITY);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next.intent).setup().get();
        // In settings, landscape is chosen and progress 40 becomes brightness 0.4 when tracking
        // stops; back returns the result that makes the reader apply both again.
        settings.findViewById(R.id.rbOrienLandscape).performClick();
        SeekBar brightness = settings.findViewById(R.id.sbBrightness);
        brightness.setProgress(40);
        settings.onStopTrackingTouch(brightness);
        settings.onBackPressed();
        shadowOf(reader).receiveResult(next.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        // Other screens also read the orientation preference on creation: first the landscape
        // value the settings screen stored, then portrait once the preference is rewritten.
        ListIndexActivity index = Robolectric.buildActivity(ListIndexActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, index.getRequestedOrientation());
        SharePreferUtils.setInt(app, "setting_orientation", SettingsActivity.ORIENTATION_PORTRAIT);
        index = Robolectric.buildActivity(ListIndexActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, index.getRequestedOrientation());
    }

    @Test
    public void savePageCopiesThePageWithThePermission() throws Exception {
        open(null);
        // With the permission granted, the save copies the page at once; position 553 - 4 = 549 is
        // page 5, so the copy is page_5.jpg with the exact bytes of the expansion entry.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pager.setCurrentItem(553 - 4);
        Book.menu(reader, 4);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Book.pageBytes(5), Files.readAllBytes(new File(Define.STORAGE_PATH, "page_5.jpg").toPath()));
    }

    @Test
    public void savePageWithoutThePermissionAsksAndExplainsARefusal() throws Exception {
        open(null);
        // Without the permission, the save asks for it; a refusal shows the Permission dialog and
        // writes nothing, and a later grant result completes the save of page 1.
        Book.menu(reader, 4);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(reader).getLastRequestedPermission().requestedPermissions[0]);
        reader.onRequestPermissionsResult(MainActivity.REQUEST_WRITE_EXTERNAL_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(new File(Define.STORAGE_PATH, "page_1.jpg").exists());

        reader.onRequestPermissionsResult(MainActivity.REQUEST_WRITE_EXTERNAL_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(Book.pageBytes(1), Files.readAllBytes(new File(Define.STORAGE_PATH, "page_1.jpg").toPath()));
    }

    @Test
    public void sharePageOffersTheCopiedPageAsAJpeg() throws Exception {
        open(null);
        // Row 5 copies the current page to a fixed share file in the save folder and offers it
        // through a chooser wrapped around an image/jpeg ACTION_SEND with a file Uri.
        Book.menu(reader, 5);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        File shared = new File(Define.STORAGE_PATH, "qurbani_for_share.jpg");
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(Book.pageBytes(1), Files.readAllBytes(shared.toPath()));
    }

    @Test
    public void aPageMissingFromTheFileShowsAnErrorAndNoImage() throws Exception {
        // The link from setup is deleted because Files.copy refuses an existing target; an own
        // copy is needed so that the shared generated file stays intact.
        File book = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 40)));
        Files.delete(book.toPath());
        try (RandomAccessFile zip = new RandomAccessFile(Book.install(app, true), "rw")) {
            // The central directory, which names the entries, is in the file's last bytes.
            byte[] tail = new byte[64 * 1024];
            zip.seek(zip.length() - tail.length);
            zip.readFully(tail);
            // The last 001.jpg in the tail is taken as the directory's name for the first page;
            // overwriting its first byte with X leaves that page without its expected entry, so
            // the reader shows an error toast and no drawable.
            zip.seek(zip.length() - tail.length + new String(tail, StandardCharsets.ISO_8859_1).lastIndexOf("001.jpg"));
            zip.write('X');
        }
        open(null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error loading"));
        assertNull(Book.shownPage(pager).getDrawable());
    }

    @Test
    public void backAsksBeforeLeaving() {
        open(null);
        // Back goes through the OnBackPressedDispatcher and must only show the exit popup; No
        // hides the popup, and Yes on the second press finishes the reader.
        reader.getOnBackPressedDispatcher().onBackPressed();
        PopupWindow exit = shadowOf(app).getLatestPopupWindow();
        assertTrue(exit.isShowing());
        exit.getContentView().findViewById(R.id.btNoExit).performClick();
        assertFalse(exit.isShowing());
        assertFalse(reader.isFinishing());

        reader.getOnBackPressedDispatcher().onBackPressed();
        exit.getContentView().findViewById(R.id.btYesExit).performClick();
        assertTrue(reader.isFinishing());
    }
}
