/*
 * Settings screen that sends one-off JSON commands to the connected device: set time, pairing
 * mode, new pin and new name. They go through the shared view model's connection. Every button
 * except instructions acts only while the stored login flag is set. The dialog handlers check
 * input locally, send a single message, then show a confirmation dialog. No reply from the device
 * is awaited, so a confirmation means only that the message was passed to sendText.
 */
package com.melverel.humanitas;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

import com.melverel.humanitas.settings.SettingsStore;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Read only for the login flag and the current name; this screen writes nothing to it.
     */
    private SettingsStore settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        settings = new SettingsStore(getApplicationContext());

        // cancel and go back to main activity
        ImageButton cancelBtn = findViewById(R.id.cancel_custom_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen and pairs its exit with the slide-down animation, mirroring
                // the slide-up used to open it.
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });

        // set current time on device
        Button setTimeBtn = findViewById(R.id.set_time_btn);
        setTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is sent and the success dialog shown in one step, without waiting for
                // any answer from the device.
                if (settings.getLoggedIn()){
                    sendTimeSync();
                    showTimeSetDialog();
                }
            }
        });

        // set pairing mode for the device
        Button pairingBtn = findViewById(R.id.pairing_mode_btn);
        pairingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.getLoggedIn()){
                    showPairingDialog();
                }
            }
        });

        // open change pin dialog
        Button changePinBtn = findViewById(R.id.change_pin_btn);
        changePinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.getLoggedIn()){
                    showChangePinDialog();
                }
            }
        });

        // open change name dialog
        Button changeNameBtn = findViewById(R.id.change_name_btn);
        changeNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.getLoggedIn()){
                    showChangeNameDialog();
                }
            }
        });

        // launch instructions
        Button instructionsBtn = findViewById(R.id.instructions_btn);
        // Unlike the buttons above, instructions open even when not logged in.
        instructionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tutorialIntent = new Intent(getApplicationContext(), TutorialActivity.class);
                startActivity(tutorialIntent);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });
    }

    /**
     * Prefills the stored name and accepts a replacement of 5 to 10 characters.
     */
    public void showChangeNameDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle("Change MODUM name");
        builder.setCancelable(false);

        // Set up the input
        final EditText nameInput = new EditText(this);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setText(settings.getModumName());

        builder.setView(nameInput);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = nameInput.getText().toString();
                // The input dialog is closed before the check, so a rejected name has to be typed
                // again in a new dialog.
                dialog.cancel();

                // Bounds are inclusive: 4 characters is rejected, 5 and 10 are accepted, and 11 is
                // rejected. Length counts UTF-16 chars.
                if (name.length() < 5 || name.length() > 10) {
                    showInvalidNameDialog();
                    return;
                }
                sendUpdateName(name);
                showNameChangedDialog();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        Dialog deviceNameDialog = builder.create();
        // Touches outside do not dismiss the dialog.
        deviceNameDialog.setCanceledOnTouchOutside(false);

        deviceNameDialog.show();
    }

    /**
     * Takes the new pin twice from a custom layout and sends it only when both entries are 6
     * characters long and equal.
     */
    public void showChangePinDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        builder.setTitle("Change pin code");
        builder.setCancelable(false);

        // Set up the input
        final EditText pinInput = dialogView.findViewById(R.id.text1);
        final EditText pinInput2 = dialogView.findViewById(R.id.text2);

        builder.setView(dialogView);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pin = pinInput.getText().toString();
                String pin2 = pinInput2.getText().toString();
                dialog.cancel();

                // Length is checked before equality, so two entries of wrong length show the
                // length dialog even if they also differ.
                if (pin.length() != 6 || pin2.length() != 6) {
                    showPinTooShortDialog();
                    return;
                }
                if (pin.equalsIgnoreCase(pin2)) {
                    // The pin is sent as a number; for example, the text 123456 goes out as the
                    // integer 123456.
                    sendUpdatePin(Integer.parseInt(pin));
                    showPinChangedDialog();
                } else {
                    showPinMismatchDialog();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        Dialog pinChangeDialog = builder.create();
        pinChangeDialog.setCanceledOnTouchOutside(false);

        pinChangeDialog.show();
    }

    /**
     * Three choices: Open network sends pairing 1, Close network sends pairing 0, and cancel sends
     * nothing.
     */
    public void showPairingDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle("Pairing mode");
        builder.setCancelable(false);
        // Add the buttons
        builder.setPositiveButton("Open network", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendPairing(1);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Close network", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendPairing(0);
                dialog.cancel();
            }
        });
        builder.setNeutralButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Builds {"update_name": newName}; if building fails, sendText receives the empty initial
     * string.
     */
    public void sendUpdateName(String newName){
        JSONObject updateNameObj = new JSONObject();

        String JSONCommand = "";

        try {
            updateNameObj.put("update_name", newName);
            Log.i("name", newName);
            JSONCommand = updateNameObj.toString();
            Log.i("obj", JSONCommand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConnectActivity.mainViewModel.connector.sendText(JSONCommand);
    }
    /**
     * mode is passed through unchecked; the pairing dialog only supplies 0 or 1.
     */
    public void sendPairing(int mode) {
        JSONObject pairingObj = new JSONObject();

        String JSONCommand = "";
        try {
            pairingObj.put("pairing", mode);
            JSONCommand = pairingObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConnectActivity.mainViewModel.connector.sendText(JSONCommand);
    }
    /**
     * Callers pass a pin already checked for length and match; it goes out under update_pin.
     */
    public void sendUpdatePin(int newPin) {
        JSONObject updatePinObj = new JSONObject();

        String JSONCommand = "";
        try {
            updatePinObj.put("update_pin", newPin);
            JSONCommand = updatePinObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConnectActivity.mainViewModel.connector.sendText(JSONCommand);
    }
    /**
     * Same message as the main screen's time sync: a time marker plus local year, day, month,
     * hours, minutes and seconds. The month is incremented because Calendar.MONTH starts at zero,
     * so March goes out as 3. The login check is left to the button handler.
     */
    public void sendTimeSync() {
        JSONObject timeObj = new JSONObject();

        Date currentDate = new Date();

        Calendar cal = new GregorianCalendar();
        cal.setTime(currentDate);

        String JSONCommand = "";
        int year, month, day, hours, minutes, seconds;
        try {
            timeObj.put("time", 1);
            year = cal.get(Calendar.YEAR);
            day = cal.get(Calendar.DAY_OF_MONTH);
            month = cal.get(Calendar.MONTH);
            month++;
            hours = cal.get(Calendar.HOUR_OF_DAY);
            minutes = cal.get(Calendar.MINUTE);
            seconds = cal.get(Calendar.SECOND);

            timeObj.put("year", year);
            timeObj.put("day", day);
            timeObj.put("month", month);
            timeObj.put("hours", hours);
            timeObj.put("minutes", minutes);
            timeObj.put("seconds", seconds);
            JSONCommand = timeObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("JSON", JSONCommand);
        ConnectActivity.mainViewModel.connector.sendText(JSONCommand);
    }
    /**
     * The message dialogs below share one pattern: a title, usually a text, and a single Okay
     * button that cancels the dialog.
     */
    public void showPinMismatchDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle("Pin codes do not match");
        builder.setMessage("Make sure you enter your new pin correctly two times.");
        builder.setCancelable(false);
        // Add the button
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
    public void showInvalidNameDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle("Invalid name");
        builder.setMessage("Your MODUM name must be between 5 and 10 characters long.");
        builder.setCancelable(false);
        // Add the button
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
    public void showPinTooShortDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle("Pin code too short");
        builder.setMessage("Your pin code must be 6 digits long.");
        builder.setCancelable(false);
        // Add the button
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
    /**
     * Shown straight after sendUpdateName returns, whatever the device does with the name.
     */
    public void showNameChangedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle("Modum name changed successfully.");
        builder.setCancelable(false);
        // Add the button
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
    public void showPinChangedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle("Pin code changed");
        builder.setMessage("Pin code has been successfully changed.");
        builder.setCancelable(false);
        // Add the button
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
    /**
     * Shown straight after sendTimeSync returns, so it confirms sending, not any device reply.
     */
    public void showTimeSetDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle("Time set");
        builder.setMessage("You have successfully set the current time on your MODUM.");
        builder.setCancelable(false);
        // Add the button
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
}
