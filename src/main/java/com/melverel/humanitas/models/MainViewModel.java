/*
 * Bridges a UartManager to LiveData for the UI. The view model registers itself as the manager's
 * callback listener and turns each connection-lifecycle callback into posted values: connection
 * state, status text and a one-shot readiness event. Text from device notifications is forwarded
 * to messageData. Callers connect with a BleDevice and call disconnect() to tear down, and
 * onCleared() does the same when the model is discarded while still connected. Every update uses
 * postValue, so callbacks may arrive on any thread and observers still receive values on the main
 * thread.
 */
package com.melverel.humanitas.models;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.bluetooth.BluetoothDevice;

import com.melverel.humanitas.R;
import com.melverel.humanitas.adapter.BleDevice;
import com.melverel.humanitas.ble.UartListener;
import com.melverel.humanitas.ble.UartManager;

import no.nordicsemi.android.log.LogSession;
import no.nordicsemi.android.log.Logger;

public class MainViewModel extends AndroidViewModel implements UartListener {

    public final UartManager connector;

    private final MutableLiveData<String> stateMessage = new MutableLiveData<>();
    private final MutableLiveData<Boolean> connectedState = new MutableLiveData<>();
    /**
     * Single-shot result of service setup: true from onDeviceReady, false from
     * onDeviceNotSupported, and each value reaches an observer once.
     */
    private final SingleLiveEvent<Boolean> servicesReady = new SingleLiveEvent<>();
    /**
     * Carries no payload; posting null serves only as a signal that service discovery finished.
     */
    private final MutableLiveData<Void> servicesDiscoveredEvent = new MutableLiveData<>();

    /**
     * Written both by incoming notifications in onNotify and by setMessageData, so observers see
     * whichever was posted last.
     */
    private final MutableLiveData<String> messageData = new MutableLiveData<>();

    public MainViewModel(final Application application) {
        super(application);
        connector = new UartManager(getApplication());
        // Without this registration none of the callbacks below would receive events from the
        // manager.
        connector.setGattCallbacks(this);
    }

    public void disconnect() {
        // disconnect() is issued before close(), so the link is asked to drop first.
        connector.disconnect();
        connector.close();
    }

    public LiveData<String> getMessageData() {
        return messageData;
    }

    public LiveData<Boolean> isConnected() {
        return connectedState;
    }

    public void connect(final BleDevice device) {
        // The log session named by this device's address and name goes to the connector before
        // the connect call on the device itself.
        final LogSession logSession = Logger.newSession(getApplication(), null,
                device.getAddress(), device.getName());
        connector.setLogger(logSession);
        connector.connect(device.getDevice());
    }

    public void setMessageData(final String message) {
        messageData.postValue(message);
    }

    @Override
    public void onCleared() {
        super.onCleared();

        // Only a live connection is torn down; a model cleared while idle skips both disconnect()
        // and close().
        if (connector.isConnected())
            disconnect();
    }

    @Override
    public void onDeviceConnected(final BluetoothDevice device) {
        connectedState.postValue(true);
        // Connection alone doesn't make the device usable; the status moves on to service
        // discovery, and readiness comes later from onDeviceReady.
        stateMessage.postValue(getApplication().getString(R.string.state_discovering_services));
    }

    @Override
    public void onDeviceReady(final BluetoothDevice device) {
        servicesReady.postValue(true);
        stateMessage.postValue(getApplication().getString(R.string.state_discovering_services_completed,
                device.getName()));
        // Fired after servicesReady, so an observer of either signal sees the device as ready.
        servicesDiscoveredEvent.postValue(null);
    }

    @Override
    public void onNotify(BluetoothDevice device, String message) {
        messageData.postValue(message);
    }

    @Override
    public boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device) {
        // Battery level notifications are requested for every device.
        return true;
    }


    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        stateMessage.postValue(getApplication().getString(R.string.state_connecting));
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {

    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
        stateMessage.postValue(getApplication().getString(R.string.state_initializing));
    }

    @Override
    public void onRead(BluetoothDevice device, String value) {

    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        // Connected state drops to false as soon as disconnection starts, and again on completion
        // or link loss, so the UI doesn't wait for the final callback.
        connectedState.postValue(false);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        connectedState.postValue(false);
    }

    @Override
    public void onLinklossOccur(BluetoothDevice device) {
        connectedState.postValue(false);
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {
        // Posts false on the single-shot channel, so an observer waiting for readiness gets an
        // answer even when setup doesn't complete.
        servicesReady.postValue(false);
    }

    @Override
    public void onBonded(BluetoothDevice device) {

    }


    @Override
    public void onBatteryValueReceived(BluetoothDevice device, int value) {

    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {

    }

    @Override
    public void onSent(BluetoothDevice device, String data) {

    }
}
