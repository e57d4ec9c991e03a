/*
 * Shows the stored dimming value on a vertical slider. onCreate converts the stored value into a
 * percentage and posts it to the slider, and the slider's listener converts each position back
 * into the BrightnessRange scale for the label. The value is saved and sent only when a drag ends
 * or a step button is pressed, each time through the static ControlFragment.mainActivity chain,
 * which must already be set.
 */
package com.melverel.humanitas;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.melverel.humanitas.settings.BrightnessRange;
import com.melverel.humanitas.settings.SettingsStore;

public class BrightnessActivity extends AppCompatActivity {

    /**
     * Dimming value in BrightnessRange units, recomputed by the slider listener on every progress
     * change.
     */
    private int brightness;
    VerticalSeekBar brightnessSlider;
    private SettingsStore settingsStore;
    private TextView percentageTextView;

    public int getBrightness() {
        return brightness;
    }

    public void brightnessDownPressed(View view) {
        int currentBrightness = brightnessSlider.getProgress();
        // setProgress notifies the listener at once, so brightness is updated before it is read
        // below; the slider clamps progress, so a press at either end stores an unchanged value.
        brightnessSlider.setProgress(currentBrightness - 10);
        settingsStore.setDimmingValue(getBrightness());
        ControlFragment.mainActivity.controlFragment.sendSettingsJson();
    }

    public void brightnessUpPressed(View view) {
        int currentBrightness = brightnessSlider.getProgress();
        brightnessSlider.setProgress(currentBrightness + 10);
        settingsStore.setDimmingValue(getBrightness());
        ControlFragment.mainActivity.controlFragment.sendSettingsJson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brightness);

        settingsStore = new SettingsStore(getApplicationContext());
        brightness = settingsStore.getDimmingValue();

        percentageTextView = (TextView)findViewById(R.id.precentage_text_view);
        percentageTextView.setText(String.format("%1$d%%", getBrightness()));

        // The stored brightness is already mapped onto the range; the slider takes its percentage
        final int percentage = (brightness - BrightnessRange.min) * 100 / (BrightnessRange.max - BrightnessRange.min);

        brightnessSlider = (VerticalSeekBar) findViewById(R.id.brightnessSlider);
        brightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the percentage mapping in onCreate, truncated by integer division:
                // with a range of 10 to 110, progress 50 gives 50*100/100+10 = 60.
                brightness = (progress * (BrightnessRange.max - BrightnessRange.min) /100) + BrightnessRange.min;
                percentageTextView.setText(String.format("%1$d%%", getBrightness()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving and sending only here, not in onProgressChanged, means a drag produces
                // one update instead of one per step.
                settingsStore.setDimmingValue(getBrightness());
                ControlFragment.mainActivity.controlFragment.sendSettingsJson();
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after onCreate returns; the resulting listener call rederives brightness
                // from the percentage, so a round trip can lose a unit to truncation.
                brightnessSlider.setProgress(percentage);
            }
        }, 0);
    }

    public void onTapBG(View view) {
        finish();
        overridePendingTransition(0, 0);
    }
}
