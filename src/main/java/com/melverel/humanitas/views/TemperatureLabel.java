/*
 * A borderless button for one preset colour temperature, with its text coloured by
 * ColorTemperature.kelvinToColor. The temperature and index fields are public so tap handlers can
 * read the kelvin and dimming values.
 */
package com.melverel.humanitas.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;

import com.melverel.humanitas.settings.ColorTemperature;

public class TemperatureLabel extends AppCompatButton {

	public int temperature = 0;
	public int index = 0;
	
	public TemperatureLabel(Context context, String text, int temp, int i) {
		super(context);
		this.setText(text);
		temperature = temp;
		index = i;
		// The height is in pixels, not density-independent units.
		setHeight(50);
		this.setTextSize(18);
		this.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
		this.setAllCaps(false);
		this.setTextColor(ColorTemperature.kelvinToColor(temp));
        this.setBackground(null);
	}

}
