package com.melverel.humanitas.settings;

import android.content.Context;

import com.melverel.humanitas.views.TemperatureLabel;

import java.util.List;

/**
 * The brightness range, the default dimming, the preset 7-day cycle and the preset temperature
 * labels beside the CCT slider.
 */
public class BrightnessRange {

    /**
     * The range the brightness slider's 0–100 maps onto; 0 and 100 map a stored value onto itself.
     */
    public static int min = 0;
    public static int max = 100;

    public static final int DEFAULT_DIMMING = 100;

    /**
     * The preset week: the HCL day, 17 points at 0, 3, …, 48 half hours, seven times, CCTs in
     * kelvin.
     */
    public static final int[] CCT_PRESET = week(new int[]{2700, 2700, 2700, 2700, 2700, 3400, 6500, 5000, 5800, 6500, 5000, 4100, 3600, 3400, 2700, 2700, 2700});
    public static final int[] DIMS_PRESET = week(new int[]{75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75});
    public static final int[] CCT_TIMES_PRESET = week(new int[]{0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36, 39, 42, 45, 48});
    public static final int[] DIMS_TIMES_PRESET = CCT_TIMES_PRESET;

    /**
     * The custom week stored when none is.
     */
    public static final int[] defaultCcts = CCT_PRESET;
    public static final int[] defaultDims = DIMS_PRESET;
    public static final int[] defaultCctTimes = CCT_TIMES_PRESET;
    public static final int[] defaultDimTimes = DIMS_TIMES_PRESET;

    private static final int[] LABEL_TEMPERATURES = {2700, 4000, 5000, 6500};

    private static int[] week(int[] day) {
        int[] week = new int[7 * day.length];
        for (int i = 0; i < week.length; i++) {
            week[i] = day[i % day.length];
        }
        return week;
    }

    /**
     * Fills labels with one label for each fixed-colour temperature in the stored CCT range; a tap
     * on one sets the default dimming.
     */
    public static void populateLabels(List<TemperatureLabel> labels, Context context) {
        SettingsStore settingsStore = new SettingsStore(context);
        labels.clear();
        for (int temperature : LABEL_TEMPERATURES) {
            if (temperature >= settingsStore.getCctMin() && temperature <= settingsStore.getCctMax()) {
                labels.add(new TemperatureLabel(context, "\u25C0", temperature, DEFAULT_DIMMING));
            }
        }
    }
}
