/*
 * Lists the blood pressure cuffs known in data.device_list, lets the user tick one to five of
 * them, and saves the ticked ones as the active devices before opening the main screen. On create
 * it drops lost devices, clears every tick, and hands the list adapter to data.finder.
 * CuffFinder.cuffFoundHandler then refills the list when the number of known cuffs changes. With
 * no cuffs it shows a waiting view that turns into a message after eight seconds. Without WiFi it
 * either quits, when there are no cuffs, or shows a warning.
 */
package com.VELROTIA.bpsim.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.VELROTIA.bpsim.AdapterDevices;
import com.VELROTIA.bpsim.CuffFinder;
import com.VELROTIA.bpsim.DataTypes.Device;
import com.VELROTIA.bpsim.R;
import com.VELROTIA.bpsim.Utilities.Alert;
import com.VELROTIA.bpsim.Utilities.Networking;
import com.VELROTIA.bpsim.Utilities.Storage;
import com.VELROTIA.bpsim.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ActivitySetup extends Activity {

    //List view for devices
    public AdapterDevices listAdapter;
    private ListView mainListView;
    private TextView textViewNoDevices;
    private LinearLayout linearLayoutNoDevices;
    private ProgressBar progressBar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //The layout for the activity
        setContentView(R.layout.activity_setup);

        //Used to check the WiFi connection
        Networking n = new Networking(this);

        //The list of devices
        mainListView = (ListView) findViewById(R.id.listView_available_BP_cuffs);
        // Multiple choice lets several cuffs be ticked; save_devices reads the ticks from each
        // Device's isSelected.
        mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mainListView.setItemsCanFocus(false);

        linearLayoutNoDevices = (LinearLayout) findViewById(R.id.LayoutNoDevices);
        textViewNoDevices = (TextView) findViewById(R.id.textViewNoDevices);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //No devices
        if (data.device_list == null)
            data.device_list = new HashMap<>();

        //Remove devices that have been lost
        Iterator<Device> iterator = data.device_list.values().iterator();
        // Removing through the iterator avoids a ConcurrentModificationException from changing the
        // map while walking its values.
        while (iterator.hasNext())
            if (iterator.next().getState() == Device.device_state.LOST)
                iterator.remove();

        // Starts from an empty list and copies the map's values in, so the adapter holds its own
        // list rather than the map itself.
        listAdapter = new AdapterDevices(this, new ArrayList<Device>());

        listAdapter.addAll(data.device_list.values());
        mainListView.setAdapter(listAdapter);
        data.finder.set_adapter(listAdapter, true);

        // Refresh the list when a cuff is found
        CuffFinder.cuffFoundHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Refills only when the counts differ, so a cuff that replaces another while the
                // count stays the same is not shown; with an empty map nothing changes.
                if (!data.device_list.isEmpty()) {
                    linearLayoutNoDevices.setVisibility(View.GONE);

                    if (listAdapter.getCount() != data.device_list.size()) {
                        listAdapter.clear();
                        listAdapter.addAll(data.device_list.values());
                    }
                }
            }
        };

        // Clears ticks left from an earlier visit so save_devices counts only this visit's
        // choices.
        for (Device d : data.device_list.values())
            d.setSelected(false);

        // Timer to check devices.
        if (data.device_list.isEmpty()) {
            linearLayoutNoDevices.setVisibility(View.VISIBLE);
            startNoDevicesTimer();
        }

        // Check WiFi connection and show error.
        if (!n.hasWifiConnection() && data.device_list.isEmpty()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setMessage("Please connect to a WiFi network before using this app. BPSim Will now quit.");
            builder.setNeutralButton("Quit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
        if (!n.hasWifiConnection() && !data.device_list.isEmpty())
            new Alert().Show(this, "Alert", "Please connect to a WiFi network and try again.");
    }

    /**
     * After 8000 ms, if no cuff has been found yet, swaps the spinner for the no-devices text; if
     * one arrived, the handler has already hidden this layout.
     */
    private void startNoDevicesTimer() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (data.device_list.isEmpty()) {
                    progressBar.setVisibility(View.GONE);
                    textViewNoDevices.setVisibility(View.VISIBLE);
                }
            }
        }, 8000);
    }

    public void save_devices(View view) {

        //Get number of checked devices
        int valid_devices_count = 0;
        // Counts ticked entries among the adapter's first device_list.size() items; zero shows one
        // alert and more than five another.
        for (int i = 0; i < data.device_list.size(); i++) {

            Device device = listAdapter.getItem(i);
            if (device.isSelected()) valid_devices_count++;

        }

        if (valid_devices_count == 0)
            new Alert().Show(this, "Alert", "Please select 1 or more blood pressure cuffs to associate with this device.");
        else if (valid_devices_count > 5)
            new Alert().Show(this, "Alert", "You can only control 5 devices with this unit.");
        else {
            // The map is cleared only for an accepted selection, so a rejected one keeps it.
            data.active_devices.clear();
            //save mappings
            for (Device device : data.device_list.values())
                if (device.isSelected()) {
                    // Keyed by the hash of the MAC string, and each saved cuff's tick is cleared.
                    data.active_devices.put(device.getMac().hashCode(), device);
                    device.setSelected(false);
                }
            Storage.saveActiveCuffs(getSharedPreferences("com.VELROTIA.bpsim", MODE_PRIVATE));

            Intent intent = new Intent(ActivitySetup.this, ActivityMain.class);
            // Clearing the task leaves the main screen as the only activity, so Back does not
            // return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);


        }

    }

}
