/*
 * A plain stand-in for a blood-pressure cuff simulator device, so that the app can be run and
 * tested on a machine with no cuff. It is not the device's firmware: it speaks the app's protocol
 * as the app's own code (ClientThread, BodilyValues, Device) reads and writes it.
 *
 * - Once a second it sends the 80-byte announcement to UDP port 30303 of this machine.
 * - It listens on TCP port 6991 at its own address, keeps each connection open, prints each
 *   command it reads, one line a command, and answers 96 bytes whose last byte is 1 when the
 *   password differs from its own, else 0.
 *
 * Run: java stubs/StandInCuff.java [--ip 127.0.0.1] [--name Cuff] [--mac 02:00:00:00:00:01]
 *      [--fw 2] [--password DEVICE_PASSWORD] [--battery 200] [--state 0] [--type 0]
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class StandInCuff {

    /** One command as the cuff decodes it. */
    public static class Command {
        public final int heartRate, bump, aux1, aux2, mode, volume;
        /** K0H, K0L, K1H, K1L ... K5H, K5L. */
        public final int[] korotkoff = new int[12];
        public final String name, password;

        Command(byte[] b, int firmware) {
            heartRate = shortAt(b, 0);
            for (int i = 0; i < 12; i++)
                korotkoff[i] = shortAt(b, 2 + i * 2);
            bump = shortAt(b, 26);
            aux1 = shortAt(b, 28);
            aux2 = shortAt(b, 30);
            mode = shortAt(b, 32);
            name = firmware == 1 ? text(b, 34, 15, StandardCharsets.ISO_8859_1)
                    : text(b, 34, 30, StandardCharsets.UTF_16LE);
            volume = b[64];
            password = firmware == 1 ? null : text(b, 65, b.length - 65, StandardCharsets.ISO_8859_1);
        }

        private static int shortAt(byte[] b, int at) {
            return (short) ((b[at] & 0xFF) | (b[at + 1] << 8));
        }

        private static String text(byte[] b, int from, int length, java.nio.charset.Charset charset) {
            String s = new String(b, from, length, charset);
            int end = s.indexOf('\0');
            return end < 0 ? s : s.substring(0, end);
        }

        @Override
        public String toString() {
            StringBuilder k = new StringBuilder();
            for (int i = 0; i < 12; i++)
                k.append(i % 2 == 0 ? " K" + i / 2 + "H=" : " K" + i / 2 + "L=").append(korotkoff[i]);
            return "mode=" + mode + " hr=" + heartRate + k + " bump=" + bump + " aux1=" + aux1
                    + " aux2=" + aux2 + " volume=" + volume + " name=\"" + name + "\""
                    + (password == null ? "" : " password=\"" + password + "\"");
        }
    }

    public final String ip;
    public volatile String name;
    public final String mac;
    public final int firmware;
    public final String password;
    public volatile int battery = 200, state = 0, type = 0, pressure = 0;
    /** Where the announcements go: UDP port 30303 of this machine. */
    public String announceTo = "127.0.0.1";
    /** Every command received, in order. */
    public final BlockingQueue<Command> commands = new LinkedBlockingQueue<>();

    private volatile boolean running, announcing;
    private ServerSocket server;
    private DatagramSocket udp;
    private final List<Socket> connections = new CopyOnWriteArrayList<>();

    public StandInCuff(String ip, String name, String mac, int firmware, String password) {
        this.ip = ip;
        this.name = name;
        this.mac = mac;
        this.firmware = firmware;
        this.password = password;
    }

    public void start() throws IOException {
        server = new ServerSocket(6991, 5, InetAddress.getByName(ip));
        udp = new DatagramSocket();
        running = true;
        announcing = true;
        thread(this::announce);
        thread(this::accept);
        System.out.println("Stand-in cuff \"" + name + "\" at " + ip + ":6991, MAC " + mac + ", firmware " + firmware);
    }

    public void stop() {
        running = false;
        try {
            server.close();
            udp.close();
            for (Socket s : connections)
                s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The 80-byte packet that ClientThread parses. */
    public byte[] announcement() throws IOException {
        byte[] p = new byte[80];
        System.arraycopy(InetAddress.getByName(ip).getAddress(), 0, p, 0, 4);
        String[] m = mac.split(":");
        for (int i = 0; i < 6; i++)
            p[4 + i] = (byte) Integer.parseInt(m[i], 16);
        p[10] = (byte) pressure;
        p[11] = (byte) (pressure >> 8);
        p[12] = (byte) battery;
        p[13] = (byte) (battery >> 8);
        p[14] = (byte) state;
        byte[] n = name.getBytes(firmware == 1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16LE);
        System.arraycopy(n, 0, p, 15, Math.min(n.length, firmware == 1 ? 29 : 28));
        p[44] = (byte) type;
        p[46] = (byte) firmware;
        return p;
    }

    private void announce() {
        try {
            while (running) {
                if (announcing) {
                    byte[] p = announcement();
                    udp.send(new DatagramPacket(p, p.length, InetAddress.getByName(announceTo), 30303));
                }
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException e) {
            if (running)
                e.printStackTrace();
        }
    }

    private void accept() {
        try {
            while (running) {
                Socket s = server.accept();
                connections.add(s);
                thread(() -> serve(s));
            }
        } catch (IOException e) {
            if (running)
                e.printStackTrace();
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] b = new byte[firmware == 1 ? 66 : 96];
            while (running) {
                in.readFully(b);
                Command c = new Command(b, firmware);
                boolean rejected = c.password != null && !c.password.equals(password);
                System.out.println(name + ": " + c + (rejected ? " REJECTED (wrong password)" : ""));
                if (!rejected && c.mode == 5)
                    name = c.name;
                if (!rejected && c.mode == 6)
                    announcing = false; // Wi-Fi off: the cuff leaves the network
                commands.add(c);
                byte[] reply = new byte[96];
                reply[95] = (byte) (rejected ? 1 : 0);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // The app closed the connection, or the cuff is stopping.
        }
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        String ip = "127.0.0.1", name = "Cuff", mac = "02:00:00:00:00:01", password = "DEVICE_PASSWORD";
        int fw = 2, battery = 200, state = 0, type = 0;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--ip": ip = v; break;
                case "--name": name = v; break;
                case "--mac": mac = v; break;
                case "--fw": fw = Integer.parseInt(v); break;
                case "--password": password = v; break;
                case "--battery": battery = Integer.parseInt(v); break;
                case "--state": state = Integer.parseInt(v); break;
                case "--type": type = Integer.parseInt(v); break;
                default: throw new IllegalArgumentException("Unknown setting " + args[i]);
            }
        }
        StandInCuff cuff = new StandInCuff(ip, name, mac, fw, password);
        cuff.battery = battery;
        cuff.state = state;
        cuff.type = type;
        cuff.start();
        Thread.currentThread().join();
    }
}
