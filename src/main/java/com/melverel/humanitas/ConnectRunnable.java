package com.melverel.humanitas;

import com.melverel.humanitas.adapter.BleDevice;

class ConnectRunnable implements Runnable {
    final ConnectActivity activity;
    final BleDevice device;

    ConnectRunnable(ConnectActivity activity, BleDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void run() {
        // Observe the connection state to continue once the device has connected or disconnected
        ConnectActivity.connectedObserver = new ConnectResultObserver(this);
        ConnectActivity.mainViewModel.isConnected().observe(activity, ConnectActivity.connectedObserver);
    }
}
