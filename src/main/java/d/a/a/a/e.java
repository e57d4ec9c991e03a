package d.a.a.a;

import android.bluetooth.BluetoothDevice;

// Connection event callbacks for a BluetoothDevice.
public interface e {

    void b(final BluetoothDevice device, final boolean connectionCallBack);

    void i(final BluetoothDevice device);

    void d(final BluetoothDevice device);

    void c(final BluetoothDevice device);

    void n(final BluetoothDevice device);

    void e(final BluetoothDevice device);

    void a(final BluetoothDevice device);

    boolean m(final BluetoothDevice device);

    /**
     * Besides the device, passes a message string and a byte count.
     */
    void f(final BluetoothDevice device, final String message, final int noOfBytes);

    void h(final BluetoothDevice device);

    void l(final BluetoothDevice device);

    void o(final BluetoothDevice device);

    void k(final BluetoothDevice device, int RSSI);

}
