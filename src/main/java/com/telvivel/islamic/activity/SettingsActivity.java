/*
 * Lets the user choose a screen orientation and a window brightness, and keeps both in shared
 * preferences. onCreate applies the saved orientation before inflating the layout, loads the saved
 * values into currentOrientation and currentBrightness, applies the brightness to the window, then
 * pushes both values into the widgets through updateSettings. A radio choice is saved at once.
 * Dragging the seek bar changes the window brightness live, and the value is saved only when the
 * drag ends. On back, the activity returns RESULT_OK with a boolean extra that is true when the
 * saved orientation differs from the one loaded at startup.
 */
package com.telvivel.islamic.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telvivel.islamic.R;
import com.telvivel.islamic.utils.SharePreferUtils;
import com.telvivel.islamic.utils.Utils;

import java.util.Locale;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    public static final int ORIENTATION_AUTO = 1;
    public static final int ORIENTATION_PORTRAIT = 2;
    public static final int ORIENTATION_LANDSCAPE = 3;
    private Toolbar mToolbar;
    private RadioGroup rgOrientation;
    private SeekBar sbBrightness;
    private TextView tvCurrentBrightness;

    /**
     * Both fields start at -1 and are overwritten in onCreate; currentOrientation is never updated
     * afterwards, so it keeps the startup value that onBackPressed compares against.
     */
    private int currentOrientation = -1;
    private float currentBrightness = -1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to ORIENTATION_AUTO when nothing is saved; a stored value outside 1–3 matches
        // no case and leaves the requested orientation unchanged.
        int orientation = SharePreferUtils.getInt(this, "setting_orientation", ORIENTATION_AUTO);
        switch (orientation) {
            case ORIENTATION_AUTO:
                // FULL_SENSOR lets the screen turn to all four orientations, including upside-down
                // portrait.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            case ORIENTATION_PORTRAIT:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case ORIENTATION_LANDSCAPE:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }

        // The orientation is requested before the layout is inflated, so the first layout already
        // uses it.
        this.setContentView(R.layout.setting_layout);
        mToolbar = findViewById(R.id.toolbar);
        TextView tvTitleToolbar = mToolbar.findViewById(R.id.tvTitleToolbar);
        rgOrientation = findViewById(R.id.rgOrientation);
        sbBrightness = findViewById(R.id.sbBrightness);
        tvCurrentBrightness = findViewById(R.id.tvCurrentBrightness);
        // SRC_IN keeps each drawable's shape (its alpha) and replaces its colour with the primary
        // colour, for both the track and the thumb.
        sbBrightness.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        sbBrightness.getThumb().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        sbBrightness.setOnSeekBarChangeListener(this);
        rgOrientation.setOnCheckedChangeListener(this);
        setupToolbar();
        tvTitleToolbar.setText(getString(R.string.menu_setting));

        currentOrientation = SharePreferUtils.getInt(this, "setting_orientation", ORIENTATION_AUTO);
        // When no brightness has been saved yet, the system brightness reported by Utils is used
        // as the starting value.
        currentBrightness = SharePreferUtils.getFloat(this, "setting_brightness", Utils.getSystemBrightness(this));
        // Applied before updateSettings, so the percentage label and the window brightness are
        // correct even though the seek bar update below skips adjustBrightness.
        adjustBrightness(currentBrightness);
        // The listeners are already attached here: check() fires onCheckedChanged, which writes
        // the same orientation back, and setProgress reports fromUser as false, so
        // onProgressChanged ignores it.
        updateSettings();
    }

    public void setupToolbar() {
        setSupportActionBar(mToolbar);
        // requireNonNull throws if no action bar was installed; the line before installs the
        // toolbar as the action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.icon_previous);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void adjustBrightness(float range) {
        // The label is the fraction times 100, truncated by the int cast: 0.457 shows "45%".
        tvCurrentBrightness.setText(String.format(Locale.getDefault(), "%d%s", (int) (range * 100), "%"));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // screenBrightness overrides the brightness for this window only, where 0 is darkest and 1
        // is full.
        layoutParams.screenBrightness = range;
        getWindow().setAttributes(layoutParams);
    }

    private void updateSettings() {
        // Maps the 0–1 fraction to seek bar steps: 0.45 becomes progress 45.
        sbBrightness.setProgress((int) (currentBrightness * 100));
        switch (currentOrientation) {
            case ORIENTATION_AUTO:
                rgOrientation.check(R.id.rbOrienAuto);
                break;
            case ORIENTATION_PORTRAIT:
                rgOrientation.check(R.id.rbOrienPortrait);
                break;
            case ORIENTATION_LANDSCAPE:
                rgOrientation.check(R.id.rbOrienLandscape);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any other id writes nothing, so the saved orientation stays as it was.
        if (checkedId == R.id.rbOrienAuto) {
            SharePreferUtils.setInt(this.getApplicationContext(), "setting_orientation", ORIENTATION_AUTO);
        } else if (checkedId == R.id.rbOrienPortrait) {
            SharePreferUtils.setInt(this.getApplicationContext(), "setting_orientation", ORIENTATION_PORTRAIT);
        } else if (checkedId == R.id.rbOrienLandscape) {
            SharePreferUtils.setInt(this.getApplicationContext(), "setting_orientation", ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Example: the activity starts with 1 (auto) and the user picks landscape, so 3 is saved
        // and the extra is true; if the user then picks auto again before leaving, the extra is
        // false.
        intent.putExtra("setting_orientation",
                (currentOrientation != SharePreferUtils.getInt(this, "setting_orientation", SettingsActivity.ORIENTATION_AUTO)));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user change brightness; programmatic setProgress calls are skipped.
        if (fromUser) {
            // Progress 72 becomes a brightness of 0.72.
            adjustBrightness(progress / 100f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saved only when the touch is released, so intermediate drag positions are never written;
        // progress 72 is stored as 0.72.
        SharePreferUtils.setFloat(this.getApplicationContext(), "setting_brightness", seekBar.getProgress() / 100f);
    }
}
