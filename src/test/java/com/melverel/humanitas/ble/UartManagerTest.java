/*
 * Tests the Bluetooth UART link of MainViewModel's connector against a simulated lamp and
 * Robolectric's GATT shadows. Outgoing text is written in pieces of at most 20 bytes, each sent
 * after the previous write completes. Incoming notifications are joined and split at line ends
 * before they reach the model's message data. A link dropped partway through a message does not
 * block sending on the next link. The main looper is idled after connecting so the connection
 * callbacks run before anything is sent.
 */
package com.melverel.humanitas.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.melverel.humanitas.models.MainViewModel;

import modum.ModumLamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UartManagerTest {

    @Test
    public void textGoesInPiecesOfTwentyBytesOneAfterEachWrite() throws Exception {
        ModumLamp lamp = ModumLamp.inRange();
        MainViewModel model = new MainViewModel(RuntimeEnvironment.getApplication());
        model.connector.connect(lamp.device);
        shadowOf(Looper.getMainLooper()).idle();
        // 44 bytes go as 20 + 20 + 4, which is three writes, and the lamp joins them back into the
        // whole JSON.
        int before = lamp.writes;
        String text = "{\"update_name\":\"A name of forty-four bytes\"}";
        assertEquals(44, text.length());
        model.connector.sendText(text);
        assertEquals(3, lamp.writes - before);
        assertEquals("A name of forty-four bytes", lamp.lastReceived().getString("update_name"));
    }

    @Test
    public void notificationsAreJoinedIntoLines() {
        MainViewModel model = new MainViewModel(RuntimeEnvironment.getApplication());
        // The GATT object is made directly and the callback is driven by hand, so no lamp takes
        // part.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:03"));
        BluetoothGattCharacteristic notified = new BluetoothGattCharacteristic(UartManager.READ_CHAR_UUID, 0, 0);
        UartCallback callback = new UartCallback(model.connector);
        // Each piece, and the line delivered once it has arrived.
        String[][] pieces = {{"{\"cct\":2", null}, {"900}\r\n{\"cct\"", "{\"cct\":2900}"},
                {":3000}\r\n", "{\"cct\":3000}"}, {"{}\0", "{}\0"}};
        // Traced: the first piece has no line end, so nothing is delivered; the second completes
        // {"cct":2900} and keeps {"cct" for later; the third completes {"cct":3000}; a piece
        // ending in a NUL character is delivered as it stands.
        for (String[] piece : pieces) {
            notified.setValue(piece[0].getBytes(StandardCharsets.UTF_8));
            callback.onCharacteristicNotified(gatt, notified);
            // Delivery goes through the main looper, so the looper is idled before the value is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(piece[1], model.getMessageData().getValue());
        }
    }

    @Test
    public void aLinkLostPartWayThroughAMessageLeavesTheNextLinkFreeToSend() {
        ModumLamp lamp = ModumLamp.inRange();
        MainViewModel model = new MainViewModel(RuntimeEnvironment.getApplication());
        model.connector.connect(lamp.device);
        shadowOf(Looper.getMainLooper()).idle();
        // The lamp goes out of range as the first of three pieces is written.
        List<BluetoothGatt> gatts = shadowOf(lamp.device).getBluetoothGatts();
        // The newest GATT is the one the connector uses. Its callback is swapped for one that, on
        // the first write, puts the real callback back and drops the link, so the connector never
        // hears that the first piece was written.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattCallback link = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                shadowOf(gatt).setGattCallback(link);
                lamp.dropLink();
            }
        });
        model.connector.sendText("{\"update_name\":\"A name of forty-four bytes\"}");

        // After reconnecting, a new short message still goes through, shown by one power press.
        model.connector.connect(lamp.device);
        shadowOf(Looper.getMainLooper()).idle();
        model.connector.sendText("{\"power\":1}");
        assertEquals(1, lamp.powerPresses);
    }
}
