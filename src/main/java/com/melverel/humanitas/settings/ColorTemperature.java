/*
 * Converts a colour temperature in kelvin into an opaque Android RGB colour. The methods red,
 * green and blue each compute one channel from the temperature divided by 100, with a different
 * curve on each side of 66 (6600 K). Most branches return 0, 255 or a value clamped to that range.
 * kelvinToColor combines the three channels with Color.rgb, but gives fixed RGB triples for four
 * exact temperatures.
 */
package com.melverel.humanitas.settings;

import android.graphics.Color;

public class ColorTemperature {

    /**
     * All three channels are computed for every input, then replaced when inputKelvin is exactly
     * 2700, 4000, 5000 or 6500; any other value, even 2701, uses the curves. The (int) casts
     * truncate, so a computed 254.9 becomes 254.
     */
    public static int kelvinToColor(int inputKelvin) {
        double red = red(inputKelvin);
        double green = green(inputKelvin);
        double blue = blue(inputKelvin);
        if (inputKelvin == 2700) {
            red = 250;
            green = 233;
            blue = 163;
        } else if (inputKelvin == 4000) {
            red = 227;
            green = 229;
            blue = 189;
        } else if (inputKelvin == 5000) {
            red = 237;
            green = 242;
            blue = 236;
        } else if (inputKelvin == 6500) {
            red = 184;
            green = 223;
            blue = 240;
        }

        return Color.rgb((int) red, (int) green, (int) blue);
    }

    public static double red(int inputKelvin) {
        double returnValue = 255.0d;
        double inputTempOf100th = inputKelvin / 100.0d;
        // The division is in double, so 6550 K gives 65.5, which is at or below 66 and returns
        // full red; only inputs above 6600 K reach the power curve, whose result is clamped to
        // 0..255.
        if (inputTempOf100th <= 66.0d) {
            return returnValue;
        }
        returnValue = Math.pow(inputTempOf100th - 60.0d, -0.1332047592d) * 329.698727446d;
        if (returnValue < 0.0d) {
            returnValue = 0.0d;
        }
        if (returnValue > 255.0d) {
            return 255.0d;
        }
        return returnValue;
    }

    public static double green(int inputKelvin) {
        double returnValue = 0.0d;
        double inputTempOf100th = inputKelvin / 100.0d;
        if (inputTempOf100th <= 66.0d) {
            returnValue = (99.4708025861d * Math.log(inputTempOf100th)) - 161.1195681661d;
        } else {
            returnValue = Math.pow(inputTempOf100th - 60.0d, -0.0755148492d) * 288.1221695283d;
            if (returnValue < 0.0d) {
                returnValue = 0.0d;
            }
            if (returnValue > 255.0d) {
                returnValue = 255.0d;
            }
        }
        return returnValue;
    }

    public static double blue(int inputKelvin) {
        double result = 0.0d;
        double inputTempOf100th = inputKelvin / 100.0d;
        // Example: 1500 K gives 15, at or below 19, so blue is 0; 6600 K gives exactly 66 and
        // returns 255; between 19 and 66 the log curve is used and clamped.
        if (inputTempOf100th >= 66.0d) {
            return 255.0d;
        }
        if (inputTempOf100th > 19.0d) {
            result = (138.5177312231d * Math.log(inputTempOf100th - 10.0d)) - 305.0447927307d;
            if (result < 0.0d) {
                result = 0.0d;
            }
            return result > 255.0d ? 255.0d : result;
        }
        return 0.0d;
    }

}
