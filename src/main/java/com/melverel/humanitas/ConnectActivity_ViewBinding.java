/*
 * Connects ConnectActivity's layout to its fields and handlers: the constructor looks up each view
 * by id, stores the two panels and the two buttons in the activity's fields, and attaches click
 * listeners that call the activity's handler methods. ConnectActivity.onCreate creates it through
 * ButterKnife.bind after setContentView, so every view must exist in activity_connect.
 */
package com.melverel.humanitas;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ConnectActivity_ViewBinding implements Unbinder {
    public ConnectActivity_ViewBinding(final ConnectActivity target, View source) {
        // findRequiredView throws with the quoted description if the id is not in the layout, so a
        // missing view fails at bind time instead of later as a null field.
        target.locationPermissions = Utils.findRequiredView(source, R.id.permissions_required, "field 'locationPermissions'");
        target.bluetoothPermissions = Utils.findRequiredView(source, R.id.bluetooth_required, "field 'bluetoothPermissions'");
        View view;
        view = Utils.findRequiredView(source, R.id.grant_permission_btn, "field 'grantPermissionsBtn' and method 'onGrantLocationPermissionClicked'");
        target.grantPermissionsBtn = Utils.castView(view, R.id.grant_permission_btn, "field 'grantPermissionsBtn'", Button.class);
        // The debouncing listener drops a second click that arrives before the first has been
        // handled, so a double tap does not request the permission twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGrantLocationPermissionClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.settings_permission_btn, "field 'settingsPermissionBtn' and method 'onPermissionSettingsClicked'");
        target.settingsPermissionBtn = Utils.castView(view, R.id.settings_permission_btn, "field 'settingsPermissionBtn'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPermissionSettingsClicked();
            }
        });
        // This button has no field; only its click handler is bound.
        view = Utils.findRequiredView(source, R.id.enable_bluetooth_btn, "method 'onEnableBluetoothClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEnableBluetoothClicked();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
