package com.melverel.humanitas.settings;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorTemperatureTest {

    @Test
    public void presetTemperaturesHaveFixedColoursAndOthersFollowTheCurves() {
        assertEquals(Color.rgb(250, 233, 163), ColorTemperature.kelvinToColor(2700));
        assertEquals(Color.rgb(227, 229, 189), ColorTemperature.kelvinToColor(4000));
        assertEquals(Color.rgb(237, 242, 236), ColorTemperature.kelvinToColor(5000));
        assertEquals(Color.rgb(184, 223, 240), ColorTemperature.kelvinToColor(6500));
        // Warm: full red, green and blue on log curves; blue is off at 1900 K and below.
        assertEquals(Color.rgb(255, 177, 109), ColorTemperature.kelvinToColor(3000));
        assertEquals(Color.rgb(255, 108, 0), ColorTemperature.kelvinToColor(1500));
        // Cold: full blue, red and green on power curves, red held at 255 just above 6600 K.
        assertEquals(Color.rgb(201, 218, 255), ColorTemperature.kelvinToColor(10000));
        assertEquals(Color.rgb(255, 251, 255), ColorTemperature.kelvinToColor(6610));
        // 6600 K is the last on the warm green curve and the first with full blue.
        assertEquals(Color.rgb(255, 255, 255), ColorTemperature.kelvinToColor(6600));
    }

    @Test
    public void chartTimeAxisShowsHalfHoursAsTimesOfDay() {
        TimeAxisFormatter formatter = new TimeAxisFormatter();
        assertEquals("00:00", formatter.a(0f));
        assertEquals("13:30", formatter.a(27f));
        assertEquals("24:00", formatter.a(48f));
    }
}
