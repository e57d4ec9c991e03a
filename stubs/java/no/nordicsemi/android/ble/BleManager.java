/*
 * Stand-in for the BLE manager of the 1.x API that ble/ is written for (only its 2.x line, with
 * another API, is served). Written from its callers, under the library's names: it connects
 * through android.bluetooth, runs queued requests one at a time and reports to the callbacks E.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Deque;
import java.util.LinkedList;

import no.nordicsemi.android.log.LogSession;

public abstract class BleManager<E extends BleManagerCallbacks> {
    private final Context context;
    private final LinkedList<Request> queue = new LinkedList<>();
    private BluetoothGatt gatt;
    private LogSession logSession;
    private boolean connected;
    private boolean userDisconnected;
    private boolean initializing;
    private boolean busy;

    /** The callbacks set by setGattCallbacks. */
    public E mCallbacks;

    public BleManager(Context context) {
        this.context = context;
    }

    /** Whether connectGatt is to connect automatically. */
    protected abstract boolean shouldAutoConnect();

    /** The gatt callback that connectGatt is given. */
    protected abstract BleManagerGattCallback getGattCallback();

    public void setGattCallbacks(E callbacks) {
        mCallbacks = callbacks;
    }

    public void setLogger(LogSession session) {
        logSession = session;
    }

    /** Connects to the device. */
    public void connect(BluetoothDevice device) {
        userDisconnected = false;
        mCallbacks.onDeviceConnecting(device);
        gatt = device.connectGatt(context, shouldAutoConnect(), getGattCallback());
    }

    /** Disconnects; the link's end is then reported by the gatt callback. */
    public void disconnect() {
        userDisconnected = true;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** Closes the gatt client. */
    public void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        queue.clear();
        busy = false;
        initializing = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Queues a request; it runs when the one before it has completed. */
    public void enqueue(Request request) {
        queue.add(request);
        next();
    }

    private void next() {
        if (busy || gatt == null) {
            return;
        }
        Request request = queue.poll();
        if (request == null) {
            if (initializing) {
                initializing = false;
                mCallbacks.onDeviceReady(gatt.getDevice());
            }
            return;
        }
        busy = true;
        if (!request.run(gatt)) {
            busy = false;
            next();
        }
    }

    private void completed() {
        busy = false;
        next();
    }

    public abstract class BleManagerGattCallback extends BluetoothGattCallback {

        protected BleManagerGattCallback() {
        }

        /** Whether the services found are the ones needed. */
        protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

        /** The requests that run once the services are found. */
        protected abstract Deque<Request> initGatt(BluetoothGatt gatt);

        /** The device has disconnected. */
        protected abstract void onDeviceDisconnected();

        /** A read has completed. */
        protected abstract void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        /** A notification has arrived. */
        protected abstract void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        /** A write has completed. */
        protected abstract void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // May come before connectGatt has returned the client.
                BleManager.this.gatt = gatt;
                connected = true;
                mCallbacks.onDeviceConnected(device);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasConnected = connected;
                connected = false;
                onDeviceDisconnected();
                mCallbacks.onDeviceDisconnected(device);
                if (wasConnected && !userDisconnected) {
                    mCallbacks.onLinklossOccur(device);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothDevice device = gatt.getDevice();
            if (status == BluetoothGatt.GATT_SUCCESS && isRequiredServiceSupported(gatt)) {
                mCallbacks.onServicesDiscovered(device, false);
                initializing = true;
                queue.addAll(initGatt(gatt));
                next();
            } else {
                mCallbacks.onDeviceNotSupported(device);
                disconnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onCharacteristicWrite(gatt, characteristic);
            }
            completed();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onCharacteristicRead(gatt, characteristic);
            }
            completed();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            completed();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicNotified(gatt, characteristic);
        }
    }
}
