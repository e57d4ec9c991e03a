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

import d.a.a.c.a.a.a;
import d.a.a.c.a.a.i;
import d.a.a.c.a.a.j;
import d.a.a.c.a.a.l;
import d.a.a.c.a.a.m;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the scan callback and the receivers that track Bluetooth and location changes. q() removes
 * the receivers registered in the constructor.
 */
public class ScannerViewModel extends AndroidViewModel {
    private final ScannerState deviceList;
    private final i scanCallback = new i() {

        @Override
        public void b(final int errorCode) {

            deviceList.scanningStopped();
        }

        @Override
        public void c(final int callbackType,
                      final l result) {

            // Clears the stored "location not required" flag whenever it is set while location is
            // currently off.
            if (DeviceStatus.isLocationNotRequired(r()) && !DeviceStatus.isLocationEnabled(r())) {
                DeviceStatus.resetLocationNotRequired(r());
            }
            deviceList.deviceDiscovered(result);
        }

        @Override
        public void a(final List<l> results) {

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
        // The location receiver exists only where runtime permissions are supported. q() must use
        // the same check, or unregisterReceiver throws for a receiver that was never registered.
        if (DeviceStatus.isRuntimePermissionSupported())
            application.registerReceiver(locationReceiver,
                    new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
    }

    @Override
    protected void q() {
        super.q();
        r().unregisterReceiver(bluetoothStateReceiver);
        if (DeviceStatus.isRuntimePermissionSupported())
            r().unregisterReceiver(locationReceiver);
    }

    public ScannerState getDeviceList() {
        return deviceList;
    }

    public void refreshDeviceList() {
        deviceList.refresh();
    }

    public void startScan() {
        // A call made while already scanning returns early, so the same callback is never passed
        // to a second start.
        if (deviceList.isScanning()) {
            return;
        }

        // Scanning settings
        final m.b_2 scanSettingsBuilder = new m.b_2();
        scanSettingsBuilder.c(2);
        scanSettingsBuilder.b(0L);
        scanSettingsBuilder.d(false);
        final m scanSettings = scanSettingsBuilder.a();

        // Scan only for devices advertising the service UUID
        final ParcelUuid uuid = new ParcelUuid(UartManager.SERVICE_UUID);
        final List<j> filters = new ArrayList<>();
        final j.b_2 filterBuilder = new j.b_2();
        filterBuilder.h(uuid);
        filters.add(filterBuilder.a());

        // Scanning is marked as started only after the start call returns. An error reported later
        // through b() marks it stopped again.
        a.c().e(filters, scanSettings, scanCallback);
        deviceList.scanningStarted();
    }

    public void stopScan() {
        a.c().g(scanCallback);
        deviceList.scanningStopped();
    }

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            final boolean locationEnabled = DeviceStatus.isLocationEnabled(context);

            deviceList.locationStateChanged(locationEnabled);
        }
    };

    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // If either extra is missing, it counts as STATE_OFF.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            final int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);

            switch (state) {
                case BluetoothAdapter.STATE_ON: {
                    deviceList.onBluetoothEnabled();
                    break;
                }

                case BluetoothAdapter.STATE_TURNING_OFF:
                case BluetoothAdapter.STATE_OFF: {
                    // Only the first move into turning-off or off stops the scan. A STATE_OFF that
                    // follows STATE_TURNING_OFF is ignored, so the list is cleared once per
                    // shutdown.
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
