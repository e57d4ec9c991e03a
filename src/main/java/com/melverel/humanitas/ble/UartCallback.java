/*
 * Works on UartManager's package-private fields: it finds the service's write and read
 * characteristics and stores them there. It accepts the device only if both exist and the write
 * characteristic allows some kind of write. On connect it turns on notifications for the read
 * characteristic, then joins notified fragments into lines in receiveBuffer. On each write
 * completion it sends the next chunk of pendingBytes, advancing bytesSent until the message is
 * done. On disconnect it clears the characteristics and any pending message.
 */
package com.melverel.humanitas.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.Request;

import java.io.UnsupportedEncodingException;
import java.util.Deque;
import java.util.LinkedList;

/**
 * Handles discovery, disconnect, reads, notifications and write completions for UartManager,
 * passing results through its callbacks' UartListener methods.
 */
class UartCallback extends BleManager<UartListener>.BleManagerGattCallback {

    final UartManager uartManager;
    /**
     * Holds the unfinished tail of a line between notifications.
     */
    String receiveBuffer = "";

    UartCallback(UartManager uartManager) {
        // BleManagerGattCallback is an inner class of BleManager, so the qualified super call ties
        // this callback to the given manager.
        uartManager.super();
        this.uartManager = uartManager;
    }

    @Override
    public boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        BluetoothGattService humService = gatt.getService(UartManager.SERVICE_UUID);

        if (humService != null) {
            uartManager.writeCharacteristic = humService.getCharacteristic(UartManager.WRITE_CHAR_UUID);
            uartManager.readCharacteristic = humService.getCharacteristic(UartManager.READ_CHAR_UUID);
        }

        boolean hasWriteWithoutResponseProperty = false;
        boolean hasWriteProperty = false;
        if (uartManager.writeCharacteristic != null) {
            int properties = uartManager.writeCharacteristic.getProperties();

            hasWriteWithoutResponseProperty = (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
            hasWriteProperty = (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;

            if (hasWriteProperty) {
                // With the write-with-response type, each chunk produces an onCharacteristicWrite
                // callback, which sends the next chunk.
                uartManager.writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
        }

        if (uartManager.writeCharacteristic != null && uartManager.readCharacteristic != null &&
                // Need at least one write property
                (hasWriteWithoutResponseProperty || hasWriteProperty)) {
            return true;
        }

        return false;
    }

    @Override
    protected void onDeviceDisconnected() {
        // With writeCharacteristic null, sendText returns at once until the next discovery.
        // Clearing pendingBytes drops any half-sent message.
        uartManager.writeCharacteristic = null;
        uartManager.readCharacteristic = null;
        uartManager.pendingBytes = null;
        uartManager.close();
    }

    @Override
    protected Deque<Request> initGatt(BluetoothGatt gatt) {
        LinkedList<Request> operations = new LinkedList<>();
        // Needed for onCharacteristicNotified to receive anything.
        operations.add(Request.newEnableNotificationsRequest(uartManager.readCharacteristic));
        return operations;
    }

    @Override
    protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final String value = characteristic.getStringValue(0);
        Log.i("HumanitasManager", "Read: === " + value);
        uartManager.mCallbacks.onRead(gatt.getDevice(), value);
    }

    @Override
    public void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        String value = characteristic.getStringValue(0);
        receiveBuffer += value;
        // A line ends at \r or \n, which are dropped, or just after \0; the last piece is the start
        // of a line still to come.
        String[] lines = receiveBuffer.split("\\r|\\n|(?<=\\x00)", -1);
        for (int i = 0; i < lines.length - 1; i++) {
            if (!lines[i].isEmpty()) {
                Log.i("HumanitasManager", "Notified: === " + lines[i]);
                uartManager.mCallbacks.onNotify(gatt.getDevice(), lines[i]);
            }
        }
        receiveBuffer = lines[lines.length - 1];
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] bytes = uartManager.pendingBytes;
        // For example, a 45-byte message: sendText writes 20, then callbacks write 20 and 5, and
        // the third callback finds 45 sent and reports onSent.
        if (uartManager.bytesSent == bytes.length) {
            // Sent the whole thing
            try {
                String decoded = new String(bytes, "UTF-8");
                Log.i("HumanitasManager", decoded + " sent to MODUM");
                // The decoded text includes the carriage return that sendText appended.
                uartManager.mCallbacks.onSent(gatt.getDevice(), decoded);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available
            }
            // Clearing this lets sendText accept the next message.
            uartManager.pendingBytes = null;
        } else {
            // More to send - keep it going
            int mtu = Math.min(bytes.length - uartManager.bytesSent, 20);
            uartManager.enqueue(Request.newWriteRequest(uartManager.writeCharacteristic,
                    bytes, uartManager.bytesSent, mtu));
            uartManager.bytesSent += mtu;
        }
    }

}
