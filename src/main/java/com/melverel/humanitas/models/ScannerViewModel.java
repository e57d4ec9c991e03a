/*
 * Runs a BLE scan filtered to the UART service and feeds the results into a ScannerState that
 * observers watch. The scan callback adds or updates devices. Two broadcast receivers push
 * Bluetooth on/off and location-mode changes into the same state, and the Bluetooth receiver also
 * stops the scan when the adapter turns off. startScan and stopScan keep the state's scanning flag
 * in step with the scanner.
 */
package com.melverel.humanitas.models;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.ParcelUuid;

import com.melverel.humanitas.ble.UartManager;
import com.melverel.humanitas.settings.DeviceStatus;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the scan callback and the receivers that track Bluetooth and location changes.
 * onCleared() removes the receivers registered in the constructor.
 */
public class ScannerViewModel extends AndroidViewModel {
    /**
     * Created once in the constructor with the current Bluetooth state and handed out by
     * getDeviceList(); every callback and receiver below mutates this one instance.
     */
    private final ScannerState deviceList;
    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanFailed(final int errorCode) {

            // Clearing the scanning flag lets a later startScan() get past its already-scanning
            // guard.
            deviceList.scanningStopped();
        }

        @Override
        public void onScanResult(final int callbackType,
                      final ScanResult result) {

            // A result while location is off shows that scanning doesn't need it, so the stored
            // "location not required" flag is set.
            if (!DeviceStatus.isLocationNotRequired(getApplication()) && !DeviceStatus.isLocationEnabled(getApplication())) {
                DeviceStatus.resetLocationNotRequired(getApplication());
            }
            // A repeat result for a known device updates that entry instead of adding another.
            deviceList.deviceDiscovered(result);
        }

        // With a report delay of 0 set in startScan, results come one at a time through
        // onScanResult rather than in batches.
        @Override
        public void onBatchScanResults(final List<ScanResult> results) {

        }
    };

    public ScannerViewModel(final Application application) {
        super(application);
        deviceList = new ScannerState(DeviceStatus.isBluetoothEnabled(), DeviceStatus.isLocationEnabled(application));
        registerReceivers(application);
    }

    private void registerReceivers(final Application application) {
        application.registerReceiver(bluetoothStateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // The location receiver exists only where runtime permissions are supported. onCleared()
        // must use the same check, or unregisterReceiver throws for a receiver that was never
        // registered.
        if (DeviceStatus.isRuntimePermissionSupported())
            application.registerReceiver(locationReceiver,
                    new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        getApplication().unregisterReceiver(bluetoothStateReceiver);
        if (DeviceStatus.isRuntimePermissionSupported())
            getApplication().unregisterReceiver(locationReceiver);
    }

    public ScannerState getDeviceList() {
        return deviceList;
    }

    public void refreshDeviceList() {
        deviceList.refresh();
    }

    public void startScan() {
        // Returns early when already scanning, so repeated calls don't start a second scan with
        // the same callback.
        if (deviceList.isScanning()) {
            return;
        }

        // Scanning settings
        final ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
        // Low-latency mode with no report delay and no hardware batching delivers each
        // advertisement as soon as it is seen.
        scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        scanSettingsBuilder.setReportDelay(0L);
        scanSettingsBuilder.setUseHardwareBatchingIfSupported(false);
        final ScanSettings scanSettings = scanSettingsBuilder.build();

        // Scan only for devices advertising the service UUID
        final ParcelUuid uuid = new ParcelUuid(UartManager.SERVICE_UUID);
        final List<ScanFilter> filters = new ArrayList<>();
        final ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
        filterBuilder.setServiceUuid(uuid);
        filters.add(filterBuilder.build());

        // Scanning is marked as started only after the start call returns. An error reported later
        // through onScanFailed() marks it stopped again.
        BluetoothLeScannerCompat.getScanner().startScan(filters, scanSettings, scanCallback);
        deviceList.scanningStarted();
    }

    public void stopScan() {
        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        // The flag is cleared whether or not a scan was running, so calling stopScan() while idle
        // only republishes the state.
        deviceList.scanningStopped();
    }

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // The current setting is read back through DeviceStatus; nothing from the intent
            // itself is used.
            final boolean locationEnabled = DeviceStatus.isLocationEnabled(context);

            deviceList.locationStateChanged(locationEnabled);
        }
    };

    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing extra defaults to STATE_OFF for both the new and the previous state.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            final int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);

            switch (state) {
                case BluetoothAdapter.STATE_ON: {
                    // Turning Bluetooth on only sets the flag; scanning isn't restarted here.
                    deviceList.onBluetoothEnabled();
                    break;
                }

                case BluetoothAdapter.STATE_TURNING_OFF:
                case BluetoothAdapter.STATE_OFF: {
                    // Runs the teardown once per switch-off. ON to TURNING_OFF stops the scan and
                    // clears the list, while the following TURNING_OFF to OFF broadcast hits this
                    // check and does nothing. A broadcast lacking the previous-state extra is also
                    // skipped, since it defaults to STATE_OFF.
                    if (previousState == BluetoothAdapter.STATE_TURNING_OFF ||
                            previousState == BluetoothAdapter.STATE_OFF)
                        break;
                    stopScan();
                    deviceList.onBluetoothDisabled();
                    break;
                }
            }
        }
    };
}
