/*
 * Shows a vertical seek bar whose 0–100 progress maps linearly onto the stored minimum–maximum
 * colour temperature, and lists tappable preset labels beside it. Releasing the bar or tapping a
 * label stores the temperature in SettingsStore and calls applyCct. applyCct goes through the
 * static mainActivity, which must be set by then. The disconnect button detaches the static
 * observers from ConnectActivity's view model when logged in, then finishes the activity.
 * sendSettingsJson sends the stored cct and dimming values as JSON only while logged in.
 */
package com.melverel.humanitas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper;
import com.melverel.humanitas.views.TemperatureLabel;
import com.melverel.humanitas.settings.BrightnessRange;
import com.melverel.humanitas.settings.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlFragment extends Fragment {

    public VerticalSeekBar cctSeekBar;
    SettingsStore cctModel;
    public static MainActivity mainActivity;
    private ConstraintLayout containerLayout;
    private View rootView;
    private VerticalSeekBarWrapper cctSeekBarWrapper;
    /**
     * Last temperature in kelvin, updated on every progress change and on each label tap.
     */
    private int cctValue = 0;
    /**
     * Volatile so a running animation thread sees a newer target and stops.
     */
    private volatile int animationTarget;
    List<TemperatureLabel> tempLabels = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_tab_activity, container, false);

        cctModel = new SettingsStore(getContext());

        containerLayout = rootView.findViewById(R.id.rLayout);

        ImageButton brightnessButton = rootView.findViewById(R.id.brightness_btn);
        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BrightnessActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        Button disconnectButton = rootView.findViewById(R.id.disconnect_btn);
        // Either way the button finishes the activity; only the logged-in case detaches observers
        // first.
        disconnectButton.setText(cctModel.getLoggedIn() ? R.string.disconnect_btn : R.string.connect_btn);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("Closing", "disconnecting now now");
                // Each static observer is passed to removeObserver before its field is nulled, so
                // keep each pair in this order.
                if(cctModel.getLoggedIn()) {
                    ConnectActivity.mainViewModel.disconnect();
                    ConnectActivity.mainViewModel.isConnected().removeObserver(ConnectActivity.connectedObserver);
                    ConnectActivity.connectedObserver = null;
                    ConnectActivity.mainViewModel.getMessageData().removeObserver(MainActivity.jsonObserver);
                    MainActivity.jsonObserver = null;
                }
                // Runs whether or not the user was logged in.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });

        cctSeekBar = rootView.findViewById(R.id.cct_SeekBar);
        cctSeekBarWrapper = rootView.findViewById(R.id.verticalSeekBarWrapper);

        // Multiplies before dividing so integer division loses little. For example, with min 2700,
        // max 6500 and progress 50: 50 * 3800 / 100 + 2700 = 4600.
        cctValue = cctSeekBar.getProgress() * (cctModel.getCctMax() - cctModel.getCctMin()) / 100 + cctModel.getCctMin();

        cctSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for each step of animateToProgress, so cctValue follows the bar's
                // progress as it moves.
                cctValue = progress * (cctModel.getCctMax() - cctModel.getCctMin()) / 100 + cctModel.getCctMin();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves only when the touch ends, not on every progress step.
                Toast.makeText(getActivity(), "CCT: " + cctValue, Toast.LENGTH_SHORT).show();
                cctModel.setCctValue(getCctValue());
                applyCct();
            }
        });

        // addTemperatureLabels reads the wrapper's position and measured height, which are only
        // set after layout, so the labels are added a little later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addTemperatureLabels();
            }
        }, 100);

        return rootView;
    }

    protected void applyCct() {
        // Clears all three mode switches before the curves are reset, so the new CCT is shown
        // without any mode applied.
        mainActivity.modeFragment.setSwitches(false, false, false);
        mainActivity.modeFragment.resetAndShowCurves();
    }

    /**
     * Moves progress by one every 3 ms on a new thread until it equals target, or until a later
     * call sets another target; a jump of 50 takes about 150 ms.
     */
    protected void animateToProgress(final int target) {
        animationTarget = target;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (cctSeekBar.getProgress() != target && animationTarget == target) {
                    int p = cctSeekBar.getProgress();
                    if(p < target) {
                        p++;
                    } else if(p > target) {
                        p--;
                    }
                    // Each step also reaches onProgressChanged, which recomputes cctValue from the
                    // new progress.
                    cctSeekBar.setProgress(p);
                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

	public int getCctValue() {
        return cctValue;
    }

    /**
     * Builds, for example, {"cct":4600,"dimming":2} from the stored values; if put throws, an
     * empty string is logged and sent.
     */
    public void sendSettingsJson() {
        JSONObject setJson = new JSONObject();
        String str = "";
        try {
            setJson.put("cct", cctModel.getCctValue());
            setJson.put("dimming", cctModel.getDimmingValue());
            str = setJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("JSON", str);
        if(cctModel.getLoggedIn()) {
            ConnectActivity.mainViewModel.connector.sendText(str);
        }
    }

    public void addTemperatureLabels() {
        // Fills tempLabels with the presets; each one gets a click handler and a kelvin text view
        // below.
        BrightnessRange.populateLabels(tempLabels, getContext());

        for(final TemperatureLabel ll: tempLabels) {
            // Measures with unspecified size so getMeasuredWidth is valid before the view is
            // attached.
            ll.measure(0, 0);
            ll.setX(cctSeekBarWrapper.getX() + ll.getMeasuredWidth() / 2 - 10);

            // The preset's position as a percentage of the range. For example, 4600 K with
            // 2700–6500 gives 1900 / 38 = 50.0. The same value, cast to int, becomes the seek-bar
            // progress on tap.
            final double ratio = (double) (ll.temperature - cctModel.getCctMin()) / ((double) (cctModel.getCctMax() - cctModel.getCctMin()) / 100);
            // Bottom of the usable track in parent coordinates; 64 px of the wrapper height is
            // left out of the track.
            final double start = (double) cctSeekBarWrapper.getMeasuredHeight() - 64 + cctSeekBarWrapper.getY();
            final double range = (double) cctSeekBarWrapper.getMeasuredHeight() - 64;

            final int temperature = ll.temperature;
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateToProgress((int) ratio);
                    // Sets the exact preset value, rather than one mapped back from the truncated
                    // progress.
                    cctValue = temperature;

                    cctModel.setCctValue(getCctValue());
                    cctModel.setDimmingValue(ll.index);
                    applyCct();
                }
            });

            TextView textView = new TextView(getContext());
            textView.setText(String.format("%1$d%2$s", ll.temperature, "K"));
            textView.measure(0, 0);
            textView.setTextSize(18);
            textView.setTextColor(Color.WHITE);
            // Places the text to the left of the bar, at 1.5 times its measured width from the
            // wrapper's x.
            textView.setX(cctSeekBarWrapper.getX() - (textView.getMeasuredWidth() + textView.getMeasuredWidth() / 2));
            // Moves up from the track bottom by ratio percent of the track; for example, 50.0
            // gives the track's middle.
            ll.setY((int) (start - range * ratio / 100) - cctSeekBar.getThumbOffset() / 2);

            // Puts the kelvin text level with the label, 5 px lower.
            textView.setY((int)ll.getY() + cctSeekBar.getThumbOffset() / 2 + 5);

            containerLayout.addView(ll);
            containerLayout.addView(textView);
        }
    }
}
