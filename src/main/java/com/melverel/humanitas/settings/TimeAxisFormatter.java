package com.melverel.humanitas.settings;

import c.a.a.a.d.e;

import java.util.Locale;

/**
 * Labels the charts' X axis, which runs from 0 to 48 half hours, with the time of day: 27 is
 * 13:30.
 */
public class TimeAxisFormatter implements e {

    @Override
    public String a(float value) {
        int minutes = Math.round(value * 30);
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
