/*
 * Lists the stored presets and sends the values of exactly one checked preset to every device in
 * data.selected_devices, recording those values as data.state. Save calls run_simulation, which
 * clears every check, counts the checked presets and keeps the last one in found. ClientThread
 * then copies found.vals to each device, rebuilds data.state and sends.
 */
package com.VELROTIA.bpsim.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.VELROTIA.bpsim.Adapters.Preset_Adapter;
import com.VELROTIA.bpsim.BodilyValues;
import com.VELROTIA.bpsim.DataTypes.Device;
import com.VELROTIA.bpsim.DataTypes.Preset;
import com.VELROTIA.bpsim.DataTypes.Presets;
import com.VELROTIA.bpsim.R;
import com.VELROTIA.bpsim.Utilities.Alert;
import com.VELROTIA.bpsim.data;

public class ActivityPresets extends Activity {

	private Preset_Adapter preset_adapter;
	ListView main_listview;
	private Button save;
	private Presets presets;
	private TextView no_presets;
	private Preset found;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presets);

		this.main_listview	= (ListView)findViewById(R.id.listview_presets);
		this.save			= (Button)findViewById(R.id.save);
		this.no_presets 	= (TextView)findViewById(R.id.tv_no_preset);

		this.presets = new Presets();
		// The "no presets" label is hidden only when at least one preset is stored.
		if(this.presets.size() > 0)
			this.no_presets.setVisibility(View.GONE);

		this.preset_adapter = new Preset_Adapter(this, this.presets.getAll(), this.presets);
		this.main_listview.setAdapter(this.preset_adapter);

		this.save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				run_simulation(v);
			}
		});
	}

	private void showToast(String s){
		Toast t = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		t.show();
	}

	private void run_simulation(View view){

		// Iterate through all of the listview items
		int i, selected = 0;
		this.found = null;

		// Indices come from presets.size() but items come from the adapter, so both must list the
		// same presets in the same order.
		for (i=0; i < this.presets.size(); i++) {
			Preset p = this.preset_adapter.getItem(i);
			if (p.isSelected) {				// If the data isSelected from the list the user checked
				p.isSelected = false;		// uncheck the item
				selected++;
				// With several checks, found ends up as the last one, but the selected count still
				// rejects the send.
				this.found = p;
			}
		}
		// The list shows the unchecked presets
		this.preset_adapter.notifyDataSetChanged();

		// Zero or several checks show the alert instead, and the checks have already been cleared
		// in that case too.
		if(this.found != null && selected == 1)
		{
			// Toast selected preset information
			showToast("Sending preset data to selected devices");

			// Send selected preset data to the selected devices. Each Device sends off this thread.
			new ClientThread().run();
		}else{
			// Notify the user they need to select 1 preset.
			Alert a = new Alert();
			a.Show(this, "Alert", "Please select 1 preset first.");
		}

	}

	public class ClientThread implements Runnable {
		@Override
		public void run() {
			System.out.println("Sending data");
			for(Device d : data.selected_devices.values())
			{
				// Every selected device gets the same preset values, so a device without a match
				// receives nothing only if data.selected_devices is empty.
				d.setValues(ActivityPresets.this.found.vals);
				d.generateArgs(false);
				// data.state is rebuilt once per device with identical values, so the final state
				// is the same however many devices are selected.
				saveState();
				d.send();
			}
		}
	}

	private void saveState() {
		// A new BodilyValues replaces data.state; only the K0H–K5H, K5L, heart-rate and volume
		// values are copied from the preset, and the rest keep the defaults of a new object.
		data.state = new BodilyValues();
		data.state.setvK0H(this.found.vals.getvK0H());
		data.state.setvK1H(this.found.vals.getvK1H());
		data.state.setvK2H(this.found.vals.getvK2H());
		data.state.setvK3H(this.found.vals.getvK3H());
		data.state.setvK4H(this.found.vals.getvK4H());
		data.state.setvK5H(this.found.vals.getvK5H());
		data.state.setvK5L(this.found.vals.getvK5L());
		data.state.setvHR (this.found.vals.getvHR ());
		data.state.setVolume(this.found.vals.getvVolume());
	}
}
