/*
 * Runs the tutorial screen from settings with no lamp linked and follows its timed animation on
 * the real clock. The bulbs light one after another, the phone vibrates and a check mark appears.
 * The start button reads Restart while the animation runs and Done at the end. A further press
 * resets it to Start, with the first step shown again and the bulbs off.
 */
package com.melverel.humanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /**
     * Returns the drawable resource an ImageView was given, so a bulb can be compared with bulb_on
     * and bulb_off.
     */
    static int drawn(TutorialActivity tutorial, int id) {
        return shadowOf(((ImageView) tutorial.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tutorialBlinksLightsFiveBulbsThenShowsDone() throws Exception {
        App app = new App().start();
        app.connect.findViewById(R.id.skip_btn).performClick();
        SettingsActivity settings = SettingsActivityTest.open(App.next(app.connect, MainActivity.class));
        settings.findViewById(R.id.instructions_btn).performClick();
        TutorialActivity tutorial = App.next(settings, TutorialActivity.class);
        Button start = tutorial.findViewById(R.id.start_restart_btn);
        View checkMark = tutorial.findViewById(R.id.check_mark);
        Vibrator vibrator = (Vibrator) tutorial.getSystemService(Context.VIBRATOR_SERVICE);

        start.performClick();
        assertEquals("Restart", start.getText().toString());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.step1).getVisibility());
        // Times are wall-clock, so each round sleeps 20 ms of real time and also advances the main
        // looper by 20 ms to run posted steps; the loop gives up after 40 s.
        long began = System.nanoTime();
        long firstBulb = 0;
        while (checkMark.getVisibility() != View.VISIBLE && System.nanoTime() - began < 40_000_000_000L) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // When the first bulb lights, a 400 ms vibration has been made and the second bulb is
            // still off.
            if (firstBulb == 0 && drawn(tutorial, R.id.bulb1) == R.drawable.bulb_on) {
                firstBulb = System.nanoTime() - began;
                assertEquals(400, shadowOf(vibrator).getMilliseconds());
                assertEquals(R.drawable.bulb_off, drawn(tutorial, R.id.bulb2));
            }
        }
        long took = System.nanoTime() - began;
        // The first bulb waits at least about 4 s and the whole run takes at least about 20 s;
        // each bound sits 100 ms below those marks.
        assertTrue(firstBulb >= 3_900_000_000L);
        assertTrue(took >= 19_900_000_000L);
        assertEquals(View.VISIBLE, checkMark.getVisibility());
        assertEquals("Done", start.getText().toString());
        assertEquals(R.drawable.bulb_on, drawn(tutorial, R.id.bulb5));
        assertEquals(R.drawable.light_searching2, drawn(tutorial, R.id.lights_searching));

        start.performClick();
        App.settle();
        assertEquals("Start", start.getText().toString());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.step1).getVisibility());
        assertEquals(R.drawable.bulb_off, drawn(tutorial, R.id.bulb5));

        tutorial.findViewById(R.id.cancel_btn).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
