/*
 * Lets the user set WiFi on or off, transmit power, channel and data rate for one cuff, found by
 * the "IP" intent extra. onCreate sets up the controls and loads the device's current
 * BodilyValues, or a new set if it has none. set_values shows the chosen settings in a toast. When
 * WiFi is off it sets vMode on those values to 6. It then hands the values to ClientThread, which
 * stores them on the device, generates its args and sends them on a background thread. Of the
 * control values, only the WiFi toggle changes what is sent.
 */
package com.VELROTIA.bpsim.Sudo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.VELROTIA.bpsim.BodilyValues;
import com.VELROTIA.bpsim.DataTypes.Device;
import com.VELROTIA.bpsim.R;
import com.VELROTIA.bpsim.UI.SliderButtonControl;
import com.VELROTIA.bpsim.data;

public class ActivitySudoConfigure extends Activity
{
    private LinearLayout page;

    private ToggleButton Wifi;
    private SliderButtonControl DBM;
    private NumberPicker channel;
    private RadioButton dr1;

    private Device d;               //the device that is being configured
    private BodilyValues vals;      //the new values that will be sent to the device

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sudo);

        page = (LinearLayout) findViewById(R.id.sudo_layout);

        DBM = (SliderButtonControl)findViewById(R.id.DBM_slider);
        // The label and starting value 2 are set first; setMaxValue(10) then lowers the slider's
        // default maximum of 290.
        DBM.setValues("Transmit Power (DBM)", 2);
        DBM.setMinValue(0);
        DBM.setMaxValue(10);

        dr1 = (RadioButton) findViewById(R.id.radio_dr1);

        Wifi = (ToggleButton)findViewById(R.id.WifiToggle);
        channel = (NumberPicker)findViewById(R.id.WifiChannel);
        // WiFi channels run from 1 to 13, starting at 2.
        channel.setMaxValue(13);
        channel.setMinValue(1);
        channel.setValue(2);

        Intent started_from_intent = getIntent();
        d = data.getDeviceByIpAddress(started_from_intent.getStringExtra("IP"));
        // If no device has that IP, the screen shows a toast and closes, and vals is never set.
        if( d == null )
        {
            showToast("A DEVICE WITH IP ADDRESS " + started_from_intent.getStringExtra("IP") + " WAS UNABLE TO BE LOCATED.");
            finish();
        }
        else
        {
            // A cuff that has not been sent values in this run has none yet.
            vals = d.getValues() != null ? d.getValues() : new BodilyValues();
        }
    }

    public void set_values(View v)
    {
        boolean wifi = Wifi.isChecked();
        int channel_number = channel.getValue();
        boolean data_rate_1 = dr1.isChecked();

        showToast("WiFi: " + wifi + "\nTransmit Power: " + DBM.getValue() + "\nWifi Channel: " + channel_number + "\nDatarate: " + data_rate_1);

        if( !wifi )
            vals.setvMode((short) 6);
        // The send runs on its own thread, off the UI thread.
        Thread client = new Thread(new ClientThread());
        client.start();

        //if the config is being turned off, exit
        if( !wifi )
            finish();
    }

    private void showToast(String str)
    {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public class ClientThread implements Runnable
    {
        @Override
        public void run()
        {
            // The values are stored on the device, then args are generated, then the device sends,
            // in that order.
            d.setValues(vals);
            d.generateArgs(false);
            d.send();
        }

    }
}
