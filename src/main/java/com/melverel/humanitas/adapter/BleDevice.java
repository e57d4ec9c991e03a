/*
 * Wraps a scanned BluetoothDevice together with its advertised name and RSSI. It can be passed
 * through a Parcel, and two wrappers are equal when their hardware addresses match.
 */
package com.melverel.humanitas.adapter;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BleDevice implements Parcelable {

    private final BluetoothDevice device;

    private int rssi;
    private String name;

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };

    private BleDevice(Parcel in) {
        // Fields are read in the order writeToParcel writes them: device, name, then rssi.
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        name = in.readString();
        rssi = in.readInt();
    }

    public BleDevice(ScanResult scanResult) {
        device = scanResult.getDevice();
        // The name comes from the advertisement's scan record, not from the BluetoothDevice.
        name = scanResult.getScanRecord().getDeviceName();
        rssi = scanResult.getRssi();
    }

    public String getAddress() {
        return device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public boolean matchesDevice(ScanResult scanResult) {
        // Identity is the hardware address alone, so a fresh scan of the same device matches even
        // if its name or RSSI changed.
        return device.getAddress().equals(scanResult.getDevice().getAddress());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeString(name);
        dest.writeInt(rssi);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BleDevice) {
            return device.getAddress().equals(((BleDevice) o).device.getAddress());
        }
        // Objects that are not a BleDevice fall back to Object equality.
        return super.equals(o);
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
