package com.VELROTIA.bpsim.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.VELROTIA.bpsim.CuffFinder;
import com.VELROTIA.bpsim.DataTypes.Device;
import com.VELROTIA.bpsim.NamesAdapter;
import com.VELROTIA.bpsim.R;
import com.VELROTIA.bpsim.Sudo.ActivitySudo;
import com.VELROTIA.bpsim.Utilities.Alert;
import com.VELROTIA.bpsim.Utilities.Networking;
import com.VELROTIA.bpsim.Utilities.Storage;
import com.VELROTIA.bpsim.data;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the active cuffs and sends the checked ones to ActivitySetValues.
 */
public class ActivityMain extends Activity {

	public static SharedPreferences settings;
	private Networking networking;

	public NamesAdapter listAdapter;
	private ListView mainListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Kept static so other code can reach it. It is reassigned on every create.
		settings = getSharedPreferences("com.VELROTIA.bpsim", Context.MODE_PRIVATE);
		this.networking = new Networking(this);

		mainListView = (ListView) findViewById( R.id.listView_available_BP_cuffs );

		// set the listview as multiple item selector
		mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mainListView.setItemsCanFocus(false);

		// Global hash of devices
		if(data.device_list == null)
			data.device_list = new HashMap<Integer, Device>();

		//If we are starting for the first time, load our stored list first
		if(data.active_devices == null)
			Storage.loadCuffs(settings);

		//Clear the new target list
		if(data.selected_devices == null)
			data.selected_devices = new HashMap<Integer, Device>();

		// Find blood pressure cuffs automagically
		if(data.finder == null)
			data.finder = new CuffFinder();

		// Check to see if automatic tethering is enabled
		boolean autoTether = settings.getBoolean("auto_tethering", false);
		// Wi-Fi is switched off before the hotspot is requested.
		if(autoTether) {
			this.setWifiTetheringEnabled();     //Attempt to auto-enable the hotspot.
		}

		// If there are no devices in the device list, direct the user to create one or more
		if ( data.device_list.isEmpty() || data.active_devices.isEmpty()){
			// active_devices is read without a null check, so it must be set by this point.
			// finish() keeps Back from returning to an empty list.
			Intent intent = new Intent(this,ActivitySetup.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		// Rebuilt on every resume so that changes made in other screens show up. The finder is
		// handed the new adapter.
		this.listAdapter = new NamesAdapter(this, new ArrayList<Device>());
		this.listAdapter.addAll(data.active_devices.values());
		mainListView.setAdapter(this.listAdapter);
		data.finder.set_adapter(listAdapter, false);

		// Always verify that all cuffs are not selected
		// as soon as we drop back into main
		for (Device d: data.device_list.values())
		{
			// Clears selection on every known device, not only the active ones.
			d.setSelected(false);
		}

		// Notify the user they need to connect to a hotspot if not connected.
		if(!networking.hasWifiConnection()) {
			Alert a = new Alert();
			a.Show(this, "Alert", "Please connect to a WiFi network and try again.");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take the user to the appropriate activity
		int id = item.getItemId();
		switch (id) {
		case R.id.action_settings: {
			Intent intent = new Intent(this, ActivitySetup.class);
			startActivity(intent);
			return true;
		}
		case R.id.about_settings: {
			Intent intent = new Intent(this, ActivityAbout.class);
			startActivity(intent);
			return true;
		}
		case R.id.sudo_settings: {
			Intent intent = new Intent(this, ActivitySudo.class);
			startActivity(intent);
			return true;
		}
		default: return super.onOptionsItemSelected(item);
		}
	}

	private void showToast(String s) {
		Toast t = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		t.show();
	}

	/**
	 * selected_devices is emptied first, so only this pass's choices are sent on.
	 */
	public void run_simulation(View view){
		// Iterate through all of the listview items
		int selected = 0;

		// Empty the old data
		data.selected_devices.clear();

		StringBuffer sb = new StringBuffer();

		// Indexes the adapter by the size of active_devices, so both must still hold the same
		// count as at onResume.
		for (int i = 0; i < data.active_devices.size(); i++) {
			Device d = this.listAdapter.getItem(i);
			// If the data isSelected from the list the user checked
			if (d.isSelected()) {
				// Uncheck the item and add it to the new list
				d.setSelected(false);
				// Keyed by the MAC's hashCode. A second device with the same key replaces the
				// first.
				data.selected_devices.put(d.getMac().hashCode(), d);
				sb.append(d.getName());
				sb.append("\n");
				selected++;
				System.out.println("ADDING " + d.getName() + " TO LIST.");
			}
		}

		if(selected > 0){
			// Toast selector information
			showToast(sb.toString().trim());

			// Show the Set Values UI
			Intent intent = new Intent(this, ActivitySetValues.class);
			startActivity(intent);
		}else{
			// Notify the user they need to connect to something
			Alert a = new Alert();
			a.Show(this, "Alert", "Please select 1 or more blood pressure cuffs to control.");
		}
	}

	/**
	 * setWifiApEnabled is not public API, so it is looked up by name and called with a null
	 * configuration. Failures are only printed, which leaves Wi-Fi off.
	 */
	private void setWifiTetheringEnabled() {
		WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(false);
		Method[] methods = wm.getClass().getDeclaredMethods();
		for (Method method: methods) {
			if (method.getName().equals("setWifiApEnabled")) {
				try {
					method.invoke(wm, null, true);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
