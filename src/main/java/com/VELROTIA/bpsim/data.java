/*
 * Process-wide static state shared by the finder, the listener thread and the adapters;
 * device_list is keyed by the hashCode of each device's MAC string, as ClientThread fills it.
 */
package com.VELROTIA.bpsim;

import com.VELROTIA.bpsim.DataTypes.Device;
import com.VELROTIA.bpsim.DataTypes.Presets;

import java.util.HashMap;

public class data {
    public static final boolean DEBUG = true;

    public static BodilyValues state;

    public static long last_data_received;

    public static HashMap<Integer, Device> active_devices;
    public static HashMap<Integer, Device> selected_devices;
    public static HashMap<Integer, Device> device_list;
    public static CuffFinder finder;

    private static Presets _presets;

    /**
     * Scans device_list linearly and returns the first Device whose IP matches, or null when the
     * map is absent or has no match; HashMap order decides which of several matches wins.
     */
    public static Device getDeviceByIpAddress(String ip_address) {
        if (device_list != null) {
            for (Device dev : device_list.values()) {
                if (dev.getIp().equals(ip_address)) {
                    return dev;
                }
            }
        }
        return  null;
    }

    public static Device getDeviceByMacAddress (String mac_address) {
        if (device_list != null) {
            for (Device dev : device_list.values()) {
                if (dev.getMac().equals(mac_address)) {
                    return dev;
                }
            }
        }
        return null;
    }
}
