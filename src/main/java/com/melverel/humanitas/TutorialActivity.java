/*
 * Runs an animated pairing walkthrough in which the start button switches between the instruction
 * images and a countdown with five bulb images. A java.util.Timer ticks once a second on its own
 * thread and hands each tick to the UI thread, where the countdown, blink and bulb counters are
 * updated. Each time the count reaches zero, the timer is replaced with a fresh one, the searching
 * image flashes and the phone vibrates; every second flash lights another bulb. After the fifth
 * bulb the timer stops and finishHandler shows the found image and the check mark. Stopping the
 * run or destroying the activity cancels the timer and resets the counters and images.
 */
package com.melverel.humanitas;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TutorialActivity extends AppCompatActivity {

    // vibrator
    private Vibrator vibrator;

    // views
    private ImageView titleImage;
    private ImageView step1Image;
    private ImageView step2Image;
    private ImageView step3Image;
    private TextView countDownLabel;
    private ImageView searchingImage;
    private Button startButton;
    private ImageView checkMark;

    // timer for countdown, and the handler that shows the check mark after it
    private Timer timer;
    /**
     * Kept as a field, unlike the handlers created for each flash, so a stop can drop the pending
     * finish steps with one removeCallbacksAndMessages(null).
     */
    private final Handler finishHandler = new Handler();
    private TimerTask timerTask;

    // countdown related
    private int countDown;
    /**
     * The next bulb to light, from 0 to 4; reaching 5 ends the sequence.
     */
    private int bulbIndex;
    /**
     * Counts flashes in the current run. A bulb lights on each even count, so bulbs light at
     * flashes 2, 4, 6, 8 and 10.
     */
    private int blinkCount;
    /**
     * Flipped by each start-button press. After the sequence completes it stays true, so the next
     * press takes the reset branch.
     */
    private boolean running = false;

    // bulb image container, index 0 to 4
    private List<ImageView> bulbs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // load bulb image views
        bulbs = new ArrayList<>();
        bulbs.add((ImageView)findViewById(R.id.bulb1));
        bulbs.add((ImageView)findViewById(R.id.bulb2));
        bulbs.add((ImageView)findViewById(R.id.bulb3));
        bulbs.add((ImageView)findViewById(R.id.bulb4));
        bulbs.add((ImageView)findViewById(R.id.bulb5));

        // initialize countdown and bulb image
        countDown = 2;
        bulbIndex = 0;
        blinkCount = 0;

        // load views
        titleImage = (ImageView)findViewById(R.id.pairing_instructions_title);
        step1Image = (ImageView)findViewById(R.id.step1);
        step2Image = (ImageView)findViewById(R.id.step2);
        step3Image = (ImageView)findViewById(R.id.step3);
        countDownLabel = (TextView)findViewById(R.id.count_down_label);
        countDownLabel.setText(String.format(getString(R.string.count_down_value), countDown));
        searchingImage = (ImageView)findViewById(R.id.lights_searching);
        searchingImage.setImageResource(R.drawable.toggle_switch);
        // Alpha 0 hides the searching image until the first flash.
        searchingImage.setImageAlpha(0);
        checkMark = (ImageView)findViewById(R.id.check_mark);

        setStepsVisibility(View.VISIBLE);
        setCountDownVisibility(View.INVISIBLE);
        setCheckMarkVisibility(View.INVISIBLE);

        startButton = (Button)findViewById(R.id.start_restart_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                running = !running;
                if (running) {
                    startButton.setText(R.string.restart);
                    setStepsVisibility(View.INVISIBLE);
                    setCountDownVisibility(View.VISIBLE);
                    setCheckMarkVisibility(View.INVISIBLE);
                    startCountdown();
                }
                else {
                    startButton.setText(R.string.start);
                    setStepsVisibility(View.VISIBLE);
                    setCountDownVisibility(View.INVISIBLE);
                    setCheckMarkVisibility(View.INVISIBLE);
                    stopCountdown();
                    // Dropping finishHandler's callbacks keeps a pending found image or check mark
                    // from appearing after the reset.
                    finishHandler.removeCallbacksAndMessages(null);
                    resetLights();
                }
            }
        });

        Button cancelButton = (Button)findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A Timer keeps its thread scheduling until cancelled, so it is stopped here along with
        // the view reset.
        stopCountdown();
        resetLights();
    }

    private void setStepsVisibility(int visibility) {
        titleImage.setVisibility(visibility);
        step1Image.setVisibility(visibility);
        step2Image.setVisibility(visibility);
        step3Image.setVisibility(visibility);
    }

    private void setCountDownVisibility(int visibility) {
        countDownLabel.setVisibility(visibility);
        setBulbsVisibility(visibility);
    }

    private void setBulbsVisibility(int visibility) {
        for (ImageView bulb : bulbs) {
            bulb.setVisibility(visibility);
        }
    }

    private void setCheckMarkVisibility(int visibility) {
        checkMark.setVisibility(visibility);
    }

    private void resetLights() {
        // From the click handler this runs immediately on the UI thread; from other threads it is
        // queued after any tick already posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countDown = 2;
                bulbIndex = 0;
                blinkCount = 0;
                countDownLabel.setText(String.format(getString(R.string.count_down_value), countDown));
                searchingImage.setImageResource(R.drawable.toggle_switch);
                searchingImage.setImageAlpha(0);
                for (ImageView bulb : bulbs) {
                    bulb.setImageResource(R.drawable.bulb_off);
                }
            }
        });
    }

    public void startCountdown() {
        // Every call creates a new Timer and overwrites the field, so the previous timer must be
        // stopped first; the tick handler does this before restarting.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starting from countDown 2, the tick at 1 s shows 1. The tick at 2 s
                        // reaches 0, flashes, resets to 2 and starts a new timer. So a flash comes
                        // every 2 s and a bulb every 4 s, about 20 s for all five.
                        if (--countDown == 0) {
                            countDown = 0;
                            // Stopping here keeps the old timer from ticking alongside the new one
                            // started below.
                            stopCountdown();

                            // if not finished painting 5 bulbs, start a new round
                            if (bulbIndex < 5) {
                                // the countdown reach 0, blink the light
                                // once every 2 seconds, so we paint a bulb every 4 seconds
                                blinkCount++;
                                // vibrate for 0.4 seconds when toggle switch
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // vibrate for 400ms
                                        vibrator.vibrate(400);
                                        // On the tenth and last flash the fade below is skipped,
                                        // so the image stays lit into the finish steps.
                                        searchingImage.setImageAlpha(255);
                                        // dim out after 750ms
                                        if (blinkCount < 10) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    searchingImage.setImageAlpha(0);
                                                }
                                            }, 750);
                                        }
                                    }
                                }, 0);

                                // restart countdown
                                countDown = 2;
                                startCountdown();

                                // paint one bulb only if blinkCount is even
                                if (blinkCount % 2 == 0) {
                                    // The bulbIndex < 5 check above keeps this get within the five
                                    // bulbs.
                                    bulbs.get(bulbIndex).setImageResource(R.drawable.bulb_on);
                                    bulbIndex++;
                                    // start new actions if all 5 bulbs are ready
                                    if (bulbIndex == 5) {
                                        // startCountdown has already run above for this flash, so
                                        // the timer it just created has to be stopped as well.
                                        stopCountdown();
                                        // Resetting here lets a later run start from the first
                                        // bulb; resetLights resets it too.
                                        bulbIndex = 0;
                                        // after 500ms show the light, then after
                                        // another 750ms switch to the found picture
                                        // and show the check mark
                                        setCountDownVisibility(View.INVISIBLE);
                                        // setCountDownVisibility hides the bulbs together with the
                                        // label, so the lit bulbs are shown again straight after.
                                        setBulbsVisibility(View.VISIBLE);
                                        finishHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                searchingImage.setImageAlpha(255);
                                                finishHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        searchingImage.setImageResource(R.drawable.light_searching2);
                                                        startButton.setText(R.string.done_btn);
                                                        setCheckMarkVisibility(View.VISIBLE);
                                                    }
                                                }, 750);
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        }
                        // update countdown label
                        countDownLabel.setText(String.format(getString(R.string.count_down_value), countDown));
                    }
                });
            }
        };

        // The first tick comes after 1 s, then one every 1 s at a fixed rate; each tick only posts
        // work to the UI thread.
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }

    public void stopCountdown() {
        // The null check and the reset to null make repeat calls do nothing, for example when a
        // completed run is followed by onDestroy.
        if (timer != null) {
            timer.cancel();
            // cancel stops further scheduling, and purge then removes the cancelled task from the
            // timer's queue.
            timer.purge();
            timer = null;
        }
    }
}
