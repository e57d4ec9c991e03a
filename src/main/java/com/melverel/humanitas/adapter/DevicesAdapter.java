/*
 * Shows the devices from a ScannerState in a RecyclerView and passes row taps to a
 * DeviceClickListener. It keeps the list getDevices returned at construction and reads it for
 * counts, binds and taps. On each state change it refreshes only the changed row when an index is
 * given, otherwise the whole list. attach must receive a Context that implements
 * DeviceClickListener, or the cast throws ClassCastException. Until attach is called, taps do
 * nothing.
 */
package com.melverel.humanitas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melverel.humanitas.ConnectActivity;
import com.melverel.humanitas.R;
import com.melverel.humanitas.models.ScannerState;

import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {

    private DeviceClickListener listener;
    public List<BleDevice> devices;
    private final ConnectActivity activity;

    public DevicesAdapter(ConnectActivity activity, ScannerState scannerState) {
        this.activity = activity;
        this.devices = scannerState.getDevices();

        // The observer is tied to the activity's lifecycle, so updates stop when the activity is
        // destroyed.
        scannerState.observe(activity, deviceScannerState -> {
            Integer updatedItem = deviceScannerState.getUpdatedDeviceIndex();
            if (updatedItem != null) {
                // A single changed device, such as an RSSI update, redraws one row instead of the
                // whole list.
                notifyItemChanged(updatedItem);
            } else {
                notifyDataSetChanged();
            }
        });
    }

    public void attach(Context context) {
        this.listener = (DeviceClickListener) context;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public long getItemId(int i) {
        // The item ID is just the position, so it changes when a row moves.
        return i;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String name = devices.get(position).getName();

        // A null or empty name shows the unknown_device string instead.
        if (!TextUtils.isEmpty(name)) {
            holder.deviceName.setText(name);
        } else {
            holder.deviceName.setText(R.string.unknown_device);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.device_cell, parent, false);
        return new ViewHolder(view);
    }

    @FunctionalInterface
    public interface DeviceClickListener {
        void onDeviceSelected(BleDevice device);
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.device_name) TextView deviceName;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            View deviceContainer = itemView.findViewById(R.id.device_container);
            deviceContainer.setOnClickListener(v -> {
                // The device is looked up at tap time from the index getAdapterPosition returns,
                // not bound once; a row with no position, as while the list changes, selects
                // nothing.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onDeviceSelected(devices.get(position));
                }

            });
        }
    }

}
