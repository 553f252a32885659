package com.VELROTIA.bpsim.DataTypes;

import com.VELROTIA.bpsim.BodilyValues;
import com.VELROTIA.bpsim.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One remote device. Each command goes out as the args buffer over TCP port 6991, and replies are
 * read into a 96-byte buffer.
 */
public class Device {

	private String Ip;
	private String Name;
	private String Mac;
	private String password;
	private int id;
	private double Pressure;
	private double Voltage;
    private boolean isNew;
    private long last_seen;
    
	public enum device_state{AWAKE,ASLEEP,LOST};
	private device_state state;

	private Socket socket;
	
	private DataOutputStream dataOutputStream = null;
	// Volatile, as the listener waits in a loop for the sending thread to set it
	private volatile DataInputStream dataInputStream = null;
	private final int timeout = 9000;
	private BodilyValues values;
	private int firmware_version;
	/**
	 * For firmware above 1, offsets 65 to 94 hold the password. The last byte of ret flags a
	 * rejected password.
	 */
	private byte [] args = new byte[96];
	private byte [] ret = new byte[96];
	private boolean is_checked = false;
	private int deviceType = -1;
	private boolean listening;
	// One sender thread at a time, so sends open one socket and go out in order. It ends when idle.
	private final ExecutorService sender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	public void setIsNew(boolean a)
	{
		isNew = a;
	}
	public boolean getIsNew()
	{
		return isNew;
	}
	public void setName(String a)
	{
		Name=a;
	}
	public void setMac(String a)
	{
		Mac = a;
	}
	public void setDeviceType(int dt)
	{
		deviceType = dt;
	}
	public void setFirmwareVersion(int fw)
	{
		firmware_version = fw;
	}
	public int getFirmwareVersion()
	{
		return firmware_version;
	}
	public int getDeviceType()
	{
		return deviceType;
	}
	public void setState(device_state d_state)
	{
		state = d_state;
	}
	
	/**
	 * 0 maps to AWAKE and any other value to ASLEEP. LOST is produced only by getState.
	 */
	public void setState(int d_state)
	{
		if(d_state == 0)
			state = device_state.AWAKE;
		else
			state = device_state.ASLEEP;
	}
    public String getMac()
    {
    	return Mac;
    }
    /**
     * This also updates the shared data.last_data_received.
     */
    public void setLastSeen(long date)
    {
    	last_seen = date;
    	data.last_data_received = date;
    }

