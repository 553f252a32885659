package com.VELROTIA.bpsim.Interfaces;

//Interface for blood pressure cuffs to enable control of their parameters
public interface ICuffCommunicator
{
    public void setParameter(int key, byte value);
    public void setParameter(int key, short value);
    /**
     * Varargs form that passes several raw byte parameters in one call instead of one key at a
     * time.
     */
    public void setParameters(byte... parameters);
    public void send_data();
}
