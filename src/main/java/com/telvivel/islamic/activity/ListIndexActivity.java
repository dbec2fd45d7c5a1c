/*
 * Lists the table of contents and sends the chosen entry's starting page back to the activity that
 * started it. onCreate applies the saved orientation and brightness, loads every index entry from
 * DatabaseManager into listIndex, gives that same list to ListIndexAdapter and then registers the
 * activity itself as the row click listener. onItemClick maps the clicked position through
 * listIndex, turns the entry's start page into the reader's 0-based page and returns it in the
 * "page" extra with RESULT_OK. The toolbar back arrow just finishes, which leaves the default
 * canceled result.
 */
package com.telvivel.islamic.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telvivel.islamic.R;
import com.telvivel.islamic.custom.ListIndexAdapter;
import com.telvivel.islamic.database.DatabaseManager;
import com.telvivel.islamic.object.IndexItem;
import com.telvivel.islamic.utils.SharePreferUtils;
import com.telvivel.islamic.utils.Utils;

import java.util.ArrayList;
import java.util.Objects;

public class ListIndexActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    ListView lvIndex;
    ListIndexAdapter adapter;
    ArrayList<IndexItem> listIndex;
    private Toolbar mToolbar;
    private TextView tvTitleToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = SharePreferUtils.getInt(this, "setting_orientation", SettingsActivity.ORIENTATION_AUTO);
        // Values other than the three constants fall through every case, so no orientation is
        // requested.
        switch (orientation) {
            case SettingsActivity.ORIENTATION_AUTO:
                ListIndexActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            case SettingsActivity.ORIENTATION_PORTRAIT:
                ListIndexActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case SettingsActivity.ORIENTATION_LANDSCAPE:
                ListIndexActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }


        setContentView(R.layout.list_index_layout);
        // A brightness the user has saved takes priority, and the system brightness is used only
        // when none was stored.
        float savedBrightness = SharePreferUtils.getFloat(this, "setting_brightness", Utils.getSystemBrightness(this));
        adjustBrightness(savedBrightness);
        mToolbar = findViewById(R.id.toolbar);
        tvTitleToolbar = mToolbar.findViewById(R.id.tvTitleToolbar);
        lvIndex = findViewById(R.id.lvListIndex);
        // Has to precede the adapter construction, or the adapter would get a null list.
        getListIndex();
        adapter = new ListIndexAdapter(ListIndexActivity.this, R.layout.index_item, listIndex);
        lvIndex.setAdapter(adapter);
        // Without this registration, row taps would never reach onItemClick.
        lvIndex.setOnItemClickListener(this);
        setupToolbar();
        tvTitleToolbar.setText(getString(R.string.menu_index));

    }

    public void setupToolbar() {
        setSupportActionBar(mToolbar);
        // requireNonNull throws at once if the theme provides no action bar, and the unchecked
        // call on the next line relies on that check having passed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //setting the toolbar icon
        mToolbar.setNavigationIcon(R.drawable.icon_previous);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult call is made here, so the caller receives RESULT_CANCELED with no
                // data and must not read the page extra.
                finish();
            }
        });
    }


    /**
     * Only this window's brightness changes, and the other layout attributes are kept by editing
     * the current ones.
     */
    private void adjustBrightness(float level) {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = level;
        getWindow().setAttributes(layout);
    }

    private void getListIndex() {
        listIndex = DatabaseManager.getAllIndex(ListIndexActivity.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent returnIntent = new Intent();
        // pages are stored 1-based, the reader expects a 0-based page
        returnIntent.putExtra("page",listIndex.get(position).getStartPage()-1);
        setResult(RESULT_OK,returnIntent);
        finish();
    }
}
