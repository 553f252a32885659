/*
 * Shows the about screen and fills its build-date label from a fixed millisecond timestamp.
 */
package com.VELROTIA.bpsim.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.VELROTIA.bpsim.R;

import java.util.Date;

public class ActivityAbout extends Activity {

	TextView tvBuildDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		tvBuildDate = (TextView)findViewById(R.id.buildDate);
		// Build timestamp
		Date d = new Date(1540934907473L);
		// Date.getYear counts years from 1900 and getMonth starts at 0, so the string shows those
		// raw field values.
		String text = "Software version " + d.getYear() + "." +
				d.getMonth() + "." + d.getDate();
		tvBuildDate.setText(text);
	}

}
