/*
 * Checks that SettingsStore keeps week arrays in the Humanitas_Prefs shared preferences. An unset
 * key reads as null and an empty array reads as empty. Text that is not a JSON array of numbers
 * reads as null.
 */
package com.melverel.humanitas.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void weekArraysAreStoredAndAbsentOrMalformedOnesReadAsNull() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore store = new SettingsStore(context);
        assertNull(store.getCustomCcts());
        store.setCustomCcts(new int[]{2700, 6500});
        // The dims preset has its own key, so the custom dims stay unset.
        store.setCustomDimsPreset(new int[0]);
        assertArrayEquals(new int[]{2700, 6500}, store.getCustomCcts());
        assertArrayEquals(new int[0], store.getCustomDimsPreset());
        assertNull(store.getCustomDims());

        // Writes bad text straight into the preferences: a cut-off array and an object holding a
        // string.
        context.getSharedPreferences("Humanitas_Prefs", Context.MODE_PRIVATE).edit()
                .putString("custom_ccts", "[2700").putString("custom_dims", "{\"custom_dims\":[\"dim\"]}").commit();
        assertNull(store.getCustomCcts());
        assertNull(store.getCustomDims());
    }
}
