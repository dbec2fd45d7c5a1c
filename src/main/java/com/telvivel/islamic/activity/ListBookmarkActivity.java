/*
 * Shows the stored bookmarks in a list and returns the one the user picks to the activity that
 * started it. onCreate applies the saved orientation and brightness settings, inflates the layout,
 * loads all bookmarks from DatabaseManager into listBookmark and hands that same list to
 * ListBookmarksAdapter. A pick reaches onItemClick with a list position, which is mapped back
 * through listBookmark to the bookmark's index and returned with RESULT_OK, while the toolbar's
 * back arrow returns RESULT_CANCELED instead. listBookmark must be loaded before the adapter is
 * built, because the adapter rows and onItemClick positions both depend on that one list.
 */
package com.telvivel.islamic.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telvivel.islamic.R;
import com.telvivel.islamic.custom.ListBookmarksAdapter;
import com.telvivel.islamic.database.DatabaseManager;
import com.telvivel.islamic.object.Bookmark;
import com.telvivel.islamic.utils.SharePreferUtils;
import com.telvivel.islamic.utils.Utils;

import java.util.ArrayList;

public class ListBookmarkActivity extends AppCompatActivity {
    ListView lvBookmarks;
    ListBookmarksAdapter adapter;
    ArrayList<Bookmark> listBookmark;
    private Toolbar mToolbar;
    private TextView tvTitleToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1 = follow sensor, 2 = portrait, 3 = landscape
        int orientation = SharePreferUtils.getInt(this, "setting_orientation", SettingsActivity.ORIENTATION_AUTO);
        // A stored value other than the three constants matches no case, so no orientation is
        // requested and the activity keeps the one the system gives it.
        switch (orientation) {
            case SettingsActivity.ORIENTATION_AUTO:
                ListBookmarkActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            case SettingsActivity.ORIENTATION_PORTRAIT:
                ListBookmarkActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case SettingsActivity.ORIENTATION_LANDSCAPE:
                ListBookmarkActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }


        setContentView(R.layout.list_bookmarks_layout);
        // The saved brightness wins, and the current system brightness is only the fallback when
        // the user never stored one.
        float savedBrightness = SharePreferUtils.getFloat(this, "setting_brightness", Utils.getSystemBrightness(this));
        adjustBrightness(savedBrightness);
        mToolbar = findViewById(R.id.toolbar);
        tvTitleToolbar = mToolbar.findViewById(R.id.tvTitleToolbar);
        lvBookmarks = findViewById(R.id.lvListBookmarks);
        // Must run before the adapter is created, otherwise the adapter would be handed a null
        // list.
        getListBookmark();
        adapter = new ListBookmarksAdapter(ListBookmarkActivity.this, R.layout.bookmark_item, listBookmark);
        lvBookmarks.setAdapter(adapter);

        setupToolbar();
        tvTitleToolbar.setText(getString(R.string.menu_list_bookmark));
    }

    public void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //setting the toolbar icon
        mToolbar.setNavigationIcon(R.drawable.icon_previous);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Reports a cancel with an empty intent so the caller can tell that no bookmark
                // was chosen.
                setResult(RESULT_CANCELED, returnIntent);
                finish();


            }
        });
    }

    /**
     * Changes brightness for this activity's window only, leaving the system setting alone; the
     * attributes are read first so that their other fields are kept when they are written back.
     */
    private void adjustBrightness(float level) {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = level;
        getWindow().setAttributes(layout);
    }

    private void getListBookmark() {
        listBookmark = DatabaseManager.getAllBookmarks(ListBookmarkActivity.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The position indexes listBookmark, which lines up with the rows because the adapter was
     * built on the same list; for example, position 2 returns the index of the third bookmark.
     */
    public void onItemClick(int position) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("index",listBookmark.get(position).getIndex());
        setResult(RESULT_OK,returnIntent);
        finish();
    }
}
