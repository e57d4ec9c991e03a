/*
 * Shows a seven-day custom cycle of two series, CCT and DIM, on one line chart, one day at a time.
 * The whole week lives in four flat 119-entry arrays of 7 days by 17 points, and loadDay copies
 * one day's 17-point slice into four working arrays that plotCycle turns into chart entries.
 * onResume reloads the week from SettingsStore and replots the selected day. The day buttons
 * switch the slice, the edit button hands both the slice and the full week to CustomGraphActivity,
 * and the load button restores the saved preset week. The done button writes the week back to
 * SettingsStore as both current values and preset before finishing.
 */
package com.melverel.humanitas;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import c.a.a.a.b.h;
import c.a.a.a.c.i;
import c.a.a.a.c.j;
import c.a.a.a.c.k;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.melverel.humanitas.settings.SettingsStore;
import com.melverel.humanitas.settings.TimeAxisFormatter;

import java.util.ArrayList;
import java.util.List;

public class CustomSettingsActivity extends AppCompatActivity {
    private LineChart chart;

    // Data sets
    k cctDataSet;
    /**
     * Both data sets are rebuilt from scratch on every plotCycle call, and the setup methods
     * configure whatever object the field holds at that moment, so they must run only after the
     * new set is assigned.
     */
    k dimDataSet;

    /**
     * Created in onCreate; onResume and every button handler read or write through it.
     */
    SettingsStore settingsStore;

    /**
     * Shared between loadDay and plotCycle: loadDay clears them and plotCycle appends one point
     * per time slot, so calling plotCycle without a clear first would pile a second day's points
     * onto the previous ones.
     */
    List<i> cctEntries = new ArrayList<>();
    List<i> dimEntries = new ArrayList<>();

    /**
     * day7Button stands for Sunday and maps to day index 0, while day1Button to day6Button map to
     * indices 1 to 6.
     */
    Button day1Button;
    Button day2Button;
    Button day3Button;
    Button day4Button;
    Button day5Button;
    Button day6Button;
    Button day7Button;

    /**
     * Its current text is also sent to CustomGraphActivity under the "day_cycle" extra.
     */
    TextView dayCycleLabel;

    /**
     * Index of the shown day, Sunday 0 through Saturday 6, matching the slot order in the stored
     * arrays; it starts at 0, which is why onCreate highlights day7Button and the Sunday label.
     */
    int selectedDay = 0;

    // 7 days x 17 points
    int [] storedCcts = new int[119];
    /**
     * Day d occupies indices d*17 to d*17+16, so Wednesday (d = 3) uses 51 to 67. onResume may
     * replace these with arrays from SettingsStore, which then need at least 119 entries or
     * loadDay reads past their end.
     */
    int [] storedDims = new int[119];
    int [] storedCctTimes = new int[119];
    int [] storedDimTimes = new int[119];

    /**
     * Working copies of the shown day, overwritten in place by each loadDay; these same array
     * objects are put into the editor intent.
     */
    int [] ccts = new int[17];
    int [] dims = new int[17];
    int [] cctTimes = new int[17];
    int [] dimTimes = new int[17];

    /**
     * Configures the CCT set with a fixed colour, a curve mode and a fill that depends on the
     * platform check below; both callers pass false for registerAxisRight.
     */
    private void setupCctDataSet(Boolean registerAxisRight) {
        cctDataSet.k0(c.a.a.a.b.i.a.LEFT); // left y-axis
        cctDataSet.n0(registerAxisRight);
        cctDataSet.v0(Color.argb(255, 144, 51, 115)); //line colour seen in app
        cctDataSet.w0(false);
        cctDataSet.F0(registerAxisRight);
        cctDataSet.E0(8.0f); //size of the overlay circle
        cctDataSet.m0(registerAxisRight);
        cctDataSet.o0(Color.WHITE);
        cctDataSet.D0(Color.WHITE);
        cctDataSet.x0(1.0f);// line width
        cctDataSet.G0(k.a.CUBIC_BEZIER);
        cctDataSet.B0(1.0f); //circle radius
        cctDataSet.l0(Color.LTGRAY); // cross-hair color
        cctDataSet.y0(true); //draw filled
        if (c.a.a.a.i.i.q() >= Build.VERSION_CODES.JELLY_BEAN_MR2) { // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.color_temp_fade);
            cctDataSet.A0(drawable);
        } else {
            cctDataSet.z0(Color.WHITE);
        }
    }

