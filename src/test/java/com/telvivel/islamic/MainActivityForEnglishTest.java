/*
 * Runs the English flavour end to end under Robolectric with native graphics. The flag set before
 * each test makes the splash start MainActivityForEnglish, whose pager maps page n to position n -
 * 1. One test walks through launch, swipe, bookmark, save and reopen in that order, since each
 * step relies on the page the step before reached. The other test checks that back only opens the
 * exit popup.
 */
package com.telvivel.islamic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.telvivel.islamic.activity.MainActivityForEnglish;
import com.telvivel.islamic.custom.view.MyViewPager;
import com.telvivel.islamic.database.DatabaseManager;
import com.telvivel.islamic.utils.Define;
import com.telvivel.islamic.utils.SharePreferUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The English flavour: the splash opens MainActivityForEnglish, whose pages run left to right.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityForEnglishTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivityForEnglish reader;

    @Before
    public void englishBook() throws Exception {
        // Define's flags are static, so this choice would last for every later test in the JVM;
        // the @After method restores the Arabic flavour.
        Define.IS_SCROLL_LIKE_ARABIC = false;
        // false links the shared generated expansion file instead of copying it, since nothing
        // here alters the file.
        Book.install(app, false);
    }

    @After
    public void arabicBookAgain() {
        Define.IS_SCROLL_LIKE_ARABIC = true;
    }

    @Test
    public void readsLeftToRightFromTheAppStart() throws Exception {
        Intent intent = Book.startFromLauncher();
        assertEquals(MainActivityForEnglish.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivityForEnglish> controller = Robolectric.buildActivity(MainActivityForEnglish.class, intent).setup();
        reader = controller.get();
        MyViewPager pager = reader.findViewById(R.id.vpPages);
        Book.settle();
        assertEquals(0, pager.getCurrentItem());
        Book.assertShowsPage(pager, 1);

        // Dragging left from x 300 to 50 turns forward in this flavour, to position 1, which is
        // page 2.
        Book.swipe(pager, 300, 50);
        assertEquals(1, pager.getCurrentItem());
        Book.assertShowsPage(pager, 2);

        PopupWindow bookmark = Book.menu(reader, 3);
        ((EditText) bookmark.getContentView().findViewById(R.id.etNameBookmark)).setText("Two");
        bookmark.getContentView().findViewById(R.id.btYes).performClick();
        // The bookmark stores the 0-based pager position, 1, not the page number 2.
        assertEquals(1, DatabaseManager.getAllBookmarks(app).get(0).getIndex());
        // The permission is granted before the save entry is picked so that the copy happens at
        // once; the file is named with the 1-based page number, page_2.jpg.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Book.menu(reader, 4);
        assertArrayEquals(Book.pageBytes(2), Files.readAllBytes(new File(Define.STORAGE_PATH, "page_2.jpg").toPath()));

        controller.pause().stop();
        // Stopping stores the current position, and the reader reopened without an intent must
        // restore item 1 from it.
        assertEquals(1, SharePreferUtils.getInt(app, "key_current_page", -1));
        reader = Robolectric.buildActivity(MainActivityForEnglish.class).setup().get();
        assertEquals(1, ((MyViewPager) reader.findViewById(R.id.vpPages)).getCurrentItem());
    }

    @Test
    public void backOnlyShowsTheExitPopup() {
        reader = Robolectric.buildActivity(MainActivityForEnglish.class).setup().get();
        reader.onBackPressed();
        assertFalse(reader.isFinishing());
        PopupWindow exit = shadowOf(app).getLatestPopupWindow();
        assertTrue(exit.isShowing());
        // No hides the popup and keeps the reader; the second press is then answered through the
        // popup object taken after the first press.
        exit.getContentView().findViewById(R.id.btNoExit).performClick();
        assertFalse(exit.isShowing());
        assertFalse(reader.isFinishing());

        reader.onBackPressed();
        exit.getContentView().findViewById(R.id.btYesExit).performClick();
        assertTrue(reader.isFinishing());
    }
}
