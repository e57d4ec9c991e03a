package com.melverel.humanitas.models;

import android.arch.lifecycle.LiveData;

import com.melverel.humanitas.adapter.BleDevice;

import d.a.a.c.a.a.l;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes itself. Every change re-posts the same instance, so observers read the live fields and
 * the live device list, not a snapshot.
 */
public class ScannerState extends LiveData<ScannerState> {
    private final List<BleDevice> devices = new ArrayList<>();

    private boolean scanning = false;

    private boolean bluetoothEnabled;

    private Integer pendingIndex;

    ScannerState(final boolean bluetoothEnabled, final boolean locationPermissionOk) {
        this.bluetoothEnabled = bluetoothEnabled;
        o(this);
    }

    private int findIndex(final l result) {
        int index = 0;
        for (final BleDevice device : devices) {
            if (device.matches(result))
                return index;
            index++;
        }
        // -1 means no stored device matches the result.
        return -1;
    }


    void refresh() {
        o(this);
    }

    void scanningStarted() {
        scanning = true;
        o(this);
    }

    void scanningStopped() {
        scanning = false;
        o(this);
    }

    void locationStateChanged(final boolean locationPermissionOk) {
        o(this);
    }

    /**
     * When Bluetooth goes off, every found device and any pending row index is dropped.
     */
    void onBluetoothDisabled() {
        bluetoothEnabled = false;
        pendingIndex = null;
        devices.clear();
        o(this);
    }

    void onBluetoothEnabled() {
        bluetoothEnabled = true;
        o(this);
    }

    void deviceDiscovered(final l result) {
        // A new device sets the pending index to null to signal a list change. A known device sets
        // it to that device's position. Signal strength and name are refreshed in both cases.
        final int index = findIndex(result);
        BleDevice device;
        if (index == -1) {
            device = new BleDevice(result);
            devices.add(device);
            pendingIndex = null;
        } else {
            device = devices.get(index);
            pendingIndex = index;
        }
        device.setRssi(result.b());
        device.setName(result.c().c());

        o(this);
    }


    public List<BleDevice> getDevices() { return devices; }

    /**
     * Reading the index consumes it: a second call returns null until the next update.
     */
    public Integer getUpdatedDeviceIndex() {
        final Integer i = pendingIndex;
        pendingIndex = null;
        return i;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public boolean isEmpty() {
        return devices.isEmpty();
    }

    public boolean isScanning() {
        return scanning;
    }
}
