/*
 * Stand-in for the request type of the 1.x BLE manager (see BleManager): a write of a slice of
 * bytes, or turning on a characteristic's notifications. Written from its callers, under the
 * library's names.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.Arrays;
import java.util.UUID;

public final class Request {
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothGattCharacteristic characteristic;
    /** The bytes to write, or null to turn on notifications. */
    private final byte[] value;

    private Request(BluetoothGattCharacteristic characteristic, byte[] value) {
        this.characteristic = characteristic;
        this.value = value;
    }

    /** Writes length bytes of value from offset. */
    public static Request newWriteRequest(BluetoothGattCharacteristic characteristic, byte[] value, int offset, int length) {
        return new Request(characteristic, Arrays.copyOfRange(value, offset, offset + length));
    }

    /** Turns on notifications of the characteristic. */
    public static Request newEnableNotificationsRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(characteristic, null);
    }

    /** Starts the request; false when it could not start, and no completion will follow. */
    boolean run(BluetoothGatt gatt) {
        if (characteristic == null) {
            return false;
        }
        if (value != null) {
            characteristic.setValue(value);
            return gatt.writeCharacteristic(characteristic);
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (!gatt.setCharacteristicNotification(characteristic, true) || descriptor == null) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }
}
