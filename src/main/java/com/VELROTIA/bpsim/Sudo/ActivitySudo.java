/*
 * Shows every cuff in data.device_list as a checkable row and, when save_devices runs, copies the
 * checked cuffs into data.active_devices and saves them. onCreate fills a SudoDevices adapter from
 * device_list and also hands it to data.finder. save_devices reads the selected flag that the row
 * checkboxes in SudoDevices write onto each Device. Between one and five cuffs are accepted; any
 * other count shows a toast and keeps the activity open.
 */
package com.VELROTIA.bpsim.Sudo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.VELROTIA.bpsim.DataTypes.Device;
import com.VELROTIA.bpsim.R;
import com.VELROTIA.bpsim.Utilities.Storage;
import com.VELROTIA.bpsim.data;

import java.util.ArrayList;

//controls the sudo activity that allows changing the network configuration of the cuff
public class ActivitySudo extends Activity
{
    private ListView mainListView;
    public SudoDevices listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        mainListView = (ListView)findViewById(R.id.listView_available_BP_cuffs);
        mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mainListView.setItemsCanFocus(false);

        //initialize ListView Adapter from device_list
        ArrayList<Device> devices = new ArrayList<Device>();

        listAdapter = new SudoDevices(this, devices);
        listAdapter.addAll(data.device_list.values());

        mainListView.setAdapter(listAdapter);

        data.finder.set_adapter(listAdapter, true);
    }

    private void showToast(String str)
    {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public void save_devices(View v)
    {
        //add selected devices to active_devices list
        data.active_devices.clear();
        // The loop is bounded by device_list's size but reads adapter items by index, so the
        // adapter must hold at least that many devices.
        for( int i = 0; i < data.device_list.size(); i++)
        {
            Device item = listAdapter.getItem(i);
            // The key is the MAC's hashCode, the same key device_list uses, so the stored entry is
            // the device_list instance for that cuff.
            if( item.isSelected() )
                data.active_devices.put(item.getMac().hashCode(), data.device_list.get(item.getMac().hashCode()));
        }

        // active_devices is already refilled before this check, even when the count is rejected.
        // For example, 0 or 6 selected shows a toast and stays open, while 3 saves and finishes.
        if( data.active_devices.size() == 0 )
            showToast("Please select 1 or more blood pressure cuffs to use.");
        else if( data.active_devices.size() > 5 )
            showToast("You can only control 5 devices with this unit.");
        else
        {
            //keep the list of devices in shared preferences, the way Storage.loadCuffs reads it
            SharedPreferences sharedPref = getSharedPreferences(
                    "com.VELROTIA.bpsim", Context.MODE_PRIVATE);
            // Runs only for an accepted selection, before finish closes the screen.
            Storage.saveActiveCuffs(sharedPref);

            finish();
        }
    }
}
