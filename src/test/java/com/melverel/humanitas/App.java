package com.melverel.humanitas;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProvider;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.melverel.humanitas.settings.SettingsStore;

import butterknife.internal.DebouncingOnClickListener;

import modum.ModumLamp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** Drives the app from its start as a user would, with the stand-in lamp on the other side. */
class App {
    final ModumLamp lamp;
    ConnectActivity connect;

    App() {
        // Libraries keep these across tests in one JVM: the application of an earlier test, and a
        // click's debounce whose release was posted to an earlier test's looper.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ConnectActivity.mainViewModel = null;
        lamp = ModumLamp.inRange();
        // Robolectric's networks have no type names, which a phone's have.
        ConnectivityManager network = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : network.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Opens the launcher screen; the lamp is in range. */
    App start() {
        connect = Robolectric.buildActivity(ConnectActivity.class, launcher()).setup().get();
        settle();
        return this;
    }

    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    static SettingsStore store() {
        return new SettingsStore(RuntimeEnvironment.getApplication());
    }

    /** Runs what the main looper has due, then 150 ms more, a few times over. */
    static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
    }

    /** The names the device list shows. */
    List<String> listed() {
        RecyclerView list = connect.findViewById(R.id.ble_devices_recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
        }
        return names;
    }

    /** Taps the first device and waits for the pin dialog. */
    AlertDialog tapLamp() {
        listed();
        RecyclerView list = connect.findViewById(R.id.ble_devices_recyclerView);
        list.getChildAt(0).findViewById(R.id.device_container).performClick();
        settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types text into the dialog's field and presses one of its buttons. */
    static void answer(Dialog dialog, String text, int button) {
        if (text != null) {
            find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        }
        ((AlertDialog) dialog).getButton(button).performClick();
        settle();
    }

    static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** The first view under root that shows the text. */
    static View withText(View root, String text) {
        return find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    /** The first view under root, root included, that matches. */
    static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Moves a slider as a drag that ends there. */
    static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
    }

    /** The y values of one data set of a chart: 0 is the CCT curve, 1 the dimming. */
    static int[] curve(Activity activity, int chartId, int set) {
        List<c.a.a.a.c.i> entries = ((LineChart) activity.findViewById(chartId)).getData().getDataSets().get(set).getEntries();
        int[] values = new int[entries.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (int) entries.get(i).getY();
        }
        return values;
    }

    static int[] repeat(int value, int count) {
        int[] values = new int[count];
        Arrays.fill(values, value);
        return values;
    }

    /** Builds and shows the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** From the start, logs in with the lamp's pin and opens the main screen. */
    MainActivity logIn() {
        start();
        answer(tapLamp(), String.valueOf(lamp.pin), AlertDialog.BUTTON_POSITIVE);
        return next(connect, MainActivity.class);
    }
}