    public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		// One byte per character, keeping the low 8 bits. With a 96-byte buffer, a password longer
		// than 31 characters throws ArrayIndexOutOfBoundsException.
		if(firmware_version>1)
		{
			if(this.password == null)
				this.password="";
			for(int i =0;i<30;i++)
				args[i+65]=0;
			for(int i = 0;i<this.password.length();i++)
				args[i+65]= (byte)this.password.codePointAt(i);
		}
	}

	/**
	 * The stored state counts only while last_seen is within timeout. Example: last_seen 1000, now
	 * 10500 gives 1000 > 1500, which is false, so LOST.
	 */
	public device_state getState()
	{
		// if our last ping response was older than 9 seconds ago
		Date now = new Date();
		if(last_seen>now.getTime()-timeout)
			return state;
		else
		{
			if(socket != null)
			{
				if(socket.isConnected())
				{
					// The socket is closed and dropped, so the next send opens a new one and the
					// listener reading the old one ends.
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					socket = null;
					dataOutputStream = null;
					dataInputStream = null;
				}
			}
			return device_state.LOST;
		}
	}
	public String getRealName()
	{
		return Name;
	}
	/**
	 * Name must be non-null, and a blank name falls back to the MAC. getState may drop the socket.
	 */
	public String getName()
	{
		if(getState()==device_state.AWAKE||getState()==device_state.ASLEEP)
		{
			if(Name.trim().length()>0)
				return Name.trim();
			else
				return Mac;
		}
		else
			if(Name.trim().length()>0)
				return Name.trim()+" (Disconnected)";
			else
				return Mac+ " (Disconnected)";
	}
	public void setSelected(boolean b)
	{
		is_checked=b;
	}
	public boolean isSelected()
	{
		return is_checked;
	}
	public void setCount(int i)
	{
		id=i;
	}
	public void setIP(String ips)
	{
		Ip = ips;
	}
	public void setPressure(double pr)
	{
		Pressure = pr;
	}
	public void setVoltage(double v)
	{
		Voltage = v;
	}
	public String getIp()
	{
		return Ip;
	}
	public double getPressure()
	{
		return Pressure;
	}
	public double getVoltage()
	{
		return Voltage;
	}
	public int getCount()
	{
		return id;
	}
	public void setValues(BodilyValues i)
	{
		values = i;
	}
	public BodilyValues getValues()
	{
		return values;
	}
	public static EventHandler invalidPassword;
	public static void setHandlerListener(EventHandler gh)
	{
		Device.invalidPassword = gh;
	}
	public void generateArgs(boolean pay_attention)
	{
		// This replaces args entirely, so the password bytes are re-applied afterwards.
		args = values.getValues(pay_attention,firmware_version);
		if(firmware_version>1)
		{
			if(password == null)
				password="";
			for(int i =0;i<30;i++)
				args[i+65]=0;
			for(int i = 0;i<password.length();i++)
				args[i+65]= (byte)password.codePointAt(i);
		}
	}
	/**
	 * Only one listener runs while listening is true. Every call queues a send of the current args.
	 */
	public void send()
	{	
		if(!listening)
		{
			listening = true;
			new Thread(new ListenThread()).start();
		}
		sender.execute(new SocketThread());
	}
	private class SocketThread implements Runnable
	{
		// The args as they stand when the send is queued
		private final byte[] args = Device.this.args;
		public void run() 
		{
			try {
				open_socket();
				send();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		private void send() throws IOException
		{
			if(socket!=null)
			{
				System.out.println("Starting to send data.");
				// The password occupies the bytes from offset 65 on, so it is left out of the dump
				System.out.println(new String(args, 0, Math.min(args.length, 65)));
				dataOutputStream.write(args, 0, args.length);
				dataOutputStream.flush();
				System.out.println("DATA SENT.");
			}
		}
		private void open_socket() throws IOException
		{
			System.out.println("TRYING TO OPEN SOCKET");
			if(socket != null)
			{
				System.out.println("SOCKET ALREADY OPEN");
			}
			if(socket == null)
			{
				System.out.println("SOCKET NOT OPEN. OPENING...");
				socket = new Socket(Ip, 6991);
				socket.setKeepAlive(true);
				System.out.println("SOCKET OPEN");
			}
			if(socket.isClosed())
			{
				socket = new Socket(Ip, 6991);
			}
			if(dataOutputStream == null)
            	dataOutputStream= new DataOutputStream(socket.getOutputStream());
			if(dataInputStream == null)
				dataInputStream = new DataInputStream(socket.getInputStream());
		}
		private void close_socket() throws IOException
		{
			System.out.println("SOCKET CLOSING");
	   	 	if(socket != null)
	   	 		socket.close();
	   	 	if(dataInputStream != null)
	   	 		dataInputStream.close();
	   	 	if(dataOutputStream != null)
            	dataOutputStream.close();
	   	 	System.out.println("SOCKET CLOSED");
		}
	}
	private class ListenThread implements Runnable
	{
		public void run() 
		{
			listen();
		}
		private void listen()
		{
			while(listening)
			{
				try {
					DataInputStream in = dataInputStream;
					if(in != null)
					{
						// A last reply byte of 1 means the device rejected the password. The end of
						// the stream means the connection is lost.
						if(in.read(ret, 0, ret.length) < 0)
							throw new IOException("Connection closed by the device");

						if(ret[ret.length-1]==1)
						{
							System.out.println("ERROR Incorrect password sent! Command ignored.");
                            if(invalidPassword != null) // Try to handle for the GUI if possible
                                invalidPassword.sendEvent(Device.this,true);
						}
						else
							System.out.println("Password accepted. Command acknowledged.");
					}
				} catch (IOException e) {
					System.out.println("System: Connection to server lost!");
					// An IOException ends the loop, and the next send starts a new listener.
					listening = false;
				}
			}
		}
	}
}
