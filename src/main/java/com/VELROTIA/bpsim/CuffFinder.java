/*
 * Starts the UDP listener thread and applies each Device it reports to an optional ArrayAdapter.
 * update clears isNew on the first message handled while an adapter is set, so a device is added
 * then and only if addNew is true. A repeating one-second task also calls notifyDataSetChanged, so
 * changed fields show without a new packet.
 */
package com.VELROTIA.bpsim;

import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.VELROTIA.bpsim.Activities.ActivityMain;
import com.VELROTIA.bpsim.DataTypes.Device;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class CuffFinder {

    public static Handler cuffFoundHandler;
    private ArrayAdapter<Device> listAdapter;
    private boolean addNew;
    private Date time;

    public CuffFinder () {
        // The static handler must exist before run starts ClientThread, which targets it; it is
        // bound to the constructing thread's Looper.
        cuffFoundHandler = new Handler () {
            @Override
            public void handleMessage (Message newDev) {
                update(newDev);
            }
        };
        run();
        addNew = true;
        UIupdater = new Handler();
        UIupdater.postDelayed(UIupdaterThread, 100);
    }

    private void update (Message newDev) {
        if (listAdapter != null) {
            if (newDev != null) {
                Device dev = ((Device) newDev.obj);
                if (dev.getIsNew()) {
                    dev.setIsNew(false);
                    if (addNew) {
                        listAdapter.add(dev);
                    }
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    private void load_cuffs (HashMap<Integer, Device> new_list) {
        Set<String> device_macs = ActivityMain.settings.getStringSet("devices", null);
        if (device_macs != null) {
            int count = 0;
            for (String mac : device_macs) {
                Device device = new Device();
                device.setMac(mac);
                device.setCount(count);
                new_list.put(mac.hashCode(), device);
                count++;
            }
        }
    }

    private Runnable UIupdaterThread = new Runnable () {
        @Override
        public void run () {
            update(null);
            UIupdater.postDelayed(this, 1000);
        }
    };

    private Handler UIupdater;

    public void set_adapter (ArrayAdapter<Device> adapter, boolean addNew) {
        listAdapter = adapter;
        this.addNew = addNew;
        listAdapter.notifyDataSetChanged();
    }


    public void run () {
        Thread cThread = new Thread(new ClientThread());
        cThread.start();
    }
}
