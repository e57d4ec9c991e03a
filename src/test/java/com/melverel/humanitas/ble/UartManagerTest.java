package com.melverel.humanitas.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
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

@RunWith(RobolectricTestRunner.class)
public class UartManagerTest {

    @Test
    public void textGoesInPiecesOfTwentyBytesOneAfterEachWrite() throws Exception {
        ModumLamp lamp = ModumLamp.inRange();
        MainViewModel model = new MainViewModel(RuntimeEnvironment.getApplication());
        model.connector.D(lamp.device);
        shadowOf(Looper.getMainLooper()).idle();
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
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:03"));
        BluetoothGattCharacteristic notified = new BluetoothGattCharacteristic(UartManager.READ_CHAR_UUID, 0, 0);
        UartCallback callback = new UartCallback(model.connector);
        for (String piece : new String[]{"{\"cct\":2", "900}\r\n"}) {
            notified.setValue(piece.getBytes(StandardCharsets.UTF_8));
            callback.q(gatt, notified);
            shadowOf(Looper.getMainLooper()).idle();
            if (piece.startsWith("{")) {
                assertNull(model.getMessageData().getValue());
            }
        }
        assertEquals("{\"cct\":2900}", model.getMessageData().getValue());
        notified.setValue("{}\0".getBytes(StandardCharsets.UTF_8));
        callback.q(gatt, notified);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{}\0", model.getMessageData().getValue());
    }
}
