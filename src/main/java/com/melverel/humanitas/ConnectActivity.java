/*
 * Lists nearby BLE devices from ScannerViewModel and asks for location permission or Bluetooth
 * first when either is missing. Picking a device connects through a MainViewModel kept in a static
 * field, and 100 ms later a ConnectRunnable starts watching the connection state. Once connected,
 * ConnectResultObserver either sends the request and opens MainActivity, or calls
 * fetchDeviceSettings, whose observer waits for a JSON message carrying the pin and shows
 * showPinDialog. Each exit path of the dialog removes both observers, so a later selection starts
 * clean. The skip button opens MainActivity with a fixed CCT range and no device.
 */
package com.melverel.humanitas;

import android.Manifest;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melverel.humanitas.adapter.BleDevice;
import com.melverel.humanitas.adapter.DevicesAdapter;
import com.melverel.humanitas.models.MainViewModel;
import com.melverel.humanitas.models.ScannerState;
import com.melverel.humanitas.models.ScannerViewModel;
import com.melverel.humanitas.settings.DeviceStatus;
import com.melverel.humanitas.settings.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectActivity extends AppCompatActivity implements DevicesAdapter.DeviceClickListener {

    /**
     * Static so that ConnectRunnable and ConnectResultObserver can reach it; it is assigned only
     * in onDeviceSelected, so sendRequest and the dialog need a device to have been selected
     * first.
     */
    public static MainViewModel mainViewModel;

    @BindView(R.id.permissions_required) View locationPermissions;
    @BindView(R.id.bluetooth_required) View bluetoothPermissions;
    @BindView(R.id.grant_permission_btn) Button grantPermissionsBtn;
    @BindView(R.id.settings_permission_btn) Button settingsPermissionBtn;
    private ScannerViewModel scannerViewModel;
    private RecyclerView devicesRecyclerView;
    public Observer<String> deviceInfoObserver;
    /**
     * Static, set by ConnectRunnable, and removed here by reference when a dialog closes or a new
     * device is selected.
     */
    public static Observer<Boolean> connectedObserver;
    SettingsStore settingsStore;
    /**
     * Read by ConnectResultObserver: while false, a successful connection goes through the pin
     * check instead of opening MainActivity directly.
     */
    boolean alreadyConnected = false;
    private void showPinDialog(final int pin, final int defaultPin, final BleDevice device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter Pin");
        builder.setCancelable(false);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        builder.setView(input);

        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String enteredPin = input.getText().toString();
                // Strip leading zeros unless they precede a decimal point
                while (true) {
                    if(enteredPin.startsWith("0")) {
                        if(enteredPin.length() < 2) break;
                        if(!enteredPin.substring(1, 2).equalsIgnoreCase(".")) {
                            enteredPin = enteredPin.substring(1);
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // Either the device's current pin or its default pin is accepted, compared as
                // decimal strings.
                if (!enteredPin.equalsIgnoreCase(String.valueOf(pin)) && !enteredPin.equalsIgnoreCase(String.valueOf(defaultPin))) {
                    Toast.makeText(getApplicationContext(), "Wrong pin entered", Toast.LENGTH_LONG).show();
                    // A wrong pin drops the connection and detaches both observers, so the user
                    // must select the device again.
                    mainViewModel.disconnect();
                    mainViewModel.getMessageData().removeObserver(deviceInfoObserver);
                    mainViewModel.isConnected().removeObserver(connectedObserver);
                } else {
                    sendRequest();
                    mainViewModel.getMessageData().removeObserver(deviceInfoObserver);
                    mainViewModel.isConnected().removeObserver(connectedObserver);

                    dialog.cancel();
                    settingsStore.setLoggedIn(true);
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.putExtra("com.melverel.EXTRA_DEVICE", device);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainViewModel.disconnect();
                mainViewModel.getMessageData().removeObserver(deviceInfoObserver);
                mainViewModel.isConnected().removeObserver(connectedObserver);
                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    final void fetchDeviceSettings(final BleDevice device) {
        deviceInfoObserver = new Observer<String>() {
            @Override
            public void onChanged(final String s) {
                if (s != null) {
                    try {
                        JSONObject obj = new JSONObject(s);
                        Log.i("JSONObject", "successfully parsed device info");

                        // Only a message with a pin key is treated as device info; any missing
                        // default_pin, cmin or cmax makes getInt throw, which the catch below
                        // logs.
                        if (obj.has("pin")) {
                            int defaultPin = obj.getInt("default_pin");
                            int pin = obj.getInt("pin");
                            int cmin = obj.getInt("cmin");
                            int cmax = obj.getInt("cmax");
                            // The CCT range is stored before the pin is checked, so it stays saved
                            // even when the pin is rejected.
                            settingsStore.setCctMin(cmin);
                            settingsStore.setCctMax(cmax);

                            showPinDialog(pin, defaultPin, device);
                        }
                        // Clearing the message keeps the same payload from being handled again;
                        // the null check above then ignores the cleared value.
                        mainViewModel.setMessageData(null);
                    } catch (Throwable e) {
                        Log.e("Humanitas", "Could not parse malformed JSON");
                    }
                }
            }
        };
        // Tied to this activity's lifecycle, so messages are delivered only while it is started.
        mainViewModel.getMessageData().observe(this, deviceInfoObserver);
    }

    /**
     * Called on every scanner state update, so startScan is called again on each update while
     * Bluetooth is on.
     */
    private void updateUi(ScannerState state) {
        boolean noLocationPermissions = !DeviceStatus.hasLocationPermission(this);
        if (noLocationPermissions) {
            // Request location permissions
            locationPermissions.setVisibility(View.VISIBLE);
            bluetoothPermissions.setVisibility(View.GONE);
            devicesRecyclerView.setVisibility(View.GONE);
            // When the permission can no longer be requested from the app, the settings button
            // replaces the grant button.
            boolean showSettings = DeviceStatus.isLocationPermissionPermanentlyDenied(this);
            grantPermissionsBtn.setVisibility(showSettings ? View.GONE : View.VISIBLE);
            settingsPermissionBtn.setVisibility(showSettings ? View.VISIBLE : View.GONE);
        } else {
            locationPermissions.setVisibility(View.GONE);
            boolean bluetoothEnabled = state.isBluetoothEnabled();
            if (bluetoothEnabled) {
                // Start scanning
                bluetoothPermissions.setVisibility(View.GONE);
                scannerViewModel.startScan();
                devicesRecyclerView.setVisibility(View.VISIBLE);

                // The location check runs only once a scan is actually running.
                if (state.isScanning() && DeviceStatus.needsLocationCheck(this)) {
                    DeviceStatus.checkLocation(this);
                }
            } else {
                // Request users choice about turning on bluetooth
                bluetoothPermissions.setVisibility(View.VISIBLE);
                devicesRecyclerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void stopScanning() {
        scannerViewModel.stopScan();
    }

    public void sendRequest() {
        // Builds {"request":1}; if put fails, the request stays an empty string and that is what
        // gets sent.
        JSONObject o = new JSONObject();
        String request = "";
        try {
            o.put("request", 1);
            request = o.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("JSON", request);

        mainViewModel.connector.sendText(request);
    }

    @Override
    public void onDeviceSelected(final BleDevice bleDevice) {
        // Scoped to this activity, so repeated selections reuse the same instance.
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        mainViewModel.connect(bleDevice);

        // Detaches observers left from an earlier attempt so they cannot react to this connection.
        mainViewModel.getMessageData().removeObserver(deviceInfoObserver);
        mainViewModel.isConnected().removeObserver(connectedObserver);


        Toast.makeText(getApplicationContext(), "Connecting...", Toast.LENGTH_LONG).show();
        // Observation of the connection state starts 100 ms after connect is called, in
        // ConnectRunnable.
        new Handler().postDelayed(new ConnectRunnable(this, bleDevice), 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connect);
        // Must follow setContentView, because binding looks the bound views up in the inflated
        // layout.
        ButterKnife.bind(this);

        settingsStore = new SettingsStore(getApplicationContext());

        scannerViewModel = ViewModelProviders.of(this).get(ScannerViewModel.class);
        scannerViewModel.getDeviceList().observe(this, state -> updateUi(state));

        devicesRecyclerView = (RecyclerView) findViewById(R.id.ble_devices_recyclerView);
        devicesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(devicesRecyclerView.getContext(),
                LinearLayoutManager.VERTICAL);
        devicesRecyclerView.addItemDecoration(itemDecoration);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) devicesRecyclerView.getItemAnimator();
        // Turning change animations off means an updated device row is redrawn in place instead of
        // cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);

        final DevicesAdapter adapter = new DevicesAdapter(this, scannerViewModel.getDeviceList());
        adapter.attach(this);
        devicesRecyclerView.setAdapter(adapter);

        Button refresh = (Button) findViewById(R.id.search_btn);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("refresh", "refresh");
                // Only the adapter's list is emptied; scanning carries on and fills it again.
                adapter.devices.clear();
                adapter.notifyDataSetChanged();
            }
        });

        Button skip = (Button) findViewById(R.id.skip_btn);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // Without a device, a fixed 2700 to 6500 CCT range is stored and the session is
                // marked not logged in.
                settingsStore.setCctMin(2700);
                settingsStore.setCctMax(6500);
                settingsStore.setLoggedIn(false);
                startActivity(i);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Scanning stops both here and in onStop.
        stopScanning();
    }

    @OnClick(R.id.enable_bluetooth_btn)
    public void onEnableBluetoothClicked() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivity(intent);
    }

    @OnClick(R.id.grant_permission_btn)
    public void onGrantLocationPermissionClicked() {
        DeviceStatus.markPermissionRequested(this);
        // The request code 1022 must match the one checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1022);
    }

    @OnClick(R.id.settings_permission_btn)
    public void onPermissionSettingsClicked() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1022) {
            // Refreshing the list emits a new scanner state, so updateUi checks the permission
            // again whatever the user chose.
            scannerViewModel.refreshDeviceList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        stopScanning();
    }
}
