/*
 * Saves the active cuff devices to SharedPreferences as one JSON string under "devices" and
 * rebuilds them from it. saveActiveCuffs copies each active Device's name, MAC, password and
 * firmware into a list that Gson serializes. loadCuffs reverses this, replacing
 * data.active_devices and adding unknown devices to data.device_list. Both maps are keyed by the
 * MAC string's hashCode.
 */
package com.VELROTIA.bpsim.Utilities;

import android.content.SharedPreferences;

import com.VELROTIA.bpsim.DataTypes.AttributesList;
import com.VELROTIA.bpsim.DataTypes.Device;
import com.VELROTIA.bpsim.DataTypes.DeviceAttributes;
import com.VELROTIA.bpsim.data;
import com.google.gson.Gson;

import java.util.HashMap;

public class Storage {

    static public void saveActiveCuffs(SharedPreferences preferences) {



       AttributesList attributesList = new AttributesList();

        for (Device d: data.active_devices.values()) {
            DeviceAttributes da = new DeviceAttributes();
            da.name = d.getRealName();
            da.mac = d.getMac();
            da.password = d.getPassword();
            // Every saved entry is marked as not hidden, and loadCuffs never reads this field.
            da.hidden = false;
            da.firmware_version = d.getFirmwareVersion();
            attributesList.add(da);
        }
        Gson gson = new Gson();
        SharedPreferences.Editor editor = preferences.edit();

        String str = gson.toJson(attributesList);
        editor.putString("devices",str);
        System.out.println("SAVED devices");
        // commit writes synchronously, so the data is stored when this method returns.
        editor.commit();

    }

    static public void loadCuffs(SharedPreferences preferences) {

        // The map is replaced before reading, so when nothing is saved the active list ends up
        // empty.
        data.active_devices = new HashMap<>();
        Gson gson = new Gson();

        String json = preferences.getString("devices",null);
       if (json != null) {
           AttributesList attributesList = null;

           try {
               attributesList = gson.fromJson(json, AttributesList.class);
           } catch (Exception e) {
               // Unparseable JSON gives an empty list, so no devices are loaded and no exception
               // propagates.
               attributesList = new AttributesList();
           }

           for (DeviceAttributes da: attributesList) {
               Device device = new Device();
               device.setMac(da.mac);
               device.setName(da.name);
               device.setPassword(da.password);
               device.setFirmwareVersion(da.firmware_version);
               // For a MAC already in device_list, the existing entry is kept there and only the
               // new Device goes into active_devices.
               if (data.device_list.containsKey(da.mac.hashCode())) {
                   data.active_devices.put(device.getMac().hashCode(), device);
                   System.out.println("DEVICE ADDED to active list " + device.getMac());
               } else {
                   data.device_list.put(device.getMac().hashCode(), device);
                   data.active_devices.put(device.getMac().hashCode(), device);
                   System.out.println("DEVICE ADDED to both lists " + device.getMac());
               }
           }
       }
    }

}
