/*
 * Holds the scan screen's mutable state: the found devices, the scanning and Bluetooth flags, and
 * the index of the last re-seen device. It publishes the same object as its own LiveData value
 * after every change. ScannerViewModel drives it through the package-private mutators, and
 * observers read it back through the public getters.
 */
package com.melverel.humanitas.models;

import android.arch.lifecycle.LiveData;

import com.melverel.humanitas.adapter.BleDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class ScannerState extends LiveData<ScannerState> {
    private final List<BleDevice> devices = new ArrayList<>();

    private boolean scanning = false;

    private boolean bluetoothEnabled;

    /**
     * Null after a new device is added or Bluetooth goes off; otherwise holds the position of the
     * device that a repeated scan result updated.
     */
    private Integer pendingIndex;

    ScannerState(final boolean bluetoothEnabled, final boolean locationPermissionOk) {
        this.bluetoothEnabled = bluetoothEnabled;
        postValue(this);
    }

    /**
     * Linear search using matchesDevice; returns -1 when no stored device matches, which
     * deviceDiscovered uses to decide to add a new entry.
     */
    private int findIndex(final ScanResult result) {
        int index = 0;
        for (final BleDevice device : devices) {
            if (device.matchesDevice(result))
                return index;
            index++;
        }
        return -1;
    }


    void refresh() {
        postValue(this);
    }

    void scanningStarted() {
        scanning = true;
        postValue(this);
    }

    void scanningStopped() {
        scanning = false;
        postValue(this);
    }

    void locationStateChanged(final boolean locationPermissionOk) {
        postValue(this);
    }

    void onBluetoothDisabled() {
        bluetoothEnabled = false;
        pendingIndex = null;
        // Devices are dropped when Bluetooth goes off, so a later scan starts from an empty list.
        devices.clear();
        postValue(this);
    }

    void onBluetoothEnabled() {
        bluetoothEnabled = true;
        postValue(this);
    }

    void deviceDiscovered(final ScanResult result) {
        final int index = findIndex(result);
        BleDevice device;
        if (index == -1) {
            device = new BleDevice(result);
            devices.add(device);
            pendingIndex = null;
        } else {
            device = devices.get(index);
            // Example: a second result for the device at position 2 leaves the list size unchanged
            // and sets pendingIndex to 2, so only that one row needs updating.
            pendingIndex = index;
        }
        device.setRssi(result.getRssi());
        device.setName(result.getScanRecord().getDeviceName());

        postValue(this);
    }


    public List<BleDevice> getDevices() { return devices; }

    /**
     * Returns the pending index and clears it, so a second call before the next discovery yields
     * null.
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
