/*
 * Hosts the two-tab lighting screen and keeps it in step with a connected device through the
 * shared view model in ConnectActivity. On creation it seeds the stored preset curves and links a
 * pager to the tab bar. When the stored login flag is set, it also observes incoming JSON commands
 * and the connection state, and sends the phone's time to the device. Each incoming command is
 * parsed and written to SettingsStore. About 100 ms later it is pushed into the control and mode
 * fragments that the pager adapter created and stored in this activity's fields. Losing the
 * connection clears the login flag and closes the screen.
 */
package com.melverel.humanitas;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melverel.humanitas.adapter.BleDevice;
import com.melverel.humanitas.settings.BrightnessRange;
import com.melverel.humanitas.settings.SettingsStore;

public class MainActivity extends AppCompatActivity {

    public ActionsTabFragment modeFragment;
    public ControlFragment controlFragment;
    /**
     * Refers to this activity so the anonymous listeners and the pager adapter can hand it to
     * observers and fragments without a qualified this.
     */
    public MainActivity hostActivity = this;

    /**
     * Every command applyCommand converts is stored here before the fragments read it back.
     */
    SettingsStore deviceSettings;

    private SectionsPagerAdapter pagerAdapter;
    ViewPager viewPager;

    /**
     * Observers for the connection state and for incoming JSON commands.
     */
    public static Observer<Boolean> connectionObserver;
    /**
     * Static, so each logged-in onCreate replaces the observers of any previous instance;
     * onDestroy passes connectionObserver back to the connected state.
     */
    public static Observer<String> jsonObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        deviceSettings = new SettingsStore(getApplicationContext());
        // Each preset is written only when absent, so stored values survive later launches and
        // only a first run receives the BrightnessRange defaults.
        if (deviceSettings.getCustomCctsPreset() == null){
            deviceSettings.setCustomCctsPreset(BrightnessRange.CCT_PRESET);
        }
        if (deviceSettings.getCustomDimsPreset() == null){
            deviceSettings.setCustomDimsPreset(BrightnessRange.DIMS_PRESET);
        }
        if (deviceSettings.getCustomCctsTimesPreset() == null){
            deviceSettings.setCustomCctsTimesPreset(BrightnessRange.CCT_TIMES_PRESET);
        }
        if (deviceSettings.getCustomDimsTimesPreset() == null){
            deviceSettings.setCustomDimsTimesPreset(BrightnessRange.DIMS_TIMES_PRESET);
        }

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.menuTabLayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The two listeners link pager and tabs both ways: swiping changes the selected tab, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        BleDevice bleDevice = getIntent().getParcelableExtra("com.melverel.EXTRA_DEVICE");

