/*
 * Exercises the settings screen against the simulated lamp. open reaches the screen from the main
 * screen, and tap presses a button, settles and returns the latest dialog. changePin and
 * changeName fill in a dialog and return the title of the dialog that answers it. Tests check what
 * the lamp received, that refused inputs send nothing, and that without a lamp only the
 * instructions button acts.
 */
package com.melverel.humanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static SettingsActivity open(MainActivity main) {
        main.findViewById(R.id.settings_btn).performClick();
        return App.next(main, SettingsActivity.class);
    }

    /**
     * Returns the newest dialog of the test, which is null when none has been shown.
     */
    static Dialog tap(SettingsActivity settings, int id) {
        settings.findViewById(id).performClick();
        App.settle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Both pin fields are filled before the positive button is pressed; the result is read from
     * the dialog that follows.
     */
    static String changePin(SettingsActivity settings, String pin, String again) {
        Dialog dialog = tap(settings, R.id.change_pin_btn);
        ((EditText) dialog.findViewById(R.id.text1)).setText(pin);
        ((EditText) dialog.findViewById(R.id.text2)).setText(again);
        App.answer(dialog, null, AlertDialog.BUTTON_POSITIVE);
        return App.title(ShadowDialog.getLatestDialog());
    }

    static String changeName(SettingsActivity settings, String name) {
        App.answer(tap(settings, R.id.change_name_btn), name, AlertDialog.BUTTON_POSITIVE);
        return App.title(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsSendTheirMessagesToTheLamp() throws Exception {
        App app = new App();
        SettingsActivity settings = open(app.logIn());

        // Counting the messages first shows that setting the time sends exactly one more,
        // {"time":1}.
        int sent = app.lamp.received().size();
        Dialog timeSet = tap(settings, R.id.set_time_btn);
        assertEquals("Time set", App.title(timeSet));
        assertEquals(sent + 1, app.lamp.received().size());
        assertEquals(1, app.lamp.lastReceived().getInt("time"));

        // The positive answer turns pairing on and the negative one turns it off.
        App.answer(tap(settings, R.id.pairing_mode_btn), null, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, app.lamp.pairing);
        App.answer(tap(settings, R.id.pairing_mode_btn), null, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, app.lamp.pairing);

        assertEquals("Pin code changed", changePin(settings, "654321", "654321"));
        assertEquals(654321, app.lamp.pin);

        // The name dialog starts with the lamp's current name.
        Dialog name = tap(settings, R.id.change_name_btn);
        assertEquals("MODUM-Desk", App.find(name.getWindow().getDecorView(), EditText.class).getText().toString());
        App.answer(name, "Lounge", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Modum name changed successfully.", App.title(ShadowDialog.getLatestDialog()));
        assertEquals("Lounge", app.lamp.name);

        settings.findViewById(R.id.instructions_btn).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The cancel button finishes the settings screen.
        settings.findViewById(R.id.cancel_custom_btn).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void badPinsAndNamesAreRefused() {
        App app = new App();
        SettingsActivity settings = open(app.logIn());
        int sent = app.lamp.received().size();
        // A 7-digit second entry also reports too short rather than a mismatch, so length is
        // checked before the two entries are compared.
        assertEquals("Pin code too short", changePin(settings, "12345", "12345"));
        assertEquals("Pin code too short", changePin(settings, "123456", "1234567"));
        assertEquals("Pin codes do not match", changePin(settings, "123456", "123457"));
        // Desk and Living room are refused, while Lounge in the first test is accepted.
        assertEquals("Invalid name", changeName(settings, "Desk"));
        assertEquals("Invalid name", changeName(settings, "Living room"));
        // No refused input reaches the lamp.
        assertEquals(sent, app.lamp.received().size());
    }

    @Test
    public void withoutALampOnlyInstructionsAct() {
        App app = new App().start();
        // Skipping the connect screen reaches the main screen with no lamp linked; each lamp
        // button then shows no dialog and sends nothing.
        app.connect.findViewById(R.id.skip_btn).performClick();
        SettingsActivity settings = open(App.next(app.connect, MainActivity.class));
        for (int id : new int[]{R.id.set_time_btn, R.id.pairing_mode_btn, R.id.change_pin_btn, R.id.change_name_btn}) {
            assertNull(tap(settings, id));
        }
        settings.findViewById(R.id.instructions_btn).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.lamp.received().isEmpty());
    }
}
