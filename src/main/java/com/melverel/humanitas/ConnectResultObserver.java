/*
 * Reacts to the first connection-state value delivered after ConnectRunnable registers it. A false
 * value disconnects. A true value either starts the pin flow through fetchDeviceSettings or, when
 * alreadyConnected is set, sends the request and opens MainActivity with the device.
 */
package com.melverel.humanitas;

import android.arch.lifecycle.Observer;
import android.content.Intent;

class ConnectResultObserver implements Observer<Boolean> {
    final ConnectRunnable runnable;

    ConnectResultObserver(ConnectRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onChanged(Boolean connected) {
        if (!connected) {
            ConnectActivity.mainViewModel.disconnect();
        } else {
            // Detaches any earlier device-info observer so that only the one about to be
            // registered handles the reply.
            ConnectActivity.mainViewModel.getMessageData().removeObserver(runnable.activity.deviceInfoObserver);
            if (!runnable.activity.alreadyConnected) {
                runnable.activity.fetchDeviceSettings(runnable.device);
            } else {
                runnable.activity.sendRequest();
                runnable.activity.settingsStore.setLoggedIn(true);
                Intent i = new Intent(runnable.activity.getApplicationContext(), MainActivity.class);
                i.putExtra("com.melverel.EXTRA_DEVICE", runnable.device);
                runnable.activity.startActivity(i);
            }
        }
        // Removing itself means it handles only one value per connection attempt, which can be the
        // value LiveData already held when observation began.
        ConnectActivity.mainViewModel.isConnected().removeObserver(this);
    }
}
