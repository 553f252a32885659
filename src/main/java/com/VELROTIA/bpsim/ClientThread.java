/*
 * Listens on UDP port 30303 for 80-byte device packets, parses each into a Device and hands it to
 * the main-thread handler in CuffFinder. Devices are looked up in data.device_list by the hashCode
 * of their MAC string, so one Device object is created per MAC and later packets only refresh its
 * fields. data.device_list and CuffFinder.cuffFoundHandler must both be set before run starts, or
 * the first accepted packet throws a NullPointerException.
 */
package com.VELROTIA.bpsim;

import android.os.Message;

import com.VELROTIA.bpsim.DataTypes.Device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;

class ClientThread implements Runnable {

    private final int udp_packet_port = 30303;

    private void sendMessage(Device obj) {
        Message message = Message.obtain();
        message.obj = obj;
        message.setTarget(CuffFinder.cuffFoundHandler);
        message.sendToTarget();
    }

    private final int udp_packet_byte_size = 80;

    @Override
    public void run() {
        try {
            //Retrieve the UDP packet at port 30303
            DatagramSocket socket = new DatagramSocket(udp_packet_port);
            // One buffer is reused for every receive; packets of any other length are dropped, and
            // all fields are read before the next receive overwrites them.
            byte[] message = new byte[udp_packet_byte_size];

            // Only UnknownHostException is caught per packet; any other IOException from receive
            // leaves the loop through the outer catch and ends the thread.
            while (true) {
                try {
                    //Recieve the UDP packet
                    DatagramPacket packet = new DatagramPacket(message, message.length);
                    socket.receive(packet);
                    if (packet.getLength() == udp_packet_byte_size) {
                        //Retrieve the data from the UDP packet
                        byte[] packetData = packet.getData();

                        String dev_ip;
                        String dev_mac;
                        String dev_name;
                        int fw_version;
                        int dev_bat;
                        int dev_pres;
                        int dev_state;

                        // Bytes 0–3 are the IP, masked to 0–255 so a byte of 0xC0 reads as 192
                        // rather than -64.
                        int ip1 = packetData[0] & 0xFF;
                        int ip2 = packetData[1] & 0xFF;
                        int ip3 = packetData[2] & 0xFF;
                        int ip4 = packetData[3] & 0xFF;

                        int h1 = packetData[4] & 0xFF;
                        int h2 = packetData[5] & 0xFF;
                        int h3 = packetData[6] & 0xFF;
                        int h4 = packetData[7] & 0xFF;
                        int h5 = packetData[8] & 0xFF;
                        int h6 = packetData[9] & 0xFF;

                        // Pressure and battery are two-byte little-endian values, with the low
                        // byte at the lower index.
                        dev_pres = (packetData[10] & 0xFF) + (packetData[11] << 8);
                        dev_bat = (packetData[12] & 0xFF) + (packetData[13] << 8);
                        dev_state = packetData[14] & 0xFF;

                        int device_type = packetData[44] & 0xFF;


                        if ((device_type == 0) || (device_type == 1)) {

                            fw_version = packetData[46] & 0xFF;

                            dev_ip = ip1 + "." + ip2 + "." + ip3 + "." + ip4;
                            // The six MAC bytes are written in decimal and joined by dots, so
                            // 0x0A, 0xFF gives "10.255"; this string is the lookup key.
                            dev_mac = h1 + "." + h2 + "." + h3 + "." + h4 + "." + h5 + "." + h6;

                            // Bytes 15–44 hold the name: firmware 1 decodes one byte per char in
                            // the platform default charset, and other versions decode UTF-16LE,
                            // which yields up to 15 chars.
                            if (fw_version == 1) {
                                dev_name = new String(Arrays.copyOfRange(packetData, 15, 45));
                            } else {
                                dev_name = new String(Arrays.copyOfRange(packetData, 15, 45), "UTF-16LE");
                            }

                            Device newDev;

                            Date date = new Date();

                            if (data.device_list.containsKey(dev_mac.hashCode())) {
                                newDev = data.device_list.get(dev_mac.hashCode());
                            } else {
                                newDev = new Device();
                                newDev.setMac(dev_mac);
                                newDev.setIsNew(true);
                                newDev.setDeviceType(device_type);
                                newDev.setFirmwareVersion(fw_version);
                                newDev.setPassword("DEVICE_PASSWORD");
                                data.device_list.put(dev_mac.hashCode(), newDev);
                                if (data.DEBUG)
                                    System.out.println("NEW DEVICE FOUND \t //CuffFinder()");
                            }

                            // An existing Device keeps its original type and firmware version;
                            // only these fields are refreshed from every packet.
                            newDev.setName(dev_name);
                            newDev.setIP(dev_ip);
                            newDev.setPressure(dev_pres);
                            newDev.setVoltage(dev_bat);
                            newDev.setLastSeen(date.getTime());
                            newDev.setState(dev_state);

                            sendMessage(newDev);
                        }

                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();

        }
    }

}
