package com.VELROTIA.bpsim.DataTypes;

import java.util.ArrayList;

/**
 * The concrete type lets Gson restore Preset elements via PresetList.class.
 */
public class PresetList extends ArrayList<Preset>
{
    /**
     * Provides a serializable list of presets
     */
}
