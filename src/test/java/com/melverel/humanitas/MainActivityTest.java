/*
 * Drives the main screen in Robolectric against the simulated lamp from App. Each test logs in and
 * then acts on the lamp or on the screen's views. It lets queued work run with App.settle and then
 * checks the stored settings, the chart curves, the switches and the messages the lamp received.
 * Lamp reports and a dropped link reach the screen only after settling, so every check that
 * follows one comes after App.settle. The brightness screen, a recreated main screen and
 * disconnecting are driven through the same lamp.
 */
package com.melverel.humanitas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melverel.humanitas.settings.BrightnessRange;
import com.melverel.humanitas.views.TemperatureLabel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected colour temperature curve in HCL mode, one value for each entry of TIMES, as read
     * from the chart's first data set.
     */
    static final int[] HCL_CCTS = {2700, 2700, 2700, 2700, 2700, 3400, 6500, 5000, 5800, 6500, 5000, 4100, 3600, 3400, 2700, 2700, 2700};
    /**
     * Times of one day's 17 points in half-hour units: 0 is 00:00, 27 is 13:30 and 48 is 24:00, so
     * the points fall every hour and a half.
     */
    static final int[] TIMES = {0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36, 39, 42, 45, 48};

    /**
     * Reads a switch's state; the view must be a CompoundButton or the cast fails.
     */
    static boolean checked(MainActivity main, int id) {
        return ((CompoundButton) main.findViewById(id)).isChecked();
    }

    /** A custom week for the lamp: CCTs in mireds, dims, and the usual times. */
    static void customWeek(modum.ModumLamp lamp, int mireds, int dim) {
        lamp.custom = true;
        // 119 values are seven days of 17 points; 250 mireds comes out as 1,000,000 / 250 = 4000 K
        // in the store, as the first test checks.
        lamp.ccts = App.repeat(mireds, 119);
        lamp.dims = App.repeat(dim, 119);
        lamp.ctimes = new int[119];
        // Times repeat for each day: index 19 takes 19 % 17 = 2, which is time 6, or 03:00.
        for (int i = 0; i < 119; i++) {
            lamp.ctimes[i] = TIMES[i % 17];
        }
        // Dim times share the very same array as the CCT times, so a change to one shows in both.
        lamp.dtimes = lamp.ctimes;
    }

    @Test
    public void mainScreenFollowsTheLamp() throws Exception {
        App app = new App();
        // Values set on the lamp before logIn come back in the store once logged in.
        app.lamp.cct = 5000;
        app.lamp.dimming = 60;
        customWeek(app.lamp, 250, 40);
        MainActivity main = app.logIn();

        TabLayout tabs = main.findViewById(R.id.menuTabLayout);
        assertEquals("Control", tabs.getTabAt(0).getText().toString());
        assertEquals("Actions", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());

        // Logging in sends the lamp the current time; Calendar months count from 0, hence the +1.
        JSONObject time = app.lamp.time;
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), time.getInt("year"));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, time.getInt("month"));

        assertEquals("MODUM-Desk", App.store().getModumName());
        assertEquals(5000, App.store().getCctValue());
        assertEquals(60, App.store().getDimmingValue());
        assertEquals(60, main.controlFragment.cctSeekBar.getProgress());
        assertArrayEquals(App.repeat(4000, 119), App.store().getCustomCcts());
        assertArrayEquals(App.repeat(40, 119), App.store().getCustomDims());
        assertTrue(checked(main, R.id.custom_switch));
        // Chart data set 0 is the colour temperature curve: one day's 17 points at 4000 K.
        assertArrayEquals(App.repeat(4000, 17), App.curve(main, R.id.dataLineChart, 0));
        // The X axis formatter turns half-hour index 27 into 13:30.
        assertEquals("13:30", ((com.github.mikephil.charting.charts.LineChart) main.findViewById(R.id.dataLineChart))
                .getXAxis().getFormatter().a(27f));

        main.findViewById(R.id.power_btn).performClick();
        assertEquals(1, app.lamp.powerPresses);
        main.findViewById(R.id.settings_btn).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Losing the link logs out and finishes the screen, but only once the queued callbacks
        // have run.
        app.lamp.dropLink();
        App.settle();
        assertFalse(App.store().getLoggedIn());
        assertTrue(main.isFinishing());
    }

    @Test
    public void lampMessagesOfEachKindAreApplied() {
        App app = new App();
        MainActivity main = app.logIn();

        // A mode pressed on the lamp shows up as its switch and its curve only after settling.
        app.lamp.pressMode("hcl");
        App.settle();
        assertTrue(checked(main, R.id.hcl_switch));
        assertArrayEquals(HCL_CCTS, App.curve(main, R.id.dataLineChart, 0));

        // Switching to HCL+ turns the HCL switch off; data set 1 holds the dimming curve.
        app.lamp.pressMode("hcl_plus");
        App.settle();
        assertFalse(checked(main, R.id.hcl_switch));
        assertTrue(checked(main, R.id.hclPlus_switch));
        assertArrayEquals(ActionsTabFragmentTest.HCL_PLUS_DIMS, App.curve(main, R.id.dataLineChart, 1));

        // A plain colour and dimming report leaves HCL+, and the dimming curve goes flat at the
        // reported 40.
        app.lamp.pressCct(3000, 40);
        App.settle();
        assertEquals(3000, App.store().getCctValue());
        assertEquals(40, App.store().getDimmingValue());
        assertEquals(7, main.controlFragment.cctSeekBar.getProgress());
        assertFalse(checked(main, R.id.hclPlus_switch));
        assertArrayEquals(App.repeat(40, 17), App.curve(main, R.id.dataLineChart, 1));

        // A whole custom week as raw JSON: 200 mireds is 1,000,000 / 200 = 5000 K, which both the
        // store and the chart hold.
        app.lamp.send("{\"modum\":1,\"custom\":true,\"ccts\":" + Arrays.toString(App.repeat(200, 119))
                + ",\"dims\":" + Arrays.toString(App.repeat(30, 119))
                + ",\"ctimes\":" + Arrays.toString(App.repeat(0, 119))
                + ",\"dtimes\":" + Arrays.toString(App.repeat(0, 119)) + "}");
        App.settle();
        assertTrue(checked(main, R.id.custom_switch));
        assertArrayEquals(App.repeat(5000, 119), App.store().getCustomCcts());
        assertArrayEquals(App.repeat(5000, 17), App.curve(main, R.id.dataLineChart, 0));

        // A report missing a key, and text that isn't JSON, change nothing.
        app.lamp.send("{\"name\":\"Other\",\"cct\":2800}");
        app.lamp.send("{\"cct\":");
        App.settle();
        assertEquals("MODUM-Desk", App.store().getModumName());
        assertEquals(3000, App.store().getCctValue());
    }

    @Test
    public void sliderAndPresetLabelsSetTheColourTemperature() throws Exception {
        App app = new App();
        // With a 3000–6000 K range, slider progress maps linearly: 50 gives 3000 + 0.5 × 3000 =
        // 4500 K.
        app.lamp.cmin = 3000;
        app.lamp.cmax = 6000;
        MainActivity main = app.logIn();
        // HCL is switched on first so that the drag can be seen turning it off.
        main.findViewById(R.id.hcl_switch).performClick();
        App.settle();

        App.drag(main.controlFragment.cctSeekBar, 50);
        assertEquals(4500, App.store().getCctValue());
        // The message carries the current dimming, 80, together with the new colour temperature.
        assertEquals("{\"cct\":4500,\"dimming\":80}", app.lamp.lastReceived().toString());
        assertFalse(checked(main, R.id.hcl_switch));
        assertArrayEquals(App.repeat(4500, 17), App.curve(main, R.id.dataLineChart, 0));

        List<Integer> temperatures = new ArrayList<>();
        // The preset labels are 4000 K and 5000 K, and each is placed in the screen's rLayout.
        for (TemperatureLabel label : main.controlFragment.tempLabels) {
            temperatures.add(label.temperature);
            assertEquals(main.findViewById(R.id.rLayout), label.getParent());
        }
        assertEquals(Arrays.asList(4000, 5000), temperatures);

        // A second label tapped while the slider still moves to the first one takes it over.
        main.controlFragment.tempLabels.get(1).performClick();
        main.controlFragment.tempLabels.get(0).performClick();
        // A preset tap sets the dimming to 100 as well as the temperature.
        assertEquals(4000, App.store().getCctValue());
        assertEquals(100, App.store().getDimmingValue());
        assertEquals("{\"cct\":4000,\"dimming\":100}", app.lamp.lastReceived().toString());
        // Polls up to 100 × 20 ms for the slider's animation to reach (4000 − 3000) / 3000 = 33%;
        // the extra 100 ms then shows it does not carry on toward the 66 of 5000 K.
        for (int wait = 0; wait < 100 && main.controlFragment.cctSeekBar.getProgress() != 33; wait++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        assertEquals(33, main.controlFragment.cctSeekBar.getProgress());
    }

    @Test
    public void brightnessScreenSetsTheDimming() {
        App app = new App();
        MainActivity main = app.logIn();
        main.findViewById(R.id.brightness_btn).performClick();
        BrightnessActivity brightness = App.next(main, BrightnessActivity.class);
        TextView percentage = brightness.findViewById(R.id.precentage_text_view);
        // The brightness screen opens at the lamp's 80%.
        assertEquals("80%", percentage.getText().toString());
        ViewGroup screen = brightness.findViewById(android.R.id.content);

        // + adds 10 points, then saves the dimming and sends it to the lamp with the colour
        // temperature unchanged at 4000 K.
        App.withText(screen, "+").performClick();
        assertEquals("90%", percentage.getText().toString());
        assertEquals(90, App.store().getDimmingValue());
        assertEquals("{\"cct\":4000,\"dimming\":90}", app.lamp.lastReceived().toString());

        // The button's label is the Unicode minus sign, not a hyphen; pressing it takes the 10
        // points back off.
        App.withText(screen, "\u2212").performClick();
        assertEquals("{\"cct\":4000,\"dimming\":80}", app.lamp.lastReceived().toString());

        // With the full 0–100 range, slider progress and dimming are the same number.
        App.drag((SeekBar) brightness.findViewById(R.id.brightnessSlider), 35);
        assertEquals("35%", percentage.getText().toString());
        assertEquals("{\"cct\":4000,\"dimming\":35}", app.lamp.lastReceived().toString());

        // The content view's first child finishes the screen when clicked.
        screen.getChildAt(0).performClick();
        assertTrue(brightness.isFinishing());
    }

    @Test
    public void brightnessScreenKeepsTheBrightnessOfARange() {
        // BrightnessRange holds static bounds, so finally puts them back to 0–100 even when an
        // assertion fails; otherwise later tests would run with this range.
        BrightnessRange.min = 10;
        BrightnessRange.max = 90;
        try {
            MainActivity main = new App().logIn();
            main.findViewById(R.id.brightness_btn).performClick();
            SeekBar slider = App.next(main, BrightnessActivity.class).findViewById(R.id.brightnessSlider);
            // The lamp's 80 lies seven eighths of the way along the range.
            assertEquals(87, slider.getProgress());
            // Seven eighths is 87.5, shown as 87; progress 75 maps back to 10 + 0.75 × 80 = 70
            // dimming.
            App.drag(slider, 75);
            assertEquals(70, App.store().getDimmingValue());

            main.findViewById(R.id.brightness_btn).performClick();
            slider = App.next(main, BrightnessActivity.class).findViewById(R.id.brightnessSlider);
            // Reopening reads the 70 back as (70 − 10) / 80 = 75% progress.
            assertEquals(75, slider.getProgress());
        } finally {
            BrightnessRange.min = 0;
            BrightnessRange.max = 100;
        }
    }

    @Test
    public void aRecreatedMainScreenKeepsTheLinkAndTheCustomWeek() {
        // Logs in step by step: tapping the lamp brings up a pin dialog, answered with the lamp's
        // pin, and the main screen is then opened from the connect screen as a controller that can
        // be recreated.
        App app = new App().start();
        App.answer(app.tapLamp(), String.valueOf(app.lamp.pin), AlertDialog.BUTTON_POSITIVE);
        ActivityController<MainActivity> main = App.open(app.connect, MainActivity.class);
        main.get().findViewById(R.id.custom_switch).performClick();
        App.settle();

        // After recreation, the new activity still shows the custom week and still reaches the
        // lamp, since one power press arrives.
        main.recreate();
        App.settle();
        assertTrue(checked(main.get(), R.id.custom_switch));
        main.get().findViewById(R.id.power_btn).performClick();
        assertEquals(1, app.lamp.powerPresses);
    }

    @Test
    public void disconnectEndsTheLinkAndClosesTheMainScreen() {
        App app = new App();
        MainActivity main = app.logIn();
        // Disconnecting unlinks the lamp and closes the screen, once settled.
        main.findViewById(R.id.disconnect_btn).performClick();
        App.settle();
        assertFalse(app.lamp.linked());
        assertTrue(main.isFinishing());
    }
}
