package com.melverel.humanitas.settings;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import android.support.v4.content.PermissionChecker;

public class DeviceStatus {
    Context context;

    public DeviceStatus(Context context) {
        this.context = context;
    }

    /**
     * True if any Wi-Fi or mobile network reports connected; other network types are ignored.
     */
    public boolean isConnectedToNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getAllNetworkInfo is deprecated from API 23 but still returns the list used here.
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        boolean is_wifi = false;
        boolean is_mobile = false;
        for (NetworkInfo net_info : info) {
            if (net_info.getTypeName().equalsIgnoreCase("WIFI")) {
                if (net_info.isConnected())
                    is_wifi = true;
            }
            if (net_info.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (net_info.isConnected())
                    is_mobile = true;
            }
        }
        if (is_wifi || is_mobile)
            return true;
        return false;
    }

    /**
     * @return True if the Build.VERSION is Marshmallow (23) or higher which requires runtime permissions.
     */
    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Read stored value whether to not request location permission or not.
     * Default, if value hasn't been set, is false for Marshmallow+ and true for pre-marshmallow.
     *
     * @return if location permission should not be requested
     */
    public static boolean isLocationNotRequired(Context context) {
        // With no stored value the default depends on the SDK level: false on API 23+, true below.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("location_not_required", !isRuntimePermissionSupported());
    }

    /**
     * Stores that location is not required.
     */
    public static void resetLocationNotRequired(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("location_not_required", true).apply();
    }

    /**
     * Records that the permission dialog was shown once; isLocationPermissionPermanentlyDenied
     * needs this flag to tell "never asked" from "denied with don't ask again", since both make
     * shouldShowRequestPermissionRationale return false.
     */
    public static void markPermissionRequested(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("permission_requested", true).apply();
    }

    /**
     * Check if location permission was previously requested.
     *
     * @param activity an activity to check the permissions
     * @return true if permission was requested and denied permanently
     */
    public static boolean isLocationPermissionPermanentlyDenied(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return !hasLocationPermission(activity)
                && preferences.getBoolean("permission_requested", false)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Checks whether the fine location permission is granted.
     */
    public static boolean hasLocationPermission(Context context) {
        return (PermissionChecker.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Below API 23 location is reported as on, since no mode check is made there.
     */
    public static boolean isLocationEnabled(Context context) {
        if (isRuntimePermissionSupported()) {
            // If the setting is missing, it is treated as off.
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException ignore) {
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            return true;
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without Bluetooth hardware return a null adapter and count as disabled.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * True when location is required for scanning and is off.
     */
    public static boolean needsLocationCheck(Context context) {
        return !isLocationNotRequired(context) && !isLocationEnabled(context);
    }

    /**
     * Asks the user to turn location on.
     */
    public static void checkLocation(Activity activity) {
        Toast.makeText(activity, "Turn on location to find your MODUM", Toast.LENGTH_LONG).show();
    }
}
