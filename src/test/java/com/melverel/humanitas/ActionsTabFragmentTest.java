/*
 * Drives the main screen's schedule switches and the week and day editors through App. The tests
 * check what the lamp receives, which curves the charts show and what SettingsStore keeps. Each
 * test logs in first, so the lamp starts linked. The lamp's CCT entries are 1000000 divided by the
 * kelvin value.
 */
package com.melverel.humanitas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melverel.humanitas.settings.BrightnessRange;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class ActionsTabFragmentTest {

    /**
     * 75 everywhere except 100 at points 6 and 9, which sit at times 18 and 27 half hours, that is
     * 09:00 and 13:30.
     */
    static final int[] HCL_PLUS_DIMS = {75, 75, 75, 75, 75, 75, 100, 75, 75, 100, 75, 75, 75, 75, 75, 75, 75};

    @Test
    public void scheduleSwitchesExcludeEachOtherAndReachTheLamp() throws Exception {
        App app = new App();
        MainActivity main = app.logIn();

        main.findViewById(R.id.hcl_switch).performClick();
        // Each switch sends a one-key JSON object; the chart's set 0 then shows the HCL CCTs and
        // set 1 a flat 75.
        assertEquals("{\"hcl\":true}", app.lamp.lastReceived().toString());
        assertArrayEquals(MainActivityTest.HCL_CCTS, App.curve(main, R.id.dataLineChart, 0));
        assertArrayEquals(App.repeat(75, 17), App.curve(main, R.id.dataLineChart, 1));

        main.findViewById(R.id.hclPlus_switch).performClick();
        // Turning one schedule on clears the one that was on before.
        assertFalse(MainActivityTest.checked(main, R.id.hcl_switch));
        assertEquals("{\"hcl_plus\":true}", app.lamp.lastReceived().toString());
        assertArrayEquals(HCL_PLUS_DIMS, App.curve(main, R.id.dataLineChart, 1));

        main.findViewById(R.id.custom_switch).performClick();
        assertFalse(MainActivityTest.checked(main, R.id.hclPlus_switch));
        JSONObject custom = app.lamp.lastReceived();
        assertTrue(custom.getBoolean("custom"));
        // The lamp takes the week as reciprocals: 1000000 / 2700 = 370 for Sunday's first point.
        // Index 17 + 6 is Monday's seventh point, 6500 K, sent as 153.
        assertEquals(1000000 / 2700, app.lamp.ccts[0]);
        assertEquals(1000000 / 6500, app.lamp.ccts[17 + 6]);
        assertArrayEquals(BrightnessRange.DIMS_PRESET, app.lamp.dims);
        // The custom week starts as the preset, so its curve matches HCL.
        assertArrayEquals(MainActivityTest.HCL_CCTS, App.curve(main, R.id.dataLineChart, 0));

        main.findViewById(R.id.hcl_switch).performClick();
        assertFalse(MainActivityTest.checked(main, R.id.custom_switch));
        // Turning the last one off, whichever it is, hands the lamp its CCT and dimming.
        main.findViewById(R.id.hcl_switch).performClick();
        assertEquals("{\"cct\":4000,\"dimming\":80}", app.lamp.lastReceived().toString());
        // Turning Custom on and off again ends with the same CCT and dimming message, and the
        // chart goes flat at 4000.
        main.findViewById(R.id.custom_switch).performClick();
        main.findViewById(R.id.custom_switch).performClick();
        assertEquals("{\"cct\":4000,\"dimming\":80}", app.lamp.lastReceived().toString());
        assertArrayEquals(App.repeat(4000, 17), App.curve(main, R.id.dataLineChart, 0));
    }

    @Test
    public void customWeekShowsEachDayLoadsTheSavedWeekAndSendsItOnDone() {
        App app = new App();
        MainActivityTest.customWeek(app.lamp, 200, 40);
        // Adds 50 per day to all 119 entries (entry i belongs to day i / 17) so that each day
        // charts differently: Sunday shows 5000 K and Monday 1000000 / 250 = 4000 K.
        for (int i = 0; i < 119; i++) {
            app.lamp.ccts[i] += 50 * (i / 17);
        }
        MainActivity main = app.logIn();
        main.findViewById(R.id.edit_btn).performClick();
        CustomSettingsActivity week = App.next(main, CustomSettingsActivity.class);
        TextView title = week.findViewById(R.id.day_cycle_label);
        assertEquals("Sunday cycle", title.getText().toString());
        assertArrayEquals(App.repeat(5000, 17), App.curve(week, R.id.custom_settings_linechart, 0));
        week.findViewById(R.id.d1_btn).performClick();
        assertEquals("Monday cycle", title.getText().toString());
        assertArrayEquals(App.repeat(1000000 / 250, 17), App.curve(week, R.id.custom_settings_linechart, 0));

        // Loading the preset asks first; the positive answer writes the preset to the store and
        // redraws the chart.
        week.findViewById(R.id.load_btn).performClick();
        App.answer(ShadowDialog.getLatestDialog(), null, AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(BrightnessRange.CCT_PRESET, App.store().getCustomCcts());
        assertArrayEquals(MainActivityTest.HCL_CCTS, App.curve(week, R.id.custom_settings_linechart, 0));

        week.findViewById(R.id.done_btn).performClick();
        assertTrue(week.isFinishing());
        assertArrayEquals(BrightnessRange.CCT_PRESET, App.store().getCustomCctsPreset());
        // Hands the week editor's result to the main screen with request code 1. After that the
        // lamp holds the preset: Monday's first entry, index 17, is 1000000 / 2700.
        shadowOf(main).receiveResult(week.getIntent(), 1, shadowOf(week).getResultIntent());
        App.settle();
        assertEquals(1000000 / 2700, app.lamp.ccts[17]);
        assertArrayEquals(BrightnessRange.DIMS_PRESET, app.lamp.dims);
        assertArrayEquals(MainActivityTest.HCL_CCTS, App.curve(main, R.id.dataLineChart, 0));
    }

    @Test
    public void dayEditorChangesAPointOfTheChosenDay() {
        App app = new App();
        MainActivity main = app.logIn();
        main.findViewById(R.id.edit_btn).performClick();
        ActivityController<CustomSettingsActivity> week = App.open(main, CustomSettingsActivity.class);
        week.get().findViewById(R.id.d2_btn).performClick();
        week.get().findViewById(R.id.edit_cycle_btn).performClick();
        CustomGraphActivity day = App.next(week.get(), CustomGraphActivity.class);
        assertEquals("Tuesday cycle", ((TextView) day.findViewById(R.id.custom_graph_title)).getText().toString());

        ((SeekBar) day.findViewById(R.id.point_seekbar)).setProgress(9);
        // Point 9 sits at time 27, that is 27 * 30 = 810 minutes or 13:30, with the preset's 6500
        // K and 75%.
        assertEquals("13:30  6500K  75%", ((TextView) day.findViewById(R.id.point_label)).getText().toString());
        // A drag ending at 0 maps to the bottom of the stored CCT range, 2700 K here.
        App.drag((SeekBar) day.findViewById(R.id.cct_seekbar), 0);
        App.drag((SeekBar) day.findViewById(R.id.dim_seekbar), 10);
        assertEquals(2700, App.curve(day, R.id.custom_graph_linechart, 0)[9]);
        day.findViewById(R.id.save_btn).performClick();
        assertTrue(day.isFinishing());

        int[] ccts = App.store().getCustomCcts();
        // Tuesday is day 2, so its point 9 is entry 2 * 17 + 9 = 43.
        assertEquals(2700, ccts[2 * 17 + 9]);
        assertEquals(10, App.store().getCustomDims()[2 * 17 + 9]);
        // Putting back the old value makes the week equal the preset again, which shows that Save
        // changed only that one entry.
        ccts[2 * 17 + 9] = 6500;
        assertArrayEquals(BrightnessRange.CCT_PRESET, ccts);

        // Pausing and resuming the week editor makes it show the day as it is now stored.
        week.pause().resume();
        App.settle();
        assertEquals(2700, App.curve(week.get(), R.id.custom_settings_linechart, 0)[9]);
        week.get().findViewById(R.id.done_btn).performClick();
        assertEquals(2700, App.store().getCustomCctsPreset()[2 * 17 + 9]);
        // With Custom off, nothing goes to the lamp on return.
        int sent = app.lamp.received().size();
        shadowOf(main).receiveResult(week.get().getIntent(), 1, shadowOf(week.get()).getResultIntent());
        App.settle();
        assertEquals(sent, app.lamp.received().size());
    }
}
