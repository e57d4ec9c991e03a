/*
 * Tests for the connect screen: which advertising devices its scan lists, and the panels it shows
 * when Bluetooth or location is unavailable. They also cover the pin dialog, which either links
 * the lamp and opens the main screen or drops the link. Each test builds an App, which resets
 * shared state, before starting the screen.
 */
package com.melverel.humanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import modum.ModumLamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {

    @Test
    public void scanListsLampsAndFollowsTheirAdvertising() {
        App app = new App().start();
        // A second lamp advertising with no name is listed after the first as "Unknown device".
        ModumLamp unnamed = new ModumLamp("C0:FF:EE:00:00:02", null);
        unnamed.advertise();
        App.settle();
        assertEquals(Arrays.asList("MODUM-Desk", "Unknown device"), app.listed());

        // New advertising from a listed lamp renames its row in place instead of adding one.
        app.lamp.name = "Kitchen";
        app.lamp.advertise();
        App.settle();
        assertEquals(Arrays.asList("Kitchen", "Unknown device"), app.listed());

        // A device without the lamp's service is not listed.
        ScanResult other = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:09"),
                ScanRecord.parseFromBytes(new byte[]{6, 0x09, 'O', 't', 'h', 'e', 'r'}), -60, 0);
        // Delivers the non-lamp result to every registered scan callback.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, other);
        }
        App.settle();
        assertEquals(Arrays.asList("Kitchen", "Unknown device"), app.listed());

        // The row is kept from before Search so that it can be tapped after its list is cleared.
        View row = ((RecyclerView) app.connect.findViewById(R.id.ble_devices_recyclerView)).getChildAt(0);
        app.connect.findViewById(R.id.search_btn).performClick();
        // A row tapped while the list is being cleared selects nothing.
        row.findViewById(R.id.device_container).performClick();
        assertNull(ConnectActivity.mainViewModel);
        assertEquals(Collections.emptyList(), app.listed());
        // Only devices that advertise again come back; the unnamed lamp stays off the list.
        app.lamp.advertise();
        App.settle();
        assertEquals(Collections.singletonList("Kitchen"), app.listed());
    }

    @Test
    public void bluetoothPanelShowsWhenOffAndTurningOffClearsTheList() {
        App app = new App().start();
        assertEquals(View.VISIBLE, app.connect.findViewById(R.id.ble_devices_recyclerView).getVisibility());
        assertEquals(View.GONE, app.connect.findViewById(R.id.bluetooth_required).getVisibility());

        // A state change from on to off empties the list and shows the Bluetooth panel.
        app.connect.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_ON));
        App.settle();
        assertEquals(Collections.emptyList(), app.listed());
        assertEquals(View.VISIBLE, app.connect.findViewById(R.id.bluetooth_required).getVisibility());

        app.connect.findViewById(R.id.enable_bluetooth_btn).performClick();
        // The enable button asks the system to turn Bluetooth on instead of switching it itself.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app.connect).getNextStartedActivity().getAction());
    }

    @Test
    public void locationPanelAsksForThePermissionThenOffersSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        App app = new App();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.start();
        Button grant = app.connect.findViewById(R.id.grant_permission_btn);
        Button settings = app.connect.findViewById(R.id.settings_permission_btn);
        assertEquals(View.VISIBLE, app.connect.findViewById(R.id.permissions_required).getVisibility());
        assertEquals(View.GONE, app.connect.findViewById(R.id.ble_devices_recyclerView).getVisibility());
        // Without the permission the device list is hidden and the panel offers to grant it.
        assertEquals(View.VISIBLE, grant.getVisibility());

        grant.performClick();
        // The screen requests the location permission with code 1022, and the denial is passed
        // back with the same code.
        assertEquals(1022, shadowOf(app.connect).getLastRequestedPermission().requestCode);
        app.connect.onRequestPermissionsResult(1022, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        App.settle();
        // After a denial, the grant button gives way to one that opens the app's settings page.
        assertEquals(View.GONE, grant.getVisibility());
        assertEquals(View.VISIBLE, settings.getVisibility());

        settings.performClick();
        Intent details = shadowOf(app.connect).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The settings intent names this app's package.
        assertEquals("package:com.melverel.humanitas", details.getDataString());
    }

    @Test
    public void locationOffWhileScanningAsksToTurnItOnUntilALampIsFound() {
        // With location mode off at start, scanning reports it with a toast.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        App app = new App().start();
        assertEquals("Turn on location to find your MODUM", ShadowToast.getTextOfLatestToast());
        // The lamp was found with location off, so scanning doesn't need it.
        ShadowToast.reset();
        app.lamp.advertise();
        App.settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void lampPinLogsInAndOpensTheMainScreen() {
        // The CCT range the lamp reports is stored on login, and the first message the lamp gets
        // is a request.
        App app = new App();
        app.lamp.cmin = 3000;
        app.lamp.cmax = 6000;
        MainActivity main = app.logIn();
        assertEquals(3000, App.store().getCctMin());
        assertEquals(6000, App.store().getCctMax());
        assertTrue(App.store().getLoggedIn());
        assertEquals("{\"request\":1}", app.lamp.received().get(0).toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void defaultPinCountsWithoutItsLeadingZeros() {
        App app = new App().start();
        // Two leading zeros before the default pin still log in and open the main screen.
        App.answer(app.tapLamp(), "00" + app.lamp.defaultPin, AlertDialog.BUTTON_POSITIVE);
        assertTrue(App.store().getLoggedIn());
        assertEquals(MainActivity.class.getName(),
                shadowOf(app.connect).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPinDisconnects() {
        App app = new App().start();
        // A wrong pin leaves the store logged out, drops the link, starts no screen and sends the
        // lamp nothing.
        App.answer(app.tapLamp(), "111111", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Wrong pin entered", ShadowToast.getTextOfLatestToast());
        assertFalse(app.lamp.linked());
        assertFalse(App.store().getLoggedIn());
        assertNull(shadowOf(app.connect).getNextStartedActivity());
        assertTrue(app.lamp.received().isEmpty());
    }

    @Test
    public void cancelDisconnects() {
        App app = new App().start();
        // Cancelling the pin dialog also drops the link.
        App.answer(app.tapLamp(), null, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(app.lamp.linked());
        assertNull(shadowOf(app.connect).getNextStartedActivity());
    }

    @Test
    public void skipOpensTheMainScreenWithoutALamp() {
        App app = new App();
        // Values from an earlier session that Skip has to reset: the range returns to 2700–6500
        // and the login flag is cleared.
        App.store().setCctMin(3000);
        App.store().setLoggedIn(true);
        app.start();
        app.connect.findViewById(R.id.skip_btn).performClick();
        MainActivity main = App.next(app.connect, MainActivity.class);
        assertEquals(2700, App.store().getCctMin());
        assertEquals(6500, App.store().getCctMax());
        assertFalse(App.store().getLoggedIn());
        Button connect = main.findViewById(R.id.disconnect_btn);
        // Without a lamp, the disconnect button reads Connect.
        assertEquals("Connect", connect.getText().toString());

        // With no lamp linked, power and HCL taps send nothing, and Connect closes the main
        // screen.
        main.findViewById(R.id.power_btn).performClick();
        main.findViewById(R.id.hcl_switch).performClick();
        connect.performClick();
        assertTrue(main.isFinishing());
        assertTrue(app.lamp.received().isEmpty());
    }
}
