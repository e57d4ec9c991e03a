/*
 * Stand-in for the BLE manager of the 1.x API that ble/ is written for (only its 2.x line, with
 * another API, is served). Written from its callers, under their names: it connects through
 * android.bluetooth, runs queued requests one at a time and reports to the callbacks E.
 */
package bluetooth.callback;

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

public abstract class d_2<E extends d.a.a.a.e> {
    private final Context context;
    private final LinkedList<f> queue = new LinkedList<>();
    private BluetoothGatt gatt;
    private LogSession logSession;
    private boolean connected;
    private boolean userDisconnected;
    private boolean initializing;
    private boolean busy;

    /** The callbacks set by a0. */
    public E f_3;

    public d_2(Context context) {
        this.context = context;
    }

    /** Whether connectGatt is to connect automatically. */
    protected abstract boolean c0();

    /** The gatt callback that connectGatt is given. */
    protected abstract e H();

    public void a0(E callbacks) {
        f_3 = callbacks;
    }

    public void b0(LogSession session) {
        logSession = session;
    }

    /** Connects to the device. */
    public void D(BluetoothDevice device) {
        userDisconnected = false;
        f_3.h(device);
        gatt = device.connectGatt(context, c0(), H());
    }

    /** Disconnects; the link's end is then reported by the gatt callback. */
    public void C() {
        userDisconnected = true;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** Closes the gatt client. */
    public void E() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        queue.clear();
        busy = false;
        initializing = false;
    }

    public boolean X() {
        return connected;
    }

    /** Queues a request; it runs when the one before it has completed. */
    public void F(f request) {
        queue.add(request);
        next();
    }

    private void next() {
        if (busy || gatt == null) {
            return;
        }
        f request = queue.poll();
        if (request == null) {
            if (initializing) {
                initializing = false;
                f_3.d(gatt.getDevice());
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

    public abstract class e extends BluetoothGattCallback {

        protected e() {
        }

        /** Whether the services found are the ones needed. */
        protected abstract boolean i(BluetoothGatt gatt);

        /** The requests that run once the services are found. */
        protected abstract Deque<f> d(BluetoothGatt gatt);

        /** The device has disconnected. */
        protected abstract void v();

        /** A read has completed. */
        protected abstract void r(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        /** A notification has arrived. */
        protected abstract void q(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        /** A write has completed. */
        protected abstract void s(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // May come before connectGatt has returned the client.
                d_2.this.gatt = gatt;
                connected = true;
                f_3.i(device);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasConnected = connected;
                connected = false;
                v();
                f_3.c(device);
                if (wasConnected && !userDisconnected) {
                    f_3.n(device);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothDevice device = gatt.getDevice();
            if (status == BluetoothGatt.GATT_SUCCESS && i(gatt)) {
                f_3.b(device, false);
                initializing = true;
                queue.addAll(d(gatt));
                next();
            } else {
                f_3.e(device);
                C();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                s(gatt, characteristic);
            }
            completed();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                r(gatt, characteristic);
            }
            completed();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            completed();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            q(gatt, characteristic);
        }
    }
}