    /**
     * Mirrors setupCctDataSet for the DIM series with a different curve mode and no fill; both
     * callers pass false here too.
     */
    private void setupDimDataSet(Boolean registerAxisRight) {
        dimDataSet.k0(c.a.a.a.b.i.a.RIGHT); // right y-axis
        dimDataSet.n0(registerAxisRight);
        dimDataSet.w0(false);
        dimDataSet.x0(1.0f); // line thickness
        dimDataSet.G0(k.a.HORIZONTAL_BEZIER);
        dimDataSet.F0(registerAxisRight);
        dimDataSet.E0(8.0f);
        dimDataSet.m0(registerAxisRight);
        dimDataSet.o0(Color.WHITE);
        dimDataSet.D0(Color.WHITE);
        dimDataSet.B0(3.0f);
        dimDataSet.v0(Color.argb(255, 144, 51, 115)); //line colour seen in app
        dimDataSet.l0(Color.LTGRAY); // cross-hair color
    }

    /**
     * Runs on every plotCycle call, so the left axis always takes the current values returned by
     * settingsStore.getCctMin() and getCctMax(). The x axis uses fixed constants and a
     * TimeAxisFormatter, and the right axis fixed constants 0 and 100.
     */
    private void configureChart() {
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.setScaleYEnabled(false);

        chart.setDescription(null);

        chart.getLegend().g(false);

        // Customize x axis
        chart.getXAxis().T(h.a.BOTTOM);
        chart.getXAxis().I(true);
        chart.getXAxis().H(1f);
        chart.getXAxis().h(Color.WHITE);
        chart.getXAxis().F(false);
        chart.getXAxis().L(8);
        chart.getXAxis().P(new TimeAxisFormatter());
        chart.getXAxis().D(0f);
        chart.getXAxis().C(48f);

        // Customize left y axis
        chart.getAxisLeft().D(settingsStore.getCctMin());
        chart.getAxisLeft().C(settingsStore.getCctMax());
        chart.getAxisLeft().K(1f);
        chart.getAxisLeft().E(false);
        chart.getAxisLeft().G(true);
        chart.getAxisLeft().J(Color.WHITE); //zero line
        chart.getAxisLeft().h(Color.WHITE); // y axis text color

        chart.getAxisLeft().E(true);

        chart.getAxisLeft().M(3, true);

        // Customize right y axis
        chart.getAxisRight().g(true);
        chart.getAxisRight().D(0f);
        chart.getAxisRight().C(100f);
        chart.getAxisRight().h(Color.WHITE);
    }

    /**
     * Called before any button is highlighted, so at most one day button shows the selected
     * background.
     */
    private void resetDayButtons() {
        day1Button.setBackgroundResource(R.drawable.circle_btn);
        day2Button.setBackgroundResource(R.drawable.circle_btn);
        day3Button.setBackgroundResource(R.drawable.circle_btn);
        day4Button.setBackgroundResource(R.drawable.circle_btn);
        day5Button.setBackgroundResource(R.drawable.circle_btn);
        day6Button.setBackgroundResource(R.drawable.circle_btn);
        day7Button.setBackgroundResource(R.drawable.circle_btn);
    }

    /**
     * Copies one day's slice out of the week arrays and replots it; the lists are cleared first
     * because plotCycle only appends.
     */
    public void loadDay(int day) {
        cctEntries.clear();
        dimEntries.clear();

        int newIndex = 0;
        clearDayArrays();

        // For day 2 the loop runs i from 34 to 50 while newIndex goes 0 to 16, filling all 17
        // working slots.
        for (int i = day * 17; i < (day + 1) * 17; i++) {
            ccts[newIndex] = storedCcts[i];
            dims[newIndex] = storedDims[i];
            cctTimes[newIndex] = storedCctTimes[i];
            dimTimes[newIndex] = storedDimTimes[i];
            newIndex++;
        }
        // CCT points take their x values from cctTimes and DIM points from dimTimes, so the two
        // series can have different time positions.
        plotCycle(cctTimes, dimTimes, ccts, dims);
    }

    public void clearDayArrays() {
        for (int i = 0; i < 17; i++) {
            ccts[i] = 0;
            dims[i] = 0;
            cctTimes[i] = 0;
            dimTimes[i] = 0;
        }
    }