        // send the power command to the device
        ImageButton powerButton = findViewById(R.id.power_btn);
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPowerCommand();
            }
        });

        // launch the settings activity
        ImageButton settingsBtn = findViewById(R.id.settings_btn);
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(settingsIntent);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });

        // Observers and the time sync are set up only for a logged-in session; without it, no
        // incoming commands are observed by this screen.
        if (deviceSettings.getLoggedIn()){
            jsonObserver = new Observer<String>() {
                @Override
                public void onChanged(final String jsonString) {
                    // Update the UI if this data variable changes
                    if (jsonString != null){
                        try {
                            JSONObject jsonObj = new JSONObject(jsonString);
                            Log.i("JSONObject", "successfully parsed: " + jsonObj.toString() );
                            applyCommand(jsonObj);
                            // Cleared only after applyCommand returns; a string that fails to
                            // parse goes to the catch and is not cleared.
                            ConnectActivity.mainViewModel.setMessageData(null);

                        } catch (Throwable t) {
                            Log.e("Humanitas", "Could not parse malformed JSON: \"" + jsonString + "\"");
                        }
                    }
                }
            };
            ConnectActivity.mainViewModel.getMessageData().observe(hostActivity, jsonObserver);

            /**
             * The observer for receiving connection state updates from the device.
             */
            connectionObserver = new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean connected) {
                    // Only false acts, and true is ignored. The login flag is cleared before
                    // finishing, so sendPowerCommand then sends nothing.
                    if (!connected) {
                        deviceSettings.setLoggedIn(false);
                        ConnectActivity.mainViewModel.isConnected().removeObserver(connectionObserver);
                        finish();
                    }
                }
            };
            ConnectActivity.mainViewModel.isConnected().observe(hostActivity, connectionObserver);
            // Sent once for each creation of a logged-in screen; sendTimeSync itself does not
            // check the login flag.
            sendTimeSync();
        }
    }

    /**
     * Dispatches on which key is present, checked in this order: name is a full state report, cct
     * is a brightness update, and modum is a mode switch naming hcl, hcl_plus or custom. A message
     * with both name and cct always takes the first branch, and one with none of the three keys is
     * ignored. Values are stored at once, while fragment updates run 100 ms later and rely on the
     * pager having created both fragments.
     */
    public void applyCommand(final JSONObject commandObj){
        if (commandObj.has("name")) {
            Log.i("Parsed Object:", "Request has arrived!");
            try {
                // All scalar keys are read before anything is stored, so a missing or mistyped key
                // throws into the catch and leaves the settings untouched.
                String name = commandObj.getString("name");
                int cct = commandObj.getInt("cct");
                int dimming = commandObj.getInt("dimming");
                // get curves
                final boolean hcl = commandObj.getBoolean("hcl");
                final boolean hclPlus = commandObj.getBoolean("hcl_plus");
                final boolean custom = commandObj.getBoolean("custom");

                deviceSettings.setModumName(name);
                deviceSettings.setCctValue(cct);
                deviceSettings.setDimmingValue(dimming);

                // convert the cct value to slider progress
                double presentCct = deviceSettings.getCctValue() - deviceSettings.getCctMin();
                double tempInterval = deviceSettings.getCctMax() - deviceSettings.getCctMin();
                double step = tempInterval / 100.0d;

                final double progress = presentCct / step;

                // By now name, CCT and dimming are already stored; a failure reading these arrays
                // keeps those, but skips the arrays and the UI update.
                if (custom) {
                    JSONArray ccts = commandObj.getJSONArray("ccts");
                    JSONArray dims = commandObj.getJSONArray("dims");
                    JSONArray ctimes = commandObj.getJSONArray("ctimes");
                    JSONArray dtimes = commandObj.getJSONArray("dtimes");

                    int j = ccts.length();
                    int[] cctsOut = new int[j];
                    int[] dimsOut = new int[dims.length()];
                    int[] ctimesOut = new int[ctimes.length()];
                    int[] dtimesOut = new int[dtimes.length()];

                    // Runs over the ccts length. Each CCT entry is stored as 1000000 divided by
                    // the received value, so 250 becomes 4000; dims and times are copied
                    // unchanged.
                    for (int h = 0; h < j; h++){
                        cctsOut[h] = 1000000 / ccts.getInt(h);
                        dimsOut[h] = dims.getInt(h);
                        ctimesOut[h] = ctimes.getInt(h);
                        dtimesOut[h] = dtimes.getInt(h);
                    }
                    deviceSettings.setCustomCcts(cctsOut);
                    deviceSettings.setCustomDims(dimsOut);
                    deviceSettings.setCustomCctsTimes(ctimesOut);
                    deviceSettings.setCustomDimsTimes(dtimesOut);
                }

                // The Handler posts to the queue of the thread running this method, so the
                // fragment updates run after the current callback has returned.
                Handler stateHandler = new Handler();
                stateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controlFragment.cctSeekBar.setProgress((int) progress);
                        modeFragment.removeListeners();
                        // Switches are changed only while their listeners are removed; keep
                        // removeListeners before setSwitches and registerSwitchListeners after.
                        modeFragment.setSwitches(hcl, hclPlus, custom);
                        modeFragment.registerSwitchListeners();
                        // Curve choice follows flag priority: hcl over hcl_plus over custom, and
                        // the default curves when none is set.
                        if (hcl) {
                            modeFragment.plotHclCurves();
                        } else if (hclPlus) {
                            modeFragment.plotHclPlusCurves();
                        } else if (custom) {
                            modeFragment.reloadCurves();
                        } else {
                            modeFragment.showDefaultCurves();
                        }
                    }
                }, 100);

            } catch (Throwable t) {
                Log.e("Humanitas", "Could not find key");
            }

            return;
        } else if (commandObj.has("cct")) {
            try {
                int cct = commandObj.getInt("cct");
                int dimming = commandObj.getInt("dimming");

                deviceSettings.setCctValue(cct);
                deviceSettings.setDimmingValue(dimming);

                // convert the cct value to slider progress
                double presentCct = deviceSettings.getCctValue() - deviceSettings.getCctMin();
                double tempInterval = deviceSettings.getCctMax() - deviceSettings.getCctMin();

                double step = tempInterval / 100.0d;

                final double progress = presentCct / step;

                Handler stateHandler = new Handler();
                stateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controlFragment.cctSeekBar.setProgress((int) progress);
                        modeFragment.removeListeners();
                        modeFragment.setSwitches(false, false, false);
                        modeFragment.registerSwitchListeners();
                        // Plotted once the switches are off; showDefaultCurves does nothing while
                        // one is on.
                        modeFragment.showDefaultCurves();
                    }
                }, 100);

            } catch (Throwable t) {
                Log.e("Humanitas", "Could not find key");
            }
        } else if (commandObj.has("modum")){
            try {
                if (commandObj.has("hcl")){
                    Handler hclPlotHandler = new Handler();
                    hclPlotHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            modeFragment.removeListeners();
                            modeFragment.setSwitches(true, false, false);
                            modeFragment.registerSwitchListeners();
                            modeFragment.plotHclCurves();
                        }
                    }, 100);
                } else if (commandObj.has("hcl_plus")) {
                    Handler hclPlotHandler = new Handler();
                    hclPlotHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            modeFragment.removeListeners();
                            modeFragment.setSwitches(false, true, false);
                            modeFragment.registerSwitchListeners();
                            modeFragment.plotHclPlusCurves();
                        }
                    }, 100);
                } else if (commandObj.has("custom")){
                    // Read before posting, so a missing or non-boolean custom value throws into
                    // the outer catch and nothing is scheduled.
                    final boolean customEnabled = commandObj.getBoolean("custom");
                    Handler hclPlotHandler = new Handler();
                    hclPlotHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Arrays are parsed inside the delayed task. A JSONException is only
                            // printed, and the custom switch and curve reload still run from the
                            // stored arrays, as they also do when custom is false.
                            if (customEnabled) {
                                try {
                                    JSONArray ccts = commandObj.getJSONArray("ccts");
                                    JSONArray dims = commandObj.getJSONArray("dims");
                                    JSONArray ctimes = commandObj.getJSONArray("ctimes");
                                    JSONArray dtimes = commandObj.getJSONArray("dtimes");

                                    int j = ccts.length();
                                    int[] cctsOut = new int[j];
                                    int[] dimsOut = new int[dims.length()];
                                    int[] ctimesOut = new int[ctimes.length()];
                                    int[] dtimesOut = new int[dtimes.length()];

                                    for (int h = 0; h < j; h++){
                                        cctsOut[h] = 1000000 / ccts.getInt(h);
                                        dimsOut[h] = dims.getInt(h);
                                        ctimesOut[h] = ctimes.getInt(h);
                                        dtimesOut[h] = dtimes.getInt(h);
                                    }
                                    deviceSettings.setCustomCcts(cctsOut);
                                    deviceSettings.setCustomDims(dimsOut);
                                    deviceSettings.setCustomCctsTimes(ctimesOut);
                                    deviceSettings.setCustomDimsTimes(dtimesOut);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            modeFragment.removeListeners();
                            modeFragment.setSwitches(false, false, true);
                            modeFragment.registerSwitchListeners();
                            modeFragment.reloadCurves();
                        }
                    }, 100);
                }
            } catch (Throwable t) {
                Log.e("Humanitas", "Could not find key");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only acts while still logged in and not for a configuration change, whose new screen
        // keeps the link; after a disconnect, the connection observer has already cleared the flag.
        if (deviceSettings.getLoggedIn() && !isChangingConfigurations()) {
            ConnectActivity.mainViewModel.isConnected().removeObserver(connectionObserver);
            deviceSettings.setLoggedIn(false);
        }
    }

    /**
     * Builds {"power":1} and logs it; it is sent only while the login flag is set.
     */
    private void sendPowerCommand(){
        JSONObject powerObj = new JSONObject();

        String JSONCommand = "";

        try {
            powerObj.put("power", 1);
            JSONCommand = powerObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("JSON", JSONCommand);
        if (deviceSettings.getLoggedIn()) {
            ConnectActivity.mainViewModel.connector.sendText(JSONCommand);
        }
    }
    /**
     * Sends one message with a time marker and local date and time fields, using the 24-hour field
     * for hours. Calendar.MONTH counts from zero, so the increment turns March's 2 into the 3 that
     * is sent.
     */
    private void sendTimeSync() {
        JSONObject timeObj = new JSONObject();

        Date currentDate = new Date();

        Calendar cal = new GregorianCalendar();
        cal.setTime(currentDate);

        String JSONCommand = "";
        int year, month, day, hours, minutes, seconds;
        try {
            timeObj.put("time", 1);
            year = cal.get(Calendar.YEAR);
            day = cal.get(Calendar.DAY_OF_MONTH);
            month = cal.get(Calendar.MONTH);
            month++;
            hours = cal.get(Calendar.HOUR_OF_DAY);
            minutes = cal.get(Calendar.MINUTE);
            seconds = cal.get(Calendar.SECOND);

            timeObj.put("year", year);
            timeObj.put("day", day);
            timeObj.put("month", month);
            timeObj.put("hours", hours);
            timeObj.put("minutes", minutes);
            timeObj.put("seconds", seconds);
            JSONCommand = timeObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("JSON", JSONCommand);
        ConnectActivity.mainViewModel.connector.sendText(JSONCommand);
    }

    /**
     * Supplies the two tab fragments and records each one it builds in the activity fields that
     * applyCommand later uses.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter implements Serializable {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    controlFragment = new ControlFragment();
                    // ControlFragment receives the activity through a static field, and
                    // ActionsTabFragment through an instance field.
                    ControlFragment.mainActivity = hostActivity;
                    return controlFragment;
                case 1:
                    modeFragment = new ActionsTabFragment();
                    Handler syncHandler = new Handler();
                    // Default curves are drawn 100 ms later rather than now, since the fragment
                    // has only just been constructed.
                    syncHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            modeFragment.showDefaultCurves();
                        }
                    }, 100);
                    modeFragment.mainActivity = hostActivity;
                    return modeFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the positions getItem can build.
            return 2;
        }
    }
}
