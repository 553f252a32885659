/*
 * Holds a named set of bodily values with a selection flag, reading heart rate and pressures from
 * those values.
 */
package com.VELROTIA.bpsim.DataTypes;

import com.VELROTIA.bpsim.BodilyValues;

public class Preset
{
    public BodilyValues vals;
    public String name;
    public boolean isSelected;
    /**
     * Presets.add sets this to the list size at adding; deletes don't renumber it.
     */
    public int id;
    public int getHeartRate()
    {
        return vals.getvHR();
    }
    public int getSystolic()
    {
        return vals.getvK1H();
    }
    public int getDiastolic()
    {
        return vals.getvK5H();
    }
}
