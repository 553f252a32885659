/*
 * Plain public fields a saved device keeps, with no status data.
 */
package com.VELROTIA.bpsim.DataTypes;

public class DeviceAttributes {
    public String name;
    public String mac;
    public String password;
    public boolean hidden;
    public int firmware_version;
}
