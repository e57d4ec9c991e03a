/*
 * Callbacks for a read value, each complete notified line and each fully sent message, on top of
 * the BleManager callbacks.
 */
package com.melverel.humanitas.ble;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.BleManagerCallbacks;

public interface UartListener extends BleManagerCallbacks {
	
    void onRead(BluetoothDevice device, String value);

    void onNotify(BluetoothDevice device, String value);

    void onSent(BluetoothDevice device, String text);

}
