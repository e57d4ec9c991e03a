/*
 * Declares what a BLE connection reports back: connecting and connected, discovered services and
 * readiness, disconnecting, disconnection and link loss, unsupported devices, bonding, errors and
 * battery readings.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

// Connection event callbacks for a BluetoothDevice.
public interface BleManagerCallbacks {

    void onServicesDiscovered(final BluetoothDevice device, final boolean optionalServicesFound);

    void onDeviceConnected(final BluetoothDevice device);

    void onDeviceReady(final BluetoothDevice device);

    void onDeviceDisconnected(final BluetoothDevice device);

    void onLinklossOccur(final BluetoothDevice device);

    void onDeviceNotSupported(final BluetoothDevice device);

    void onDeviceDisconnecting(final BluetoothDevice device);

    /**
     * The only method here that returns a value: the implementer decides, per device, whether
     * battery level notifications get turned on.
     */
    boolean shouldEnableBatteryLevelNotifications(final BluetoothDevice device);

    /**
     * Besides the device, passes a message string and an error code.
     */
    void onError(final BluetoothDevice device, final String message, final int errorCode);

    void onDeviceConnecting(final BluetoothDevice device);

    void onBondingRequired(final BluetoothDevice device);

    void onBonded(final BluetoothDevice device);

    void onBatteryValueReceived(final BluetoothDevice device, int value);

}
