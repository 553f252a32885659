package com.VELROTIA.bpsim.DataTypes;

import java.util.HashMap;

/**
 * Adds no members, so keys and lookups behave as in HashMap.
 */
public class DeviceList extends HashMap<Integer, Device>
{
    /**
     * Holds devices keyed by an integer
     */
}
