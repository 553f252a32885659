package com.VELROTIA.bpsim.DataTypes;

import java.util.ArrayList;

/**
 * Adds no members, so all behaviour comes from ArrayList.
 */
public class AttributesList extends ArrayList<DeviceAttributes> {

    // Provides model for serialization of SAVED devices
    // As such, does not include status data

}
