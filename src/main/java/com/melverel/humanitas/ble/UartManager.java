package com.melverel.humanitas.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.text.TextUtils;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.Request;

import java.util.UUID;

/**
 * Sends text one message at a time: a new send is ignored while pendingBytes is non-null, and
 * UartCallback clears it after the last chunk is written or when the link drops.
 */
public class UartManager extends BleManager<UartListener> {
    public static final UUID SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID WRITE_CHAR_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID READ_CHAR_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");


    private final BleManager<UartListener>.BleManagerGattCallback gattCallback = new UartCallback(this);

    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic readCharacteristic;

    byte[] pendingBytes;
    int bytesSent;

    public UartManager(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    protected boolean shouldAutoConnect() {
        return false;
    }

    @Override
    protected BleManager<UartListener>.BleManagerGattCallback getGattCallback() {
        return gattCallback;
    }

    public void sendText(final String text) {
        // Null before the service is found and after disconnect; sends are dropped then.
        if (writeCharacteristic == null) return;
        // Every message ends in a carriage return, so line is never empty.
        String line = text + "\r";
        if (!TextUtils.isEmpty(line) && pendingBytes == null) {
            byte[] bytes = line.getBytes();
            pendingBytes = bytes;
            bytesSent = 0;
            // 20 bytes is the payload of the default 23-byte ATT MTU. With write-with-response a
            // 45-byte message goes as 20, 20 and 5, one per write callback; without it the whole
            // buffer goes in one operation.
            boolean charSupportsWrite = (writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            Request operation;
            if (charSupportsWrite) {
                // Send in chunks of at most 20 bytes, the rest follows on each write callback
                int length = Math.min(pendingBytes.length, 20);
                bytesSent += length;
                operation = Request.newWriteRequest(writeCharacteristic, pendingBytes, 0, length);
            } else {
                bytesSent = pendingBytes.length;
                operation = Request.newWriteRequest(writeCharacteristic, pendingBytes, 0, pendingBytes.length);
            }
            enqueue(operation);
        }
    }

}
