/*
 * Edits one day of a seven-day CCT and dimming schedule. The caller passes the day's 17 points and
 * their times, plus the whole stored week. The point slider picks an index, and showPoint fills
 * the label and the two value sliders from it. A drag that ends on a value slider writes that
 * point and redraws the chart through plotDay. Save copies the 17 points into the week arrays at
 * weekDay * 17 and gives all four to SettingsStore before finishing; Cancel finishes without
 * writing anything.
 */
package com.melverel.humanitas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import c.a.a.a.c.i;
import c.a.a.a.c.j;
import c.a.a.a.c.k;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.melverel.humanitas.settings.SettingsStore;
import com.melverel.humanitas.settings.TimeAxisFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Day editor: one point of the chosen day at a time gets its CCT and dimming from two sliders;
 * Save writes the day into the week at weekDay * 17 and stores the week.
 */
public class CustomGraphActivity extends AppCompatActivity {
    private LineChart chart;

    SettingsStore settingsStore;

    /**
     * Day of the week whose points this screen edits; its points start at weekDay * 17 in the
     * stored arrays, so Tuesday (2) covers entries 34–50.
     */
    int weekDay;
    /**
     * Index into the four day arrays, taken straight from the point slider's progress, so that
     * slider must not go past 16.
     */
    int selectedPoint = 0;

    /**
     * One day's 17 points, edited in place: CCT in kelvin, dimming as the dim slider's progress,
     * and each point's time in half hours from 0 to 48.
     */
    int [] ccts;
    int [] dims;
    int [] cctTimes;
    int [] dimTimes;

    /**
     * The whole week as passed in, seven days of 17 points (119 entries); only Save writes into
     * them.
     */
    int [] storedCcts;
    int [] storedDims;
    int [] storedCctTimes;
    int [] storedDimTimes;

