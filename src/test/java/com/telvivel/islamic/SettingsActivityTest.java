/*
 * Tests the settings screen under Robolectric. An orientation choice is stored when clicked and
 * reported through the result set on back. The brightness bar starts from the system value,
 * changes the window at once and is stored when the touch ends. RecordingSettings captures the
 * result at the first finish, which is what a caller receives.
 */
package com.telvivel.islamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvivel.islamic.activity.SettingsActivity;
import com.telvivel.islamic.utils.SharePreferUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Notes, when the screen first finishes, whether it had finished already and what result it
     * had set by then: what the caller receives on a device.
     */
    public static class RecordingSettings extends SettingsActivity {
        boolean finishedEarly;
        /**
         * -2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so it means nothing has been
         * recorded yet, and only the first finish is noted.
         */
        int resultAtFinish = -2;

        @Override
        public void finish() {
            if (resultAtFinish == -2) {
                finishedEarly = isFinishing();
                resultAtFinish = shadowOf(this).getResultCode();
            }
            super.finish();
        }
    }

    @Test
    public void backSetsTheResultBeforeFinishingAndFlagsAChangedOrientation() {
        RecordingSettings settings = Robolectric.buildActivity(RecordingSettings.class).setup().get();
        assertTrue(((RadioButton) settings.findViewById(R.id.rbOrienAuto)).isChecked());
        settings.findViewById(R.id.rbOrienPortrait).performClick();
        assertEquals(SettingsActivity.ORIENTATION_PORTRAIT, SharePreferUtils.getInt(app, "setting_orientation", -1));

        settings.onBackPressed();
        // resultAtFinish holds what had been set when finish was first called; a result set later
        // would not reach the caller.
        assertFalse(settings.finishedEarly);
        assertEquals(Activity.RESULT_OK, settings.resultAtFinish);
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("setting_orientation", false));

        // A new screen reads the stored portrait choice. Leaving it untouched must report false,
        // and the default of true makes a missing extra fail too.
        settings = Robolectric.buildActivity(RecordingSettings.class).setup().get();
        assertTrue(((RadioButton) settings.findViewById(R.id.rbOrienPortrait)).isChecked());
        settings.onBackPressed();
        assertFalse(shadowOf(settings).getResultIntent().getBooleanExtra("setting_orientation", true));
    }

    @Test
    public void brightnessStartsFromTheSystemsAndIsStoredWhenTheUserLetsGo() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SeekBar bar = settings.findViewById(R.id.sbBrightness);
        TextView label = settings.findViewById(R.id.tvCurrentBrightness);
        // 102 is 40% of the system's 0 to 255 brightness range.
        assertEquals(40, bar.getProgress());
        assertEquals("40%", label.getText().toString());

        // The listener is called directly, as if the user dragged. The label and the window follow
        // at once, so 75 gives 0.75.
        settings.onProgressChanged(bar, 75, true);
        assertEquals("75%", label.getText().toString());
        assertEquals(0.75f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
        // Calling the listener does not move the bar, so it is set to 75 before the release that
        // stores the value.
        bar.setProgress(75);
        settings.onStopTrackingTouch(bar);
        assertEquals(0.75f, SharePreferUtils.getFloat(app, "setting_brightness", -1f), 0.001f);
    }
}
