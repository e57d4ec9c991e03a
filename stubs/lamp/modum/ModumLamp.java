/*
 * Stand-in for a MODUM lamp, which can't be had here: a plain device that Robolectric's Bluetooth
 * shadows let the app reach. It advertises the UART service and its name, takes the app's JSON
 * lines (each ended by \r) on its write characteristic, keeps a state they change, and sends its
 * own lines (each ended by \n) as notifications of at most 20 bytes.
 */
package modum;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ModumLamp {
    static final UUID SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID WRITE_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID NOTIFY_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final BluetoothDevice device;

    // The lamp's state, which the app's messages change.
    public String name;
    public int pin = 123456;
    public int defaultPin = 1234;
    public int cmin = 2700;
    public int cmax = 6500;
    public int cct = 4000;
    public int dimming = 80;
    public boolean hcl;
    public boolean hclPlus;
    public boolean custom;
    /** The custom week: CCTs in mireds, dims, and their times in half hours. */
    public int[] ccts = new int[0];
    public int[] dims = new int[0];
    public int[] ctimes = new int[0];
    public int[] dtimes = new int[0];
    public int powerPresses;
    /** How many writes the app has made. */
    public int writes;
    public int pairing = -1;
    public JSONObject time;

    private final List<JSONObject> received = new ArrayList<>();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCharacteristic;

    public ModumLamp(String address, String name) {
        this.address = address;
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        if (name != null) {
            shadowOf(device).setName(name);
        }
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /**
     * Readies the phone for a run (location granted, Bluetooth on) and puts a lamp in range.
     */
    public static ModumLamp inRange() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ModumLamp lamp = new ModumLamp("C0:FF:EE:00:00:01", "MODUM-Desk");
        lamp.advertise();
        return lamp;
    }

    /**
     * Advertises the service and the name, if it has one: to scans started later, and to those
     * running now.
     */
    public void advertise() {
        ByteBuffer record = ByteBuffer.allocate(62).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[]{2, 0x01, 0x06, 17, 0x07});
        record.putLong(SERVICE_UUID.getLeastSignificantBits()).putLong(SERVICE_UUID.getMostSignificantBits());
        if (name != null) {
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            record.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        }
        ScanResult result = new ScanResult(device,
                ScanRecord.parseFromBytes(Arrays.copyOf(record.array(), record.position())),
                -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Runs inside the app's connectGatt: offers the UART service and accepts the link. */
    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notifyCharacteristic);
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Link());
        shadowOf(gatt).notifyConnection(address);
    }

    /** Whether the app holds an open link to the lamp. */
    public boolean linked() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** Drops the link, as when the lamp goes out of range. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    /** The messages the lamp has received, oldest first. */
    public List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    public JSONObject lastReceived() {
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    /** Sends a line to the app in notifications of at most 20 bytes. */
    public void send(String line) {
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        Handler main = new Handler(Looper.getMainLooper());
        for (int start = 0; start < bytes.length; start += 20) {
            final byte[] piece = Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + 20));
            main.post(() -> {
                notifyCharacteristic.setValue(piece);
                app.onCharacteristicChanged(gatt, notifyCharacteristic);
            });
        }
    }

    /** The lamp's own buttons: a new CCT and dimming, which end any schedule. */
    public void pressCct(int cct, int dimming) {
        this.cct = cct;
        this.dimming = dimming;
        hcl = hclPlus = custom = false;
        send("{\"cct\":" + cct + ",\"dimming\":" + dimming + "}");
    }

    /** The lamp's own buttons: a switch to a schedule, "hcl", "hcl_plus" or "custom". */
    public void pressMode(String mode) {
        hcl = mode.equals("hcl");
        hclPlus = mode.equals("hcl_plus");
        custom = mode.equals("custom");
        send("{\"modum\":1,\"" + mode + "\":true}");
    }

    private void sendLogin() {
        send("{\"pin\":" + pin + ",\"default_pin\":" + defaultPin + ",\"cmin\":" + cmin + ",\"cmax\":" + cmax + "}");
    }

    private void sendState() {
        try {
            JSONObject state = new JSONObject().put("name", name).put("cct", cct).put("dimming", dimming)
                    .put("hcl", hcl).put("hcl_plus", hclPlus).put("custom", custom);
            if (custom) {
                state.put("ccts", new JSONArray(ccts)).put("dims", new JSONArray(dims))
                        .put("ctimes", new JSONArray(ctimes)).put("dtimes", new JSONArray(dtimes));
            }
            send(state.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Collects the app's bytes; each \r ends a message. A write holds at most 20 bytes. */
    private void take(byte[] bytes) {
        if (bytes.length > 20) {
            throw new IllegalStateException("A write of " + bytes.length + " bytes is longer than the lamp takes");
        }
        writes++;
        for (byte b : bytes) {
            if (b != '\r') {
                incoming.write(b);
                continue;
            }
            String text = new String(incoming.toByteArray(), StandardCharsets.UTF_8);
            incoming.reset();
            try {
                apply(new JSONObject(text));
            } catch (JSONException e) {
                throw new IllegalStateException("The lamp can't read " + text, e);
            }
        }
    }

    private void apply(JSONObject message) throws JSONException {
        received.add(message);
        if (message.has("request")) {
            sendState();
        } else if (message.has("time")) {
            time = message;
        } else if (message.has("power")) {
            powerPresses++;
        } else if (message.has("pairing")) {
            pairing = message.getInt("pairing");
        } else if (message.has("update_pin")) {
            pin = message.getInt("update_pin");
        } else if (message.has("update_name")) {
            name = message.getString("update_name");
        } else if (message.has("cct")) {
            cct = message.getInt("cct");
            dimming = message.getInt("dimming");
            hcl = hclPlus = custom = false;
        } else if (message.has("hcl") || message.has("hcl_plus") || message.has("custom")) {
            hcl = message.has("hcl");
            hclPlus = message.has("hcl_plus");
            custom = message.has("custom");
            if (custom) {
                JSONObject week = message.getJSONObject("custom_data");
                ccts = ints(week.getString("ccts"));
                dims = ints(week.getString("dims"));
                ctimes = ints(week.getString("ctimes"));
                dtimes = ints(week.getString("dtimes"));
            }
        }
    }

    /** The app sends the week's arrays as text such as "[370, 153]". */
    private static int[] ints(String text) throws JSONException {
        JSONArray array = new JSONArray(text);
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    /** Hands the app's callback everything, seeing each write on the way. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
            if (descriptor.getUuid().equals(CLIENT_CONFIG_UUID)
                    && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                sendLogin();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            take(characteristic.getValue());
            app.onCharacteristicWrite(gatt, characteristic, status);
        }
    }
}