    TextView pointLabel;
    SeekBar cctSeekBar;
    SeekBar dimSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_graph);

        settingsStore = new SettingsStore(getApplicationContext());

        Intent intent = getIntent();
        weekDay = intent.getIntExtra("weekDay", 0);
        ccts = intent.getIntArrayExtra("ccts");
        dims = intent.getIntArrayExtra("dims");
        cctTimes = intent.getIntArrayExtra("cctTimes");
        dimTimes = intent.getIntArrayExtra("dimTimes");
        storedCcts = intent.getIntArrayExtra("stored_ccts");
        storedDims = intent.getIntArrayExtra("stored_dims");
        storedCctTimes = intent.getIntArrayExtra("stored_cctTimes");
        storedDimTimes = intent.getIntArrayExtra("stored_dimTimes");

        TextView title = (TextView) findViewById(R.id.custom_graph_title);
        title.setText(intent.getCharSequenceExtra("day_cycle"));

        chart = (LineChart) findViewById(R.id.custom_graph_linechart);
        pointLabel = (TextView) findViewById(R.id.point_label);
        cctSeekBar = (SeekBar) findViewById(R.id.cct_seekbar);
        dimSeekBar = (SeekBar) findViewById(R.id.dim_seekbar);

        SeekBar pointSeekBar = (SeekBar) findViewById(R.id.point_seekbar);
        pointSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                selectedPoint = progress;
                showPoint();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Values are taken when a drag ends, so moving the sliders to a newly chosen point changes
        // nothing.
        SeekBar.OnSeekBarChangeListener valueListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar == cctSeekBar) {
                    // Maps progress 0–100 linearly onto the stored CCT range, dividing last before
                    // truncating: with 2700–6500, progress 50 gives 50 * 3800 / 100 + 2700 = 4600
                    // K and progress 0 gives 2700 K.
                    ccts[selectedPoint] = seekBar.getProgress() * (settingsStore.getCctMax() - settingsStore.getCctMin()) / 100 + settingsStore.getCctMin();
                } else {
                    dims[selectedPoint] = seekBar.getProgress();
                }
                // showPoint brings the label and sliders in step with the stored value, then
                // plotDay rebuilds the chart from the arrays.
                showPoint();
                plotDay();
            }
        };
        cctSeekBar.setOnSeekBarChangeListener(valueListener);
        dimSeekBar.setOnSeekBarChangeListener(valueListener);

        Button saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites only the chosen day's 17 slots of each week array; the other six days
                // go back to the store unchanged.
                for (int n = 0; n < 17; n++) {
                    storedCcts[weekDay * 17 + n] = ccts[n];
                    storedDims[weekDay * 17 + n] = dims[n];
                    storedCctTimes[weekDay * 17 + n] = cctTimes[n];
                    storedDimTimes[weekDay * 17 + n] = dimTimes[n];
                }
                settingsStore.setCustomCcts(storedCcts);
                settingsStore.setCustomDims(storedDims);
                settingsStore.setCustomCctsTimes(storedCctTimes);
                settingsStore.setCustomDimsTimes(storedDimTimes);
                finish();
            }
        });

        Button cancelBtn = (Button) findViewById(R.id.cancel_graph_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without touching the week arrays or the store.
                finish();
            }
        });

        // Runs only after every view and listener is set up, since showPoint moves the value
        // sliders and plotDay uses the chart field.
        showPoint();
        plotDay();
    }

    /**
     * Shows the chosen point's time and values and moves the sliders to them.
     */
    private void showPoint() {
        // The time comes from cctTimes even where the dimming time differs; time 27 is 27 * 30 =
        // 810 minutes, giving "13:30  6500K  75%".
        pointLabel.setText(String.format("%1$s  %2$dK  %3$d%%",
                new TimeAxisFormatter().a(cctTimes[selectedPoint]), ccts[selectedPoint], dims[selectedPoint]));
        // The inverse of the drag mapping, truncated: 5000 K in a 2700–6500 range becomes 2300 *
        // 100 / 3800 = 60, which a drag ending there would store as 4980 K.
        cctSeekBar.setProgress((ccts[selectedPoint] - settingsStore.getCctMin()) * 100 / (settingsStore.getCctMax() - settingsStore.getCctMin()));
        dimSeekBar.setProgress(dims[selectedPoint]);
    }

    /**
     * Rebuilds the chart from scratch on every call: the axes get TimeAxisFormatter, the 0–48
     * half-hour span, the stored CCT bounds and 0–100, then both series are built from the current
     * day arrays.
     */
    public void plotDay() {
        chart.getXAxis().P(new TimeAxisFormatter());
        chart.getXAxis().h(Color.WHITE);
        chart.getXAxis().L(8);
        chart.getXAxis().D(0f);
        chart.getXAxis().C(48f);
        chart.getAxisLeft().D(settingsStore.getCctMin());
        chart.getAxisLeft().C(settingsStore.getCctMax());
        chart.getAxisRight().D(0f);
        chart.getAxisRight().C(100f);

        List<i> cctEntries = new ArrayList<>();
        List<i> dimEntries = new ArrayList<>();
        for (int n = 0; n < 17; n++) {
            cctEntries.add(new i(cctTimes[n], ccts[n]));
            dimEntries.add(new i(dimTimes[n], dims[n]));
        }
        k cctDataSet = new k(cctEntries, "CCT");
        cctDataSet.k0(c.a.a.a.b.i.a.LEFT);
        cctDataSet.v0(Color.argb(255, 144, 51, 115));
        k dimDataSet = new k(dimEntries, "DIM");
        dimDataSet.k0(c.a.a.a.b.i.a.RIGHT);
        dimDataSet.v0(Color.WHITE);
        // CCT goes in first and dimming second, and the tests read the data sets by that order: 0
        // for CCT, 1 for dimming.
        chart.setData(new j(cctDataSet, dimDataSet));
        chart.f(1500, Easing.EasingOption.Linear);
    }
}
