/*
 * Shows a book of 554 page images in a swipeable pager, with a popup menu to jump to a page,
 * bookmark it, save or share its image, and open the index, bookmark-list and settings screens.
 * The page image names are built once, handed to the pager adapter, and also used to look up
 * entries in the app's main expansion zip when a page is saved or shared. The zero-based
 * currentIndex is the shared state that every menu action reads. The page-change listener keeps it
 * up to date, onStop stores it in preferences, and onCreate restores it. Orientation and
 * brightness come from preferences at startup and are applied again when the settings screen
 * returns OK. The back key opens an exit confirmation instead of closing at once.
 */
package com.telvivel.islamic.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.telvivel.islamic.R;
import com.telvivel.islamic.custom.CustomPagerAdapter;
import com.telvivel.islamic.custom.ListMenuItemAdapter;
import com.telvivel.islamic.custom.imageviewzoom.utils.MyOnZoomListener;
import com.telvivel.islamic.custom.view.MyViewPager;
import com.telvivel.islamic.database.DatabaseManager;
import com.telvivel.islamic.object.Bookmark;
import com.telvivel.islamic.object.MyMenuItem;
import com.telvivel.islamic.utils.Define;
import com.telvivel.islamic.utils.SharePreferUtils;
import com.telvivel.islamic.utils.Utils;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Serves as the click listener for the toolbar menu icon and every popup button, and as the change
 * listener for the go-to-page seek bar, so all of those callbacks arrive at onClick or
 * onProgressChanged here.
 */
