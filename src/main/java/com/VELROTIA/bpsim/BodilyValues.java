/*
 * Holds seventeen short settings, a 15-character name and a volume byte, and packs them into a
 * little-endian byte array. getValues picks either the stored K0–K5 pairs in high-then-low order
 * or a sequence derived only from vK1H and vK5H. add_extra_info then lays out the 17 shorts, the
 * name and the volume, with the array size and name encoding chosen by the firmware version.
 */
package com.VELROTIA.bpsim;

public class BodilyValues {

    private short vHR = 60;
    private short vK0L = 121;
    private short vK0H = 130;
    private short vK1L = 110;
    private short vK1H = 120;
    private short vK2L = 99;
    private short vK2H = 109;
    private short vK3L = 71;
    private short vK3H = 98;
    private short vK4L = 61;
    private short vK4H = 70;
    private short vK5L = 50;
    private short vK5H = 60;
    private short vBump = 0;
    private short vAux1 = 2;
    private short vAux2 = 0;
    private short vMode = 0;
    /**
     * Always 15 chars, because setvName reallocates at this same length; that fixes how many name
     * bytes add_extra_info writes.
     */
    private char[] vName = new char[15];
    private byte vVolume = 1;

    public short getvHR() {
        return vHR;
    }

    public void setvHR(short val) {
        vHR = val;
    }

    public short getvK0L() {
        return vK0L;
    }

    public void setvK0L(short val) {
        vK0L = val;
    }

    public short getvK0H() {
        return vK0H;
    }

    public void setvK0H(short val) {
        vK0H = val;
    }

    public short getvK1L() {
        return vK1L;
    }

    public void setvK1L(short val) {
        vK1L = val;
    }

    public short getvK1H() {
        return vK1H;
    }

    public void setvK1H(short val) {
        vK1H = val;
    }

    public short getvK2L() {
        return vK2L;
    }

    public void setvK2L(short val) {
        vK2L = val;
    }

    public short getvK2H() {
        return vK2H;
    }

    public void setvK2H(short val) {
        vK2H = val;
    }

    public short getvK3L() {
        return vK3L;
    }

    public void setvK3L(short val) {
        vK3L = val;
    }

    public short getvK3H() {
        return vK3H;
    }

    public void setvK3H(short val) {
        vK3H = val;
    }

    public short getvK4L() {
        return vK4L;
    }

    public void setvK4L(short val) {
        vK4L = val;
    }

    public short getvK4H() {
        return vK4H;
    }

    public void setvK4H(short val) {
        vK4H = val;
    }

    public short getvK5L() {
        return vK5L;
    }

    public void setvK5L(short val) {
        vK5L = val;
    }

    public short getvK5H() {
        return vK5H;
    }

    public void setvK5H(short val) {
        vK5H = val;
    }

    public short getvBump() {
        return vBump;
    }

    public void setvBump(short val) {
        vBump = val;
    }

    public short getvAux1() {
        return vAux1;
    }

    public void setvAux1(short val) {
        vAux1 = val;
    }

    public short getvAux2() {
        return vAux2;
    }

    public void setvAux2(short val) {
        vAux2 = val;
    }

    public short getvMode() {
        return vMode;
    }

    public void setvMode(short val) {
        vMode = val;
    }

    /**
     * Returns all 15 chars, so a shorter name comes back padded with null characters rather than
     * trimmed.
     */
    public String getvName() {
        return new String(vName);
    }

    /**
     * Copies at most 15 chars into a fresh zeroed array, so a longer value is cut and a shorter
     * one leaves zeros after it; a null value throws NullPointerException.
     */
    public void setvName(String value) {
        vName = new char[vName.length];
        for (int j = 0; j < Math.min(vName.length, value.toCharArray().length); j++) {
            vName[j] = value.charAt(j);
        }
    }

    public byte getvVolume() {
        return vVolume;
    }

    public void setVolume(byte val) {
        vVolume = val;
    }

    /**
     * The non-Korotkoff order puts each high value before its low one (K0H, K0L, K1H, ...), 17
     * shorts in all, the same count updateKorotkoffValues returns.
     */
    public byte[] getValues (boolean korotkoff, int firmware_version) {
        short[] values;
        if (korotkoff) {
            values = updateKorotkoffValues();
        } else {
            values = new short[] {
                    vHR,
                    vK0H,
                    vK0L,
                    vK1H,
                    vK1L,
                    vK2H,
                    vK2L,
                    vK3H,
                    vK3L,
                    vK4H,
                    vK4L,
                    vK5H,
                    vK5L,
                    vBump,
                    vAux1,
                    vAux2,
                    vMode
            };
        }
        return add_extra_info(values, vName, vVolume, firmware_version);
    }

    //========================
    // Utility Methods
    //========================

    private byte[] add_extra_info (short[] short_values, char[] chars, byte volume, int firmware_version) {
        // Firmware 1 gets 66 bytes and any other version gets 96; in both layouts bytes 0–33 hold
        // the 17 shorts, the name starts at 34 and the volume sits at 64.
        byte[] vals = new byte[(firmware_version == 1 ? 66 : 96)];

        for (int i = 0; i < short_values.length; i++) {
            // Low byte first: 300 (0x012C) becomes 0x2C then 0x01, and 60 becomes 60 then 0.
            vals[i * 2] = (byte) (short_values[i] & 0xFF);
            vals[i * 2 + 1] = (byte) ((short_values[i] >> 8) & 0xFF);
        }

        if (firmware_version == 1) {
            // Firmware 1 keeps only the low byte of each char, filling bytes 34–48.
            for (int i = 0; i < chars.length; i++) {
                vals[i + 34] = (byte) chars[i];
            }
        } else {
            // Other firmware writes each char as two little-endian bytes, filling bytes 34–63 just
            // before the volume at 64.
            for (int i = 0; i < chars.length; i++) {
                vals[i * 2 + 34] = (byte) (chars[i] & 0xFF);
                vals[i * 2 + 35] = (byte) (chars[i] >> 8 & 0xFF);
            }
        }

        vals[64] = volume;

        return vals;
    }

    /**
     * Builds the Korotkoff-mode sequence; among the K fields, only vK1H and vK5H are read.
     */
    private short[] updateKorotkoffValues() {
        // With the defaults vK1H 120 and vK5H 60, step is 12.0, giving entries 1–12 as 132, 121,
        // 120, 108, 107, 96, 95, 73, 72, 61, 60, 48; the casts truncate any fraction toward zero.
        double step = (vK1H - vK5H) / 5.0;

        short[] values = new short[17];

        values[0] = vHR;
        values[1] = (short) (vK1H + step);
        values[2] = (short) (vK1H + 1);
        values[3] = vK1H;
        values[4] = (short) (vK1H - step);
        values[5] = (short) (vK1H - step - 1.0);
        values[6] = (short) (vK1H - step * 2.0);
        values[7] = (short) (vK1H - step * 2.0 - 1.0);
        values[8] = (short) (vK5H + step + 1.0);
        values[9] = (short) (vK5H + step);
        values[10] = (short) (vK5H + 1);
        values[11] = vK5H;
        values[12] = (short) (vK5H - step);
        values[13] = vBump;
        values[14] = vAux1;
        values[15] = vAux2;
        values[16] = vMode;

        return values;
    }
}
