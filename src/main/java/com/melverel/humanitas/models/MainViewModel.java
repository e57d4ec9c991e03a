package com.melverel.humanitas.models;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.m;
import android.bluetooth.BluetoothDevice;

import com.melverel.humanitas.R;
import com.melverel.humanitas.adapter.BleDevice;
import com.melverel.humanitas.ble.UartListener;
import com.melverel.humanitas.ble.UartManager;

import d.a.a.b.c_2;
import d.a.a.b.d_2;

/**
 * Turns UART connection callbacks into observable state for the UI. The constructor passes this
 * instance to the connector it creates, so all the callbacks below report back here.
 */
public class MainViewModel extends AndroidViewModel implements UartListener {

    public final UartManager connector;

    private final m<String> stateMessage = new m<>();
    private final m<Boolean> connectedState = new m<>();
    private final SingleLiveEvent<Boolean> servicesReady = new SingleLiveEvent<>();
    private final m<Void> servicesDiscoveredEvent = new m<>();

    private final m<String> messageData = new m<>();

    public MainViewModel(final Application application) {
        super(application);
        connector = new UartManager(r());
        connector.a0(this);
    }

    public void disconnect() {
        connector.C();
        connector.E();
    }

    public LiveData<String> getMessageData() {
        return messageData;
    }

    public LiveData<Boolean> isConnected() {
        return connectedState;
    }

    public void connect(final BleDevice device) {
        // The client built from this device's address and name goes to the connector before the
        // connect call on the device itself.
        final c_2 gattClient = d_2.f(r(), null,
                device.getAddress2(), device.getName());
        connector.b0(gattClient);
        connector.D(device.getDevice());
    }

    public void setMessageData(final String message) {
        messageData.o(message);
    }

    @Override
    public void q() {
        super.q();

        // Disconnects only when the connector's check passes, so clearing a model with no link
        // makes no connector calls.
        if (connector.X())
            disconnect();
    }

    @Override
    public void i(final BluetoothDevice device) {
        // True is set here, before service discovery finishes, so a connected state alone does not
        // mean services are ready.
        connectedState.o(true);
        stateMessage.o(r().getString(R.string.state_discovering_services));
    }

    @Override
    public void d(final BluetoothDevice device) {
        // Only one observer receives this value, and only once per set. The event after it carries
        // null because only its arrival matters.
        servicesReady.o(true);
        stateMessage.o(r().getString(R.string.state_discovering_services_completed,
                device.getName()));
        servicesDiscoveredEvent.o(null);
    }

    @Override
    public void onDataReceived(BluetoothDevice device, String mac) {
        // Each received string replaces the previous one, so observers see only the latest value.
        messageData.o(mac);
    }

    @Override
    public boolean m(BluetoothDevice device) {
        return true;
    }


    @Override
    public void h(BluetoothDevice device) {
        stateMessage.o(r().getString(R.string.state_connecting));
    }

    @Override
    public void f(BluetoothDevice device, String command, int status) {

    }

    @Override
    public void b(BluetoothDevice device, boolean retrying) {
        stateMessage.o(r().getString(R.string.state_initializing));
    }

    @Override
    public void onMacReceived(BluetoothDevice device, String mac) {

    }

    @Override
    public void a(BluetoothDevice device) {
        // This callback and the next two all set the state to disconnected, so the UI sees false
        // whichever one fires.
        connectedState.o(false);
    }

    @Override
    public void c(BluetoothDevice device) {
        connectedState.o(false);
    }

    @Override
    public void n(BluetoothDevice device) {
        connectedState.o(false);
    }

    @Override
    public void e(BluetoothDevice device) {
        servicesReady.o(false);
    }

    @Override
    public void o(BluetoothDevice device) {

    }


    @Override
    public void k(BluetoothDevice device, int RSSI) {

    }

    @Override
    public void l(BluetoothDevice device) {

    }

    @Override
    public void onDataSent(BluetoothDevice device, String data) {

    }
}