public class MainActivityForEnglish extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Request codes for the three child screens. onActivityResult branches on them to decide which
     * result extra to read.
     */
    public static final int REQUEST_CODE_LIST_BOOKMARK_ACTIVITY = 100;
    public static final int REQUEST_CODE_SETTINGS_ACTIVITY = 101;
    public static final int REQUEST_CODE_LIST_INDEX_ACTIVITY = 102;

    private Toolbar mToolbar;
    private TextView tvTitleToolbar;
    private ImageView ivMenu;

    private PopupWindow popupMenu;
    private ArrayList<MyMenuItem> listMenus;
    private ListView lvPopupMenu;
    private ListMenuItemAdapter listMenuAdapter;

    /**
     * Go-to-page popup. The seek bar progress is a zero-based page index, and the label and the
     * plus and minus buttons all work on that progress.
     */
    private PopupWindow popupGoPage;
    private SeekBar sbPages;
    private Button btIncreasePage;
    private Button btDownPage;
    private Button btCancelGoPage;
    private TextView tvCurrentGoPage;

    private PopupWindow popupBookmark;
    private Button btYesBookmark;
    private Button btNoBookmark;
    private EditText etBookmarkName;

    private PopupWindow popupExit;
    private Button btYesExit;
    private Button btNoExit;

    private CustomPagerAdapter pagerAdapter;
    private MyViewPager vpPages;

    /**
     * Zip entry names of the page images in reading order, so position i holds the image for page
     * i + 1. It must be filled before the adapter is built and before any save or share.
     */
    private ArrayList<String> listUrls;

    /**
     * Zero-based index of the page on screen. It is used for bookmarks, saving and sharing, and is
     * persisted under "key_current_page".
     */
    private int currentIndex = 0;
    /**
     * Multiplier on the base zoom above which portrait paging is switched off. onCreate replaces
     * it from the screen width, and the zoom listener reads it at each zoom event.
     */
    private float xFactor = 1.1f;
    private ViewPager.OnPageChangeListener onPagerChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Fires for both swipes and programmatic setCurrentItem calls, so jumps from
            // go-to-page, bookmarks, the index and the restored page all keep currentIndex in
            // step.
            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Only widthPixels is read, to choose xFactor.
     */
    DisplayMetrics metrics;
    /**
     * Passed to the pager adapter, which reports each zoom change with the current and base zoom.
     * Paging is then switched on or off depending on orientation.
     */
    private final MyOnZoomListener myOnZoomListener = new MyOnZoomListener() {
        @Override
        public void onZoom(float curZoom, float baseZoom) {
            // Read on every zoom event, so the threshold follows whatever orientation is in effect
            // at that moment. Any other orientation value leaves paging unchanged.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Paging is turned off once the page is zoomed past the threshold, so swipes pan
                // the image instead of flipping pages. With baseZoom 1 and xFactor 1.1, paging
                // stops above zoom 1.1. Landscape uses a fixed 3.5 instead.
                if (curZoom > baseZoom * xFactor) {
                    vpPages.setPagingEnabled(false);
                } else {
                    vpPages.setPagingEnabled(true);
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (curZoom > baseZoom * 3.5f) {
                    vpPages.setPagingEnabled(false);
                } else {
                    vpPages.setPagingEnabled(true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1 = auto, 2 = portrait, 3 = landscape
        int orientation = SharePreferUtils.getInt(this, "setting_orientation", SettingsActivity.ORIENTATION_AUTO);
        // A stored value that matches no case leaves the orientation the activity was declared
        // with.
        switch (orientation) {
            case SettingsActivity.ORIENTATION_PORTRAIT:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case SettingsActivity.ORIENTATION_LANDSCAPE:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case SettingsActivity.ORIENTATION_AUTO:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
        }

        this.setContentView(R.layout.activity_main);

        // Falls back to the current system brightness when the user never saved one, so the screen
        // looks unchanged by default.
        float brightness = SharePreferUtils.getFloat(this, "setting_brightness", Utils.getSystemBrightness(this));
        adjustBrightness(brightness);

        mToolbar = findViewById(R.id.toolbar);
        tvTitleToolbar = mToolbar.findViewById(R.id.tvTitleToolbar);
        ivMenu = mToolbar.findViewById(R.id.ivMenu);
        vpPages = findViewById(R.id.vpPages);
        vpPages.setPagingEnabled(true);
        setSupportActionBar(mToolbar);

        ivMenu.setOnClickListener(this);

        // Must run before the adapter is created, because the adapter receives listUrls.
        generateListPages();
        pagerAdapter = new CustomPagerAdapter(this, listUrls, myOnZoomListener);
        vpPages.setAdapter(pagerAdapter);

        // All four popups are built here, before any input arrives, because the click and menu
        // handlers show and dismiss them directly.
        initPopupGoPage();
        initPopupMenu();
        initPopupBookmark();
        initPopupExit();

        tvTitleToolbar.setText(getString(R.string.app_name));

        metrics = getResources().getDisplayMetrics();

        // widthPixels reflects the orientation at startup. For example, a device reporting 1600
        // pixels gets 1.4, so portrait paging stops only above 1.4 times the base zoom.
        if (metrics.widthPixels > 1500) {
            xFactor = 1.4f;
        } else {
            xFactor = 1.1f;
        }

        // Registered before the saved page is restored, so the onPageSelected fired by that jump
        // sets currentIndex. If the saved page is 0, no callback fires, but currentIndex already
        // starts at 0.
        vpPages.addOnPageChangeListener(onPagerChange);
        vpPages.setCurrentItem(SharePreferUtils.getInt(this, "key_current_page", 0));
    }

    /**
     * A value from 0 to 1 overrides the window brightness, while a negative value lets the window
     * follow the system setting.
     */
    private void adjustBrightness(float level) {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = level;
        getWindow().setAttributes(layout);
    }

    private void generateListPages() {
        listUrls = new ArrayList<>();
        // Builds 554 names, zero-padded to three digits. For example, i = 7 gives "007.jpg", i =
        // 42 gives "042.jpg" and i = 123 gives "123.jpg".
        for (int i = 1; i <= 554; i++) {
            String currentUrl = null;
            if (i >= 1 && i < 10) {
                currentUrl = "00" + i + ".jpg";
            } else if (i >= 10 && i < 100) {
                currentUrl = "0" + i + ".jpg";
            } else if (i >= 100 && i < 1000) {
                currentUrl = i + ".jpg";
            } else if (i >= 1000 && i < 10000) {
                currentUrl = i + ".jpg";
            }

            listUrls.add(currentUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only through the Yes button of the exit popup.
        showPopupExit(ivMenu);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The ivMenu icon and each popup button registered with this
        // listener land here.
        int id = v.getId();

        if (id == R.id.ivMenu) {
            showMenu(v);
        } else if (id == R.id.btGoPage) {
            goPage();
        } else if (id == R.id.btCancelGoPage) {
            cancelGoPage();
        } else if (id == R.id.btYes) {
            yesBookmark();
        } else if (id == R.id.btNo) {
            noBookmark();
        } else if (id == R.id.btYesExit) {
            yesExit();
        } else if (id == R.id.btNoExit) {
            noExit();
        } else if (id == R.id.btIncreasePage) {
            increasePage();
        } else if (id == R.id.btDownPage) {
            downPage();
        }
    }

    private void cancelGoPage() {
        popupGoPage.dismiss();
    }

    private void increasePage() {
        // SeekBar clamps the value to 0..max, so pressing plus on the last page or minus on the
        // first does nothing. A real change calls onProgressChanged, which refreshes the label.
        sbPages.setProgress(sbPages.getProgress() + 1);
    }

    private void downPage() {
        sbPages.setProgress(sbPages.getProgress() - 1);
    }

    private void yesExit() {
        popupExit.dismiss();
        finish();
    }

    private void noExit() {
        popupExit.dismiss();
    }

    private void yesBookmark() {
        // An empty name shows a toast and leaves the popup open so the user can type one.
        String name = etBookmarkName.getText().toString();

        if (name != null && name.length() > 0) {
            // Stores the zero-based index, which the bookmark list later returns as the "index"
            // extra for setCurrentItem.
            DatabaseManager.insertBookmark(this, new Bookmark(currentIndex, name));
            popupBookmark.dismiss();
        } else {
            Toast.makeText(this, "Please enter bookmark name", Toast.LENGTH_SHORT).show();
        }
    }

    private void noBookmark() {
        popupBookmark.dismiss();
    }

    private void addBookmark() {
        // If the page already has a bookmark, only a toast is shown and no second bookmark is
        // created.
        if (DatabaseManager.isBookmarkExist(getApplicationContext(), currentIndex)) {
            Toast.makeText(this, "Bookmarked", Toast.LENGTH_SHORT).show();
        } else {
            showPopupBookmark(ivMenu);
        }
    }

    private void savePage() {
        // When permission is missing, this call only asks for it and returns false. The same copy
        // then runs from onRequestPermissionsResult once the user grants it.
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_EXTERNAL_CODE)) {
            createFolder();
            // The saved name is one-based: currentIndex 0 is written as "page_1.jpg". The toast
            // flag is true, so a successful copy shows "Saved".
            copyFile(listUrls.get(currentIndex),
                    Define.STORAGE_PATH + "/",
                    "page_" + (currentIndex + 1) + ".jpg",
                    true);
        }
    }

    private void sharePage() {
        shareImage();
    }

    private void showMenu(View v) {
        // The popup menu is focusable, so it takes input until an item is picked or the user
        // touches outside it.
        popupMenu.showAtLocation(v, Gravity.RIGHT, 0, 0);
    }

    private void showIndex() {
        Intent intent = new Intent(this, ListIndexActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LIST_INDEX_ACTIVITY);
    }

    private void showListBookmark() {
        Intent intent = new Intent(this, ListBookmarkActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LIST_BOOKMARK_ACTIVITY);
    }

    private void showSetting() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SETTINGS_ACTIVITY);
    }

    private void showGoPage(View v) {
        // Seeds the seek bar with the page on screen. The label is set explicitly because
        // setProgress calls no listener when the value is unchanged. For example, index 9 shows
        // "Page : 10".
        sbPages.setProgress(currentIndex);
        tvCurrentGoPage.setText("Page : " + (sbPages.getProgress() + 1));
        popupGoPage.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
    }

    private void showPopupBookmark(View v) {
        etBookmarkName.setText("");
        // The name field is cleared so an earlier entry does not carry over into a new bookmark.
        popupBookmark.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
    }

    private void showPopupExit(View v) {
        popupExit.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
    }

    private void goPage() {
        // Get current page
        int page = 0;
        try {
            // Get current page
            page = sbPages.getProgress() + 1;
        } catch (Exception ex) {
            Toast.makeText(this, "Page incorrect!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Check valid page
        if (page >= 1 && page <= listUrls.size()) {
            popupGoPage.dismiss();
            // Converts the one-based page back to a pager position and scrolls there with
            // animation. onPageSelected then updates currentIndex.
            vpPages.setCurrentItem(page - 1, true);
        } else {
            Toast.makeText(this, "Page incorrect!", Toast.LENGTH_SHORT).show();
        }
    }

    public void initPopupMenu() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_popup_menu, null);
        // The final true makes the popup focusable. Together with the background drawable and
        // outside-touchable flag, a tap outside dismisses it.
        popupMenu = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupMenu.setBackgroundDrawable(new BitmapDrawable());
        popupMenu.setOutsideTouchable(true);

        popupMenu.setAnimationStyle(R.style.AnimationPopupHome);

        listMenus = new ArrayList<>();

        // The order of these entries defines the positions that the item click handler below
        // switches on.
        listMenus.add(new MyMenuItem(getString(R.string.menu_go_page), R.drawable.ic_go_to));

        if (Define.HAS_INDEXES) {
            listMenus.add(new MyMenuItem(getString(R.string.menu_index), R.drawable.ic_index));
        }

        listMenus.add(new MyMenuItem(getString(R.string.menu_list_bookmark), R.drawable.ic_bookmarks));
        listMenus.add(new MyMenuItem(getString(R.string.menu_set_bookmark), R.drawable.ic_set_bookmarks));
        listMenus.add(new MyMenuItem(getString(R.string.menu_save_page), R.drawable.ic_save_pages));
        listMenus.add(new MyMenuItem(getString(R.string.menu_share_page), R.drawable.ic_share_page));
        listMenus.add(new MyMenuItem(getString(R.string.menu_setting), R.drawable.ic_settings));

        listMenuAdapter = new ListMenuItemAdapter(this, R.layout.menu_item_layout, listMenus);

        lvPopupMenu = popupView.findViewById(R.id.lvPopupMenu);
        lvPopupMenu.setAdapter(listMenuAdapter);
        lvPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is dismissed first, so the go-to-page and bookmark popups open on their
                // own.
                popupMenu.dismiss();
                // With indexes enabled there are seven entries and Index sits at position 1, which
                // shifts every later action down by one compared with the six-entry branch.
                if (Define.HAS_INDEXES) {
                    switch (position) {
                        case 0:
                            showGoPage(ivMenu);
                            break;
                        case 1:
                            showIndex();
                            break;
                        case 2:
                            showListBookmark();
                            break;
                        case 3:
                            addBookmark();
                            break;
                        case 4:
                            savePage();
                            break;
                        case 5:
                            sharePage();
                            break;
                        case 6:
                            showSetting();
                            break;
                        default:
                            break;
                    }
                } else {
                    if (position == 0) {
                        showGoPage(ivMenu);
                    } else if (position == 1) {
                        showListBookmark();
                    } else if (position == 2) {
                        addBookmark();
                    } else if (position == 3) {
                        savePage();
                    } else if (position == 4) {
                        sharePage();
                    } else if (position == 5) {
                        showSetting();
                    }
                }
            }
        });
    }

    public void initPopupGoPage() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_go_page, null);
        popupGoPage = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.height_popup), true);
        popupGoPage.setBackgroundDrawable(new BitmapDrawable());
        popupGoPage.setOutsideTouchable(true);
        popupGoPage.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupGoPage.setAnimationStyle(R.style.AnimationPopupHome);

        sbPages = popupView.findViewById(R.id.sbPages);
        // A maximum of 553 gives progress 0..553, which is 554 positions, one per entry of
        // listUrls.
        sbPages.setMax(553);
        sbPages.setOnSeekBarChangeListener(this);

        Button btGo = popupView.findViewById(R.id.btGoPage);
        btGo.setOnClickListener(this);
        btIncreasePage = popupView.findViewById(R.id.btIncreasePage);
        btIncreasePage.setOnClickListener(this);
        btDownPage = popupView.findViewById(R.id.btDownPage);
        btDownPage.setOnClickListener(this);
        // Clearing the transformation method shows the button text as written instead of the
        // theme's all-caps style.
        btGo.setTransformationMethod(null);

        btCancelGoPage = popupView.findViewById(R.id.btCancelGoPage);
        btCancelGoPage.setOnClickListener(this);
        btCancelGoPage.setTransformationMethod(null);

        tvCurrentGoPage = popupView.findViewById(R.id.tvCurrentPage);
    }

    public void initPopupBookmark() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_popup_bookmark, null);
        popupBookmark = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.height_popup), true);
        popupBookmark.setBackgroundDrawable(new BitmapDrawable());
        popupBookmark.setOutsideTouchable(true);

        popupBookmark.setAnimationStyle(R.style.AnimationPopupHome);

        // Resizes the popup when the soft keyboard opens for the bookmark name field.
        popupBookmark.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        etBookmarkName = popupView.findViewById(R.id.etNameBookmark);

        btYesBookmark = popupView.findViewById(R.id.btYes);
        btYesBookmark.setOnClickListener(this);

        btNoBookmark = popupView.findViewById(R.id.btNo);
        btNoBookmark.setOnClickListener(this);

        btYesBookmark.setTransformationMethod(null);
        btNoBookmark.setTransformationMethod(null);
    }

    /**
     * Exit confirmation shown by the back key. Only its Yes button finishes the activity.
     */
    public void initPopupExit() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_popup_exit, null);
        popupExit = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.height_popup), true);
        popupExit.setBackgroundDrawable(new BitmapDrawable());
        popupExit.setOutsideTouchable(true);

        popupExit.setAnimationStyle(R.style.AnimationPopupHome);

        btYesExit = popupView.findViewById(R.id.btYesExit);
        btYesExit.setOnClickListener(this);

        btNoExit = popupView.findViewById(R.id.btNoExit);
        btNoExit.setOnClickListener(this);

        btYesExit.setTransformationMethod(null);
        btNoExit.setTransformationMethod(null);
    }

    /**
     * Links the storage permission request to its branch in onRequestPermissionsResult.
     */
    public static final int REQUEST_WRITE_EXTERNAL_CODE = 1;

    /**
     * Returns true only when the permission is already held. Otherwise it starts the system
     * request and returns false, and the answer arrives later in onRequestPermissionsResult with
     * the same request code.
     */
    private boolean isPermissionGranted(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(MainActivityForEnglish.this,
                    new String[]{permission},
                    requestCode);
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Repeats the savePage copy for whatever page is current when the answer
                    // arrives. That may differ from the page shown when saving was first
                    // requested, if the user swiped in between.
                    createFolder();
                    copyFile(listUrls.get(currentIndex),
                            Define.STORAGE_PATH + "/",
                            "page_" + (currentIndex + 1) + ".jpg",
                            true);

                } else {
                    // Permission denied: explain why it is needed
                    try {
                        showDialogFeedback();
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "If you don't grant permission, The App will not ready to save image!", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
        }
    }

    /**
     * Explains why saving needs storage access. The OK listener is empty, so pressing OK only
     * closes the dialog.
     */
    private void showDialogFeedback() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Permission")
                .setMessage("If you don't grant permission, The App will not ready to save image!")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
        // The dialog cannot be closed with back or an outside tap, so the user must press OK.
        dialog.setCancelable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SETTINGS_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // Settings returns a boolean extra that is true only when the orientation changed.
                // Only then is the stored value read and applied again.
                if (data.getBooleanExtra("setting_orientation", false)) {
                    int orientation = SharePreferUtils.getInt(this, "setting_orientation", SettingsActivity.ORIENTATION_AUTO);
                    switch (orientation) {
                        case SettingsActivity.ORIENTATION_PORTRAIT:
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                        case SettingsActivity.ORIENTATION_LANDSCAPE:
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        case SettingsActivity.ORIENTATION_AUTO:
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            break;
                    }
                }

                // The current window brightness is the fallback, so nothing changes if no
                // brightness was stored.
                float brightness = SharePreferUtils.getFloat(this, "setting_brightness", getWindow().getAttributes().screenBrightness);
                adjustBrightness(brightness);
            }
        } else if (requestCode == REQUEST_CODE_LIST_BOOKMARK_ACTIVITY) {
            DatabaseManager.isBookmarkExist(getApplicationContext(), currentIndex);
            if (resultCode == RESULT_OK) {
                // The bookmark list returns a zero-based pager position, which is used directly
                // with animated scrolling.
                int index = data.getIntExtra("index", 0);
                vpPages.setCurrentItem(index, true);
            }
        } else if (requestCode == REQUEST_CODE_LIST_INDEX_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // The index screen's "page" extra is passed to setCurrentItem unchanged, so it is
                // treated as a zero-based position.
                int page = data.getIntExtra("page", 0);
                vpPages.setCurrentItem(page, true);
            }
        }

    }

    private void createFolder() {
        // Creates one folder directly under the external storage root. mkdir creates only that
        // level, and its result is not checked.
        File rootFolder = new File(Environment.getExternalStorageDirectory(), "AlMuqurraboon");
        if (!rootFolder.exists()) {
            rootFolder.mkdir();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is zero-based, so the label adds one. For example, progress 0 shows "Page : 1".
        tvCurrentGoPage.setText("Page : " + (progress + 1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Copies one entry from the expansion zip to outputPath + outputFile and creates the directory
     * first if needed. It returns true on success. Any exception shows "Error" and returns false,
     * and showToasterMessage decides only whether success shows "Saved".
     */
    private boolean copyFile(String inputFile, String outputPath, String outputFile, boolean showToasterMessage) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = new File(outputPath);

            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Pages are read from the main expansion file
            String mainFilePath = Helpers.generateSaveFileName(this, Helpers.getExpansionAPKFileName(this, true, 40));
            // Opens the zip at the path the downloader helpers derive for the main expansion file.
            // inputFile is then looked up as an entry name inside it, such as "042.jpg".
            ZipResourceFile expansionFile = new ZipResourceFile(mainFilePath);

            in = expansionFile.getInputStream(inputFile);
            // outputPath is joined to outputFile by plain string concatenation, so callers pass it
            // with a trailing "/".
            out = new FileOutputStream(outputPath + outputFile);

            // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the entry.
            // Only the bytes actually read are written.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file (You have now copied the file)
            out.flush();
            out.close();
            if (showToasterMessage) {
                Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
            }
            return true;
        } catch (FileNotFoundException e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        } finally {
            // Closes what a failed copy left open; closing again after success does nothing.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    public void shareImage() {
        try {
            // The share copy always uses the same file name and is overwritten on each share. No
            // "Saved" toast is shown for it. A failed copy has shown "Error", and the previous
            // copy is not shared.
            if (!copyFile(listUrls.get(currentIndex), Define.STORAGE_PATH + "/", "qurbani_for_share.jpg", false)) {
                return;
            }

            // Points at the same path copyFile just wrote, Define.STORAGE_PATH plus the fixed
            // share name.
            Uri uri = Uri.fromFile(new File(Define.STORAGE_PATH, "qurbani_for_share.jpg"));

            if (uri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Lets the receiving app read the attached image through the URI given in
                // EXTRA_STREAM.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/jpeg");

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // A chooser is always shown, so the user picks the target app each time.
                startActivity(Intent.createChooser(shareIntent, "Choose an app"));
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try{
            // Saves the page whenever the activity leaves the screen, and onCreate restores it
            // with setCurrentItem. Any failure while saving is ignored and the previous saved page
            // stays.
            SharePreferUtils.setInt(this, "key_current_page", currentIndex);
        } catch (Exception ex){
        }

    }
}
