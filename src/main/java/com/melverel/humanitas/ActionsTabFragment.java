/*
 * Shows a day's colour-temperature and dimming schedule on a line chart and lets the user pick one
 * of three lighting modes through switches that turn each other off. Turning a switch on sends a
 * JSON command through ConnectActivity's shared connector when the store reports a login, then
 * replots: either the fixed 17-point HCL or HCL+ tables, or today's 17-point slice of the stored
 * 119-point custom week. Turning the last switch off falls back to flat curves built from the
 * stored single CCT and dimming values. SettingsStore is the shared state; custom curves are read
 * from it and seeded from BrightnessRange defaults when absent. Returning from the edit screen
 * reloads, resends and replots them while custom is on.
 */
package com.melverel.humanitas;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import android.support.v4.content.ContextCompat;

import c.a.a.a.c.i;
import c.a.a.a.c.j;
import c.a.a.a.c.k;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.melverel.humanitas.settings.BrightnessRange;
import com.melverel.humanitas.settings.DeviceStatus;
import com.melverel.humanitas.settings.PostRequestTask;
import com.melverel.humanitas.settings.SettingsStore;
import com.melverel.humanitas.settings.TimeAxisFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionsTabFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Must be assigned from outside before any switch is turned off, because resetAndShowCurves
     * dereferences it.
     */
    MainActivity mainActivity;
    private View rootView;
    private LineChart chart;
    private Switch hclSwitch;
    private Switch hclPlusSwitch;
    private Switch customSwitch;
    private Button editButton;
    private SettingsStore settingsStore;
    /**
     * Points collected by plotCurves. They are only appended to, never replaced, so every caller
     * clears them first or the previous curve's points remain on the chart.
     */
    List<i> cctEntries = new ArrayList<>();
    List<i> dimEntries = new ArrayList<>();
    k cctDataSet;
    k dimDataSet;
    /**
     * Filled by showDefaultCurves and resetAndShowCurves with the stored single CCT and dimming
     * value at all 17 points, which gives flat lines.
     */
    int[] defaultCcts = new int[17];
    int[] defaultDims = new int[17];

    // cct and dim times for 17 segments
    int[] defaultCctTimes = {0,3,6,9,12,15,18,21,24,27,30,33,36,39,42,45,48};
    int[] defaultDimTimes = {0,3,6,9,12,15,18,21,24,27,30,33,36,39,42,45,48};

    /**
     * X values run from 0 to 48 in steps of 3. plotCurves maps 1440 minutes onto 48 units, so each
     * step is 90 minutes and the 17 points cover a whole day.
     */
    int[] hclCcts = {2700, 2700, 2700, 2700, 2700, 3400, 6500, 5000, 5800, 6500, 5000, 4100, 3600, 3400, 2700, 2700, 2700};
    int[] hclDims = {75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75};
    int[] hclCctTimes = {0,3,6,9,12,15,18,21,24,27,30,33,36,39,42,45,48};
    int[] hclDimTimes = {0,3,6,9,12,15,18,21,24,27,30,33,36,39,42,45,48};
    int[] hclPlusCcts = {2700, 2700, 2700, 2700, 2700, 3400, 6500, 5000, 5800, 6500, 5000, 4100, 3600, 3400, 2700, 2700, 2700};
    /**
     * The CCT curve is the same as HCL. Only dimming differs, rising to 100 at x = 18 and x = 27.
     */
    int[] hclPlusDims = {75, 75, 75, 75, 75, 75, 100, 75, 75, 100, 75, 75, 75, 75, 75, 75, 75};
    int[] hclPlusCctTimes = {0,3,6,9,12,15,18,21,24,27,30,33,36,39,42,45,48};
    int[] hclPlusDimTimes = {0,3,6,9,12,15,18,21,24,27,30,33,36,39,42,45,48};
    /**
     * Seven days of 17 points each (7 × 17 = 119). loadStoredCurves replaces these arrays with
     * whatever SettingsStore returns, so the store's arrays must also reach index 118 for the
     * Saturday slice.
     */
    int[] customCcts = new int[119];
    int[] customDims = new int[119];
    int[] customCctTimes = new int[119];
    int[] customDimTimes = new int[119];

    /**
     * Today's 17-point slice of the custom week, refilled by loadDayData and plotted by
     * reloadCurves.
     */
    int[] dayCcts = new int[17];
    int[] dayDims = new int[17];
    int[] dayCctTimes = new int[17];
    int[] dayDimTimes = new int[17];

    /**
     * Holds 0 for Sunday through 6 for Saturday, as set in onResume.
     */
    private int weekDay = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates and wires views. Neither this method nor onResume plots anything, so the
        // chart stays empty until a switch changes or another caller plots.
        rootView = inflater.inflate(R.layout.actions_tab_activity, container, false);
        settingsStore = new SettingsStore(getContext());

        hclSwitch = (Switch) rootView.findViewById(R.id.hcl_switch);
        hclPlusSwitch = (Switch) rootView.findViewById(R.id.hclPlus_switch);
        customSwitch = (Switch) rootView.findViewById(R.id.custom_switch);
        registerSwitchListeners();

        editButton = (Button) rootView.findViewById(R.id.edit_btn);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), CustomSettingsActivity.class);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not inspected, so the curves are reloaded and resent however the edit
        // screen closed, but only while the custom switch is on.
        if (requestCode == 1) {
            if (isCustomOn()) {
                // Loading before sending makes sendCustomSettings read the store's current arrays
                // rather than ones left from an earlier load.
                loadStoredCurves();
                sendCustomSettings();
                reloadCurves();
            }
        }
    }

    public void reloadCurves() {
        cctEntries.clear();
        dimEntries.clear();
        Log.d("WeekDay", "WEEKDAY: " + weekDay);
        loadDayData(weekDay);
        // getView() returns null before onCreateView has returned, so this must run only while the
        // view exists.
        plotCurves(getView(), dayCctTimes, dayDimTimes, dayCcts, dayDims);
    }

    public void loadDayData(int dayOfWeek) {
        loadStoredCurves();
        clearDayData();
        int v = 0;
        // Day d occupies indices 17d to 17d+16; for Monday (1) that is 17 through 33. dayOfWeek
        // must be 0 to 6, or the read runs past the 119-element arrays.
        for (int i = dayOfWeek * 17; i < ((dayOfWeek+1)*17); i++) {
            dayCcts[v] = customCcts[i];
            dayDims[v] = customDims[i];
            dayCctTimes[v] = customCctTimes[i];
            dayDimTimes[v] = customDimTimes[i];
            v++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers the days Sunday 1 to Saturday 7. Adding 6 and taking mod 7 gives Sunday
        // (1+6)%7 = 0, Monday (2+6)%7 = 1 and Saturday (7+6)%7 = 6, which is the slice order
        // loadDayData indexes by.
        weekDay = ((calendar.get(Calendar.DAY_OF_WEEK) + 7 - 1) % 7);
        // This only fills the day arrays. Nothing is plotted until reloadCurves or a switch
        // handler runs.
        loadDayData(weekDay);
    }

    private void setupChart() {
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.setScaleYEnabled(false);
        chart.setDescription(null);
        chart.getLegend().g(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.getXAxis().T(c.a.a.a.b.h.a.BOTTOM);
        chart.getXAxis().I(true);
        chart.getXAxis().H(1f);
        chart.getXAxis().h(Color.WHITE);
        chart.getXAxis().F(false);
        chart.getXAxis().L(8);
        chart.getXAxis().P(new TimeAxisFormatter());
        chart.getXAxis().D(0f);
        // The x range is fixed at 0 to 48, the span of every time array in this class.
        chart.getXAxis().C(48f);
        // The left-axis bounds are read from the store on each call, so changed CCT limits apply
        // from the next plot.
        chart.getAxisLeft().D(settingsStore.getCctMin());
        chart.getAxisLeft().C(settingsStore.getCctMax());
        chart.getAxisLeft().K(1f);
        chart.getAxisLeft().E(false);
        chart.getAxisLeft().G(true);
        chart.getAxisLeft().J(Color.WHITE);
        chart.getAxisLeft().h(Color.WHITE);
        chart.getAxisLeft().E(true);
        chart.getAxisLeft().M(3, true);
        chart.getAxisRight().g(true);
        // The right axis spans 0 to 100, the range of the dimming values.
        chart.getAxisRight().D(0f);
        chart.getAxisRight().C(100f);
        chart.getAxisRight().h(Color.WHITE);
    }

    private void configureCctDataSet(Boolean bool) {
        // The LEFT constant here and RIGHT in configureDimDataSet keep the two curves apart;
        // setupChart gives the left axis the stored CCT bounds and the right axis 0 to 100.
        cctDataSet.k0(c.a.a.a.b.i.a.LEFT);
        cctDataSet.n0(true);
        cctDataSet.v0(Color.argb(255, 144, 51, 115));
        cctDataSet.w0(false);
        cctDataSet.F0(bool);
        cctDataSet.E0(8f);
        cctDataSet.m0(bool);
        cctDataSet.o0(Color.WHITE);
        cctDataSet.D0(Color.WHITE);
        cctDataSet.x0(1f);
        cctDataSet.G0(k.a.CUBIC_BEZIER);
        cctDataSet.B0(1f);
        cctDataSet.l0(Color.LTGRAY);
        cctDataSet.y0(true);
        // On JELLY_BEAN_MR2 and later the color_temp_fade drawable is passed; older API levels get
        // Color.WHITE in its place.
        if (c.a.a.a.i.i.q() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.color_temp_fade);
            cctDataSet.A0(drawable);
        } else {
            cctDataSet.z0(Color.WHITE);
        }
    }

    private void configureDimDataSet(Boolean bool) {
        dimDataSet.k0(c.a.a.a.b.i.a.RIGHT);
        dimDataSet.n0(bool);
        dimDataSet.w0(false);
        dimDataSet.x0(1f);
        dimDataSet.G0(k.a.HORIZONTAL_BEZIER);
        dimDataSet.F0(bool);
        dimDataSet.E0(8f);
        dimDataSet.m0(bool);
        dimDataSet.o0(Color.WHITE);
        dimDataSet.D0(Color.WHITE);
        dimDataSet.B0(3f);
        dimDataSet.v0(Color.argb(255, 144, 51, 115));
        dimDataSet.l0(Color.LTGRAY);
    }

    protected void clearEntries() {
        cctEntries.clear();
        dimEntries.clear();
    }

    public void plotCurves(View rootView, int[] ts, int[] ts1, int[] values, int[] dimValues) {
        chart = (LineChart) rootView.findViewById(R.id.dataLineChart);
        setupChart();
        c.a.a.a.i.i.t(getActivity());
        // Each point pairs ts[i] with values[i], so values must be at least as long as ts. The
        // same holds for ts1 and dimValues.
        for(int i = 0; i < ts.length; i++) {
            cctEntries.add(new i(ts[i], values[i]));
        }
        cctDataSet = new k(cctEntries, "CCT");
        configureCctDataSet(Boolean.FALSE);
        for (int i = 0; i < ts1.length; i++) {
            dimEntries.add(new i(ts1[i], dimValues[i]));
        }
        dimDataSet = new k(dimEntries, "DIM");
        configureDimDataSet(Boolean.FALSE);
        j lineData = new j(cctDataSet, dimDataSet);
        chart.setData(lineData);
        chart.f(1500, Easing.EasingOption.Linear);

        Calendar now = Calendar.getInstance();
        float hour = now.get(Calendar.HOUR_OF_DAY);
        float minute = now.get(Calendar.MINUTE);

        // Maps the current time onto the 0 to 48 axis: 14:30 gives 870 minutes, and 870 × 48 /
        // 1440 = 29. The result is only logged, not drawn.
        float totalMinute = (hour * 60) + minute;
        float position = ((totalMinute * 48f) / 1440f);

        Log.e("ActionsTabActivity", "hour: " + hour);
        Log.e("ActionsTabActivity", "minute: " + minute);
        Log.e("ActionsTabActivity", "totalMinute: " + totalMinute);
        Log.e("ActionsTabActivity", "position before: " + position);

        Log.e("ActionsTabActivity", "position floor: " + Math.floor(position));

    }

    public void registerSwitchListeners() {
        // All three switches share this fragment as their listener, so onCheckedChanged dispatches
        // on the view id.
        hclSwitch.setOnCheckedChangeListener(this);
        hclPlusSwitch.setOnCheckedChangeListener(this);
        customSwitch.setOnCheckedChangeListener(this);
    }


    public void removeListeners() {
        // With the listeners detached, setChecked can run without re-entering onCheckedChanged.
        hclSwitch.setOnCheckedChangeListener(null);
        hclPlusSwitch.setOnCheckedChangeListener(null);
        customSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch(compoundButton.getId()) {
            case R.id.hcl_switch:
                if (isChecked) {
                    Log.i("SWITCH one", "SWITCH ONE: ON");
                    // setSwitches turns the other two switches off while the listeners are still
                    // attached. This re-enters the method with isChecked false for each switch
                    // that was on. Those calls reach resetAndShowCurves, whose all-off check fails
                    // because this switch is already on, so nothing is reset or sent.
                    setSwitches(true, false, false);
                    sendHcl();
                    plotHclCurves();
                } else {
                    Log.i("SWITCH one", "SWITCH ONE: OFF");
                    // This acts only if this was the last switch on; otherwise another mode is
                    // active and its curves stay on the chart.
                    resetAndShowCurves();
                    // isChecked is always false in this branch, so this call never runs.
                    if (isChecked) {
                        setSwitches(isChecked, false, false);
                    }
                }
               break;
            case R.id.hclPlus_switch:
                if (isChecked) {
                    Log.i("SWITCH two", "SWITCH TWO: ON");
                    setSwitches(false, true, false);
                    sendHclPlus();
                    plotHclPlusCurves();
                } else {
                    Log.i("SWITCH two", "SWITCH TWO: OFF");
                    resetAndShowCurves();
                    if (isChecked) {
                        setSwitches(false, isChecked, false);
                    }
                }
                break;
            case R.id.custom_switch:
                if (isChecked) {
                    Log.i("SWITCH three", "SWITCH THREE: ON");
                    setSwitches(false, false, true);
                    loadStoredCurves();
                    sendCustomSettings();
                    reloadCurves();
                } else {
                    Log.i("SWITCH three", "SWITCH THREE: OFF");
                    resetAndShowCurves();
                    if (isChecked) {
                        setSwitches(false, false, isChecked);
                    }
                }
                break;
            default:
                // Reached only for an id other than the three switches; it turns all three off.
                setSwitches(false, false, false);
        }
    }

    // helper method to set states
    protected void setSwitches(Boolean hcl, Boolean hclPlus, Boolean custom) {
        // Each setChecked that changes a switch's state fires onCheckedChanged while the listeners
        // are registered.
        hclSwitch.setChecked(hcl);
        hclPlusSwitch.setChecked(hclPlus);
        customSwitch.setChecked(custom);
    }

    public void showDefaultCurves() {
        // The same flat-curve fallback as resetAndShowCurves, but nothing is sent to the device.
        if (allSwitchesOff()) {
            clearEntries();
            for (int a = 0; a < 17; a++) {
                defaultCcts[a] = settingsStore.getCctValue();
                defaultDims[a] = settingsStore.getDimmingValue();
            }
            plotCurves(rootView, defaultCctTimes, defaultDimTimes, defaultCcts, defaultDims);
        }
    }

    public void plotHclCurves() {
        clearEntries();
        plotCurves(getView(), hclCctTimes, hclDimTimes, hclCcts, hclDims);
    }

    public void plotHclPlusCurves() {
        clearEntries();
        plotCurves(getView(), hclPlusCctTimes, hclPlusDimTimes, hclPlusCcts, hclPlusDims);
    }

    public void resetAndShowCurves() {
        if (allSwitchesOff()) {
            clearEntries();
            for (int a = 0; a < 17; a++) {
                defaultCcts[a] = settingsStore.getCctValue();
                defaultDims[a] = settingsStore.getDimmingValue();
            }
            // Hands off to mainActivity's controlFragment to send its settings JSON before the
            // flat curves are plotted.
            mainActivity.controlFragment.sendSettingsJson();
            plotCurves(rootView, defaultCctTimes, defaultDimTimes, defaultCcts, defaultDims);
        }
    }

    private boolean allSwitchesOff() {
        return !(hclSwitch.isChecked() || hclPlusSwitch.isChecked() || customSwitch.isChecked());
    }

    public boolean isCustomOn() {
        return customSwitch.isChecked();
    }

    private void sendHcl() {

        JSONObject ref = new JSONObject();
        String task = "";

        // If put throws, task stays empty, and the empty string is what gets logged and sent.
        try {
            ref.put("hcl", true);
            task = ref.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("JSON", task);

        // Nothing is sent unless the store reports a login. The caller plots the curves either
        // way.
        if (settingsStore.getLoggedIn()) {
            ConnectActivity.mainViewModel.connector.sendText(task);
        }

    }

    private void sendHclPlus() {

        JSONObject ref = new JSONObject();
        String task = "";

        try {
            ref.put("hcl_plus", true);
            task = ref.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("JSON", task);

        if (settingsStore.getLoggedIn()) {
            ConnectActivity.mainViewModel.connector.sendText(task);
        }

    }

    private void sendCustomSettings() {

        int ccts[] = customCcts;
        int dims[] = customDims;
        int cctTimes[] = customCctTimes;
        int dimTimes[] = customDimTimes;

        String task = "";
        JSONObject ref = new JSONObject();


        try {
            ref.put("custom", true);
            JSONArray pack = new JSONArray();
            JSONObject xy = new JSONObject();
            // colour temperatures are sent as mireds
            int k[] = new int[119];
            // Uses integer division of 1,000,000 by the Kelvin value: 2700 gives 370 and 6500
            // gives 153. Every stored CCT must be nonzero, and the stored array must hold no more
            // than the 119 slots of the output array.
            for (int i=0; i<ccts.length; i++) {
                k[i] = 1000000/ccts[i];
            }
            // Arrays.toString turns each array into a single string such as "[370, 370, ...]", so
            // these JSON fields carry strings, not JSON arrays. The dims and both time arrays are
            // sent as stored.
            xy.put("ccts", Arrays.toString(k));
            xy.put("dims", Arrays.toString(dims));
            xy.put("ctimes",Arrays.toString(cctTimes));
            xy.put("dtimes",Arrays.toString(dimTimes));
            ref.put("custom_data",xy);
            task = ref.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("JSON", task);

        if (settingsStore.getLoggedIn()) {
            // Both toasts are shown right after sendText returns; neither waits for a reply.
            Toast.makeText(getContext(), "Sending...", Toast.LENGTH_LONG).show();
            ConnectActivity.mainViewModel.connector.sendText(task);
            if (new DeviceStatus(getContext()).isConnectedToNetwork()) {
                new PostRequestTask();
            }
            Toast.makeText(getContext(), "Sent!", Toast.LENGTH_LONG).show();
        }

    }

    public void loadStoredCurves() {
        // All four arrays follow the same rule. The stored array is used if present; otherwise the
        // BrightnessRange default is written to the store and read back, so later calls find it
        // there.
        if (settingsStore.getCustomCcts() != null) {
            customCcts = settingsStore.getCustomCcts();
        } else {
            Log.i("Hello", "Storing ccts");
            settingsStore.setCustomCcts(BrightnessRange.defaultCcts);
            customCcts = settingsStore.getCustomCcts();
        }
        if (settingsStore.getCustomDims() != null) {
            customDims = settingsStore.getCustomDims();
        } else {
            Log.i("Hello", "Storing dims");
            settingsStore.setCustomDims(BrightnessRange.defaultDims);
            customDims = settingsStore.getCustomDims();
        }
        if (settingsStore.getCustomCctsTimes() != null) {
            customCctTimes = settingsStore.getCustomCctsTimes();
        } else {
            Log.i("Hello", "Storing ccts times");
            settingsStore.setCustomCctsTimes(BrightnessRange.defaultCctTimes);
            customCctTimes = settingsStore.getCustomCctsTimes();
        }
        if (settingsStore.getCustomDimsTimes() != null) {
            customDimTimes = settingsStore.getCustomDimsTimes();
        } else {
            Log.i("Hello", "Storing dim times");
            settingsStore.setCustomDimsTimes(BrightnessRange.defaultDimTimes);
            customDimTimes = settingsStore.getCustomDimsTimes();
        }
    }

    public void clearDayData() {
        // Zeroes all 17 slots, and loadDayData then overwrites every one of them.
        for (int i = 0; i < 17; i++) {
            dayCcts[i] = 0;
            dayDims[i] = 0;
            dayCctTimes[i] = 0;
            dayDimTimes[i] = 0;
        }
    }
}