    /**
     * Pairs times with ccts and times2 with dims; each loop runs over the time array's length, so
     * the value array must be at least that long.
     */
    public void plotCycle(int[] times, int[] times2, int[] ccts, int[] dims) {

        // The chart view is looked up and reconfigured on each call, which keeps axis settings in
        // step with SettingsStore.
        chart = (LineChart) findViewById(R.id.custom_settings_linechart);
        configureChart();
        c.a.a.a.i.i.t(getApplication());

        for(int i = 0; i < times.length; i++) {
            cctEntries.add(new i(times[i], ccts[i]));
        }

        // The set is created from the filled list, so it must come after the loop above.
        cctDataSet = new k(cctEntries, "CCT");

        setupCctDataSet(false);

        // Gather DIM entries
        for(int i = 0; i < times2.length; i++) {
            dimEntries.add(new i(times2[i], dims[i]));
        }

        dimDataSet = new k(dimEntries, "DIM");

        setupDimDataSet(false);
        //set data
        j data = new j(cctDataSet, dimDataSet);
        // Both series go into one data object, so they share the x axis while using their own y
        // axes.
        chart.setData(data);
        //animate the graph
        chart.f(1500, Easing.EasingOption.Linear);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or the lookups find no views.
        setContentView(R.layout.activity_custom_settings);

        settingsStore = new SettingsStore(getApplicationContext());

        day1Button = (Button) findViewById(R.id.d1_btn);
        day2Button = (Button) findViewById(R.id.d2_btn);
        day3Button = (Button) findViewById(R.id.d3_btn);
        day4Button = (Button) findViewById(R.id.d4_btn);
        day5Button = (Button) findViewById(R.id.d5_btn);
        day6Button = (Button) findViewById(R.id.d6_btn);
        day7Button = (Button) findViewById(R.id.d7_btn);

        // Matches the starting selectedDay of 0, which onResume then plots.
        day7Button.setBackgroundResource(R.drawable.circle_btn_selected);

        dayCycleLabel = (TextView) findViewById(R.id.day_cycle_label);

        dayCycleLabel.setText(getResources().getString(R.string.day_cycle_title, getString(R.string.sunday)));


        Button editCycleBtn = (Button) findViewById(R.id.edit_cycle_btn);

        editCycleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Sends both the current 17-point slice and the full 119-entry week, plus the day
                // index and label, so the editor has the day and its place in the week.
                Intent goToCreateSettingsIntent = new Intent(getApplicationContext(), CustomGraphActivity.class);
                goToCreateSettingsIntent.putExtra("weekDay", selectedDay);
                goToCreateSettingsIntent.putExtra("ccts", ccts);
                goToCreateSettingsIntent.putExtra("dims", dims);
                goToCreateSettingsIntent.putExtra("cctTimes", cctTimes);
                goToCreateSettingsIntent.putExtra("dimTimes", dimTimes);
                goToCreateSettingsIntent.putExtra("stored_ccts", storedCcts);
                goToCreateSettingsIntent.putExtra("stored_dims", storedDims);
                goToCreateSettingsIntent.putExtra("stored_cctTimes", storedCctTimes);
                goToCreateSettingsIntent.putExtra("stored_dimTimes", storedDimTimes);
                // getText returns a CharSequence, so the extra is stored as one rather than as a
                // String.
                goToCreateSettingsIntent.putExtra("day_cycle", dayCycleLabel.getText());
                startActivity(goToCreateSettingsIntent);

            }
        });

        Button doneBtn = (Button) findViewById(R.id.done_btn);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send result back to the calling activity
                Intent i = new Intent();

                // Saves the whole week, not just the shown day, as the current custom values.
                settingsStore.setCustomCcts(storedCcts);
                settingsStore.setCustomDims(storedDims);
                settingsStore.setCustomCctsTimes(storedCctTimes);
                settingsStore.setCustomDimsTimes(storedDimTimes);

                // The same arrays are also saved as the preset, which the load button later reads
                // back.
                settingsStore.setCustomCctsPreset(storedCcts);
                settingsStore.setCustomDimsPreset(storedDims);
                settingsStore.setCustomCctsTimesPreset(storedCctTimes);
                settingsStore.setCustomDimsTimesPreset(storedDimTimes);

                Log.i("lksjdfljs", "HELLO DARKNEXXESS MY OLD FRIENDS");

                // Returns result code 1 with an empty intent; the caller gets no data beyond the
                // code.
                setResult(1,i);
                finish();
                // The transition is requested right after finish so the closing screen slides
                // down.
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });

        ImageButton loadBtn = (ImageButton) findViewById(R.id.load_btn);

        loadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CustomSettingsActivity.this);

                builder.setTitle("Load previous 7 day cycle");
                builder.setMessage("Are you sure you want to load your last saved 7 day cycle?");
                // With cancelling off, only Yes or Cancel can close the dialog.
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Each preset array must be non-null and hold at least 119 entries, or the
                        // copy loop below throws.
                        int [] oldCcts = settingsStore.getCustomCctsPreset();
                        int [] oldDims = settingsStore.getCustomDimsPreset();
                        int [] oldCctsTimes = settingsStore.getCustomCctsTimesPreset();
                        int [] oldDimsTimes = settingsStore.getCustomDimsTimesPreset();


                        for (int i = 0; i < 119; i++) {
                            storedCcts[i] = 0;
                            storedDims[i] = 0;
                            storedCctTimes[i] = 0;
                            storedDimTimes[i] = 0;
                        }

                        // Copies element by element into the arrays this activity already holds.
                        for (int i = 0; i < 119; i++) {
                            storedCcts[i] = oldCcts[i];
                            storedDims[i] = oldDims[i];
                            storedCctTimes[i] = oldCctsTimes[i];
                            storedDimTimes[i] = oldDimsTimes[i];
                        }

                        // Save data
                        settingsStore.setCustomCcts(storedCcts);
                        // Saving the restored week as current values means the next onResume
                        // reload shows it as well.
                        settingsStore.setCustomDims(storedDims);
                        settingsStore.setCustomCctsTimes(storedCctTimes);
                        settingsStore.setCustomDimsTimes(storedDimTimes);

                        // Plot the data
                        loadDay(selectedDay);

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    /**
     * Receives the tapped view; all buttons are reset first, then only the matching one is
     * highlighted, its label set and its day plotted.
     */
    public void onDayClicked(View view) {
        resetDayButtons();

        // An unknown id falls to default after the reset, leaving no button highlighted and the
        // chart unchanged.
        switch(view.getId()) {
            case R.id.d1_btn:
                dayCycleLabel.setText(getResources().getString(R.string.day_cycle_title, getString(R.string.monday)));

                day1Button.setBackgroundResource(R.drawable.circle_btn_selected);
                selectedDay  = 1;
                loadDay(selectedDay);
                break;
            case R.id.d2_btn:
                dayCycleLabel.setText(getResources().getString(R.string.day_cycle_title, getString(R.string.tuesday)));

                day2Button.setBackgroundResource(R.drawable.circle_btn_selected);
                selectedDay  = 2;
                loadDay(selectedDay);
                break;
            case R.id.d3_btn:
                dayCycleLabel.setText(getResources().getString(R.string.day_cycle_title, getString(R.string.wednesday)));

                day3Button.setBackgroundResource(R.drawable.circle_btn_selected);
                selectedDay  = 3;
                loadDay(selectedDay);
                break;
            case R.id.d4_btn:
                dayCycleLabel.setText(getResources().getString(R.string.day_cycle_title, getString(R.string.thursday)));

                day4Button.setBackgroundResource(R.drawable.circle_btn_selected);
                selectedDay  = 4;
                loadDay(selectedDay);
                break;
            case R.id.d5_btn:
                dayCycleLabel.setText(getResources().getString(R.string.day_cycle_title, getString(R.string.friday)));

                day5Button.setBackgroundResource(R.drawable.circle_btn_selected);
                selectedDay  = 5;
                loadDay(selectedDay);
                break;
            case R.id.d6_btn:
                dayCycleLabel.setText(getResources().getString(R.string.day_cycle_title, getString(R.string.saturday)));

                day6Button.setBackgroundResource(R.drawable.circle_btn_selected);
                selectedDay  = 6;
                loadDay(selectedDay);
                break;
            case R.id.d7_btn:
                dayCycleLabel.setText(getResources().getString(R.string.day_cycle_title, getString(R.string.sunday)));

                day7Button.setBackgroundResource(R.drawable.circle_btn_selected);
                // Sunday is slot 0 of the week arrays, not 7.
                selectedDay  = 0;
                loadDay(selectedDay);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each getter result replaces the array only when non-null; a null keeps the previous
        // array, which on first start holds zeros. The getters are called twice per line, once for
        // the check and once for the assignment.
        if (settingsStore.getCustomCcts() != null) storedCcts = settingsStore.getCustomCcts();
        if (settingsStore.getCustomDims() != null) storedDims = settingsStore.getCustomDims();
        if (settingsStore.getCustomCctsTimes() != null) storedCctTimes = settingsStore.getCustomCctsTimes();
        if (settingsStore.getCustomDimsTimes() != null) storedDimTimes = settingsStore.getCustomDimsTimes();

        // Plot the data
        loadDay(selectedDay);
    }
}
