/*
 * Runs a password-gated calibration wizard that steps a cuff's dial through evenly spaced pressure
 * points, and also lets the user rename the device or open its web page. enter_password unlocks
 * start_configuration, which picks a point count and sends the begin command. goto_next_point and
 * goto_previous_point then move config_pts_complete through the range -2 to config_pts, each
 * calling send_point before show_config redraws the screen. The shared vals object carries the
 * mode, point index and PWM to the Device through ClientThread. The slider and the +/- buttons
 * change PWM and resend the current point at once.
 */
package com.VELROTIA.bpsim.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.VELROTIA.bpsim.BodilyValues;
import com.VELROTIA.bpsim.DataTypes.Device;
import com.VELROTIA.bpsim.DataTypes.EventHandler;
import com.VELROTIA.bpsim.R;
import com.VELROTIA.bpsim.UI.SliderButtonControl;
import com.VELROTIA.bpsim.Utilities.Alert;
import com.VELROTIA.bpsim.Utilities.PasswordPrompt;
import com.VELROTIA.bpsim.data;

public class ActivityConfigure extends Activity {

	/**
	 * config_pts is the chosen point count, and config_pts_complete is the wizard position: -2
	 * means left, -1 means intro, 0..config_pts-1 is the point being set, and config_pts means
	 * finished. position_diff is the PWM step between points.
	 */
	private int config_pts, config_pts_complete, position_diff;
	private RadioButton config1, config2, config3;
	private LinearLayout calibrate_layout, cuff_webserver, currentmmHgLayout, setName;
	private LinearLayout calibrationLayout;
	private Button button_next, button_previous;
	private EditText deviceName;
	private TextView instructions, points_counter, currentmmHg;
	private ImageButton button_increase, button_decrease;
	private Device d;
	/**
	 * Dial drive value for the current point; the slider, the +/- buttons and the point steps all
	 * write it, and send_point sends it as aux2.
	 */
	private int PWM;
	/**
	 * vals is created once and reused for every send, so aux1, aux2 and name set earlier stay in
	 * later commands unless overwritten; newvals is used only for the post-completion reset.
	 */
	private BodilyValues vals, newvals;

	private static String password_value = "kbsimulation";

	private SliderButtonControl config_slider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configure);

		this.config_pts				= 0;
		this.config_pts_complete 	= 0;
		this.position_diff	 		= 0;
		this.PWM			 		= 0;

		this.config1 			= (RadioButton)findViewById(R.id.config1);
		this.config2 			= (RadioButton)findViewById(R.id.config2);
		this.config3 			= (RadioButton)findViewById(R.id.config3);
		this.setName			= (LinearLayout)findViewById(R.id.setNameLayout);
		this.deviceName			= (EditText)findViewById(R.id.editTextDeviceName);
		this.calibrationLayout	= (LinearLayout)findViewById(R.id.calibrationLayout);
		this.calibrate_layout 	= (LinearLayout)findViewById(R.id.calibrate_layout);
		this.points_counter		= (TextView)findViewById(R.id.textView2);
		this.button_next		= (Button)findViewById(R.id.button3);
		this.button_previous	= (Button)findViewById(R.id.button4);
		this.instructions 		= (TextView)findViewById(R.id.calibrate_instructions);
		this.button_decrease	= (ImageButton)findViewById(R.id.imageButton_decrease);
		this.button_increase	= (ImageButton)findViewById(R.id.imageButton_increase);
		this.cuff_webserver 	= (LinearLayout)findViewById(R.id.cuff_webserver);
		this.currentmmHg		= (TextView)findViewById(R.id.textView4);
		this.currentmmHgLayout	= (LinearLayout)findViewById(R.id.currentmmHgLayout);
		this.config_slider		= (SliderButtonControl)findViewById(R.id.sliderButtonControlConfig);
		// The launching Intent must carry the device's address under the "IP" extra; the Device
		// found here receives every command this screen sends.
		this.d 					= data.getDeviceByIpAddress(getIntent().getStringExtra("IP"));
		System.out.println("CONFIGURING DEVICE @ " + d.getIp());

		this.vals = new BodilyValues();
		this.deviceName.setText(d.getName());

		//init slider
		this.config_slider.setValues("", 25);
		// The slider covers 0..400 with its numeric label hidden; the current mmHg target is shown
		// separately in currentmmHg.
		this.config_slider.setMinValue(0);
		this.config_slider.setMaxValue(400);
		this.config_slider.setDisplayValue(false);

		// Every slider change sends a command immediately, so dragging issues one send per
		// reported value.
		this.config_slider.setOnValueChangeListener(new SliderButtonControl.OnValueChangeListener() {
			@Override
			public void onValueChanged(int value) {
				ActivityConfigure.this.PWM = value;
				send_point();
			}
		});

		// Prompt for the device password on a device event
		Device.setHandlerListener(new EventHandler() {
			@Override
			public void sendEvent(final Object device, boolean error) 
			{
				// The prompt is posted with runOnUiThread so the dialog is built on the UI thread
				// whatever thread raised the event.
				runOnUiThread(new Runnable(){
											public void run(){
												promptForPassword((Device)device);
											}
										  });
			}
		});
	}

	private void promptForPassword(Device device) {
		new PasswordPrompt().prompt(this, device);
	}

	public void enter_password(final View sender){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Password Prompt");
		builder.setMessage("Please enter the password to configure the cuff");
		final EditText input = new EditText(this);

		// Specify the type of input expected; this, for example, sets the input as a password, and will mask the text
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton("Configure", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The entry is trimmed and lower-cased before the comparison, so case and
				// surrounding spaces are ignored; a mismatch only shows an error and the wizard
				// does not start.
				if(input.getText().toString().trim().toLowerCase().equals(password_value)){
					start_configuration();
				}else{
					Alert a = new Alert();
					a.Show(sender.getContext(), "Error", "Invalid Password");
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	public void start_configuration()
	{
		this.config_pts				= 0;
		// Starting at -1 puts the wizard on its intro screen, and the first send_point then sends
		// the begin command with the point count.
		this.config_pts_complete 	= -1;

		if(this.config1.isChecked())
			this.config_pts			= 5;
		else if(this.config2.isChecked())
			this.config_pts			= 15;
		else if(this.config3.isChecked())
			this.config_pts			= 29;

		// If no radio button is checked, config_pts stays 0 and this division throws
		// ArithmeticException. Example: 5 points gives 300/5+1 = 61, 15 gives 21, and 29 gives
		// 300/29+1 = 11.
		this.position_diff			= 300 / config_pts + 1 ;
		// PWM restarts at 0, so the first Next adds one position_diff, giving 61 for the 5-point
		// setup.
		this.PWM					= 0;

		// This hides the name and setup panels and shows the wizard panel; show_config hides them
		// again on the -2 and config_pts states.
		this.calibrationLayout.setVisibility(LinearLayout.GONE);
		this.setName.setVisibility(LinearLayout.GONE);
		this.button_increase.setVisibility(LinearLayout.GONE);
		this.button_decrease.setVisibility(LinearLayout.GONE);
		this.calibrate_layout.setVisibility(LinearLayout.VISIBLE);
		this.cuff_webserver.setVisibility(LinearLayout.GONE);
		this.show_config();					// Show your current length and where you are in the config

		send_point();					// Send first adjustment point
	}

	private void showToast(String s){
		Toast t = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		t.show();
	}

	/**
	 * This reuses vals, so mode 5 overwrites whatever mode calibration last set. The alert appears
	 * as soon as the send is queued, not after it finishes.
	 */
	public void save_device_name(View view){
		String name = this.deviceName.getText().toString();

		this.vals.setvName(name);
		this.vals.setvMode((short) 5);
		new ClientThread().run();

		Alert a = new Alert();
		a.Show(this, "Alert", "Device name set to " + name);

		// Hide keyboard once saved
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View view_current = getCurrentFocus();
		if (view_current != null) {
			imm.hideSoftInputFromWindow(view_current.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void open_network_settings(View view){
		String url = "http://" + d.getIp();
		Intent i 	= new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	private void show_config()
	{
		// The counter shows the one-based point, so the intro shows "0/N" and the first point
		// shows "1/N".
		this.points_counter.setText(this.config_pts_complete + 1 + "/" + this.config_pts);
		// Targets run from 20 to 300 mmHg in steps of 280/(config_pts-1): 70 for 5 points (20, 90,
		// 160, 230, 300), 20 for 15 points and 10 for 29 points. At -1 this gives a negative
		// number, but the intro branch hides that layout.
		this.currentmmHg.setText("" + (this.config_pts_complete * (280/ (this.config_pts-1))+ 20));

		// Reached by pressing Back on the intro screen; it restores the setup panels, and
		// send_point has already sent mode 0.
		if(this.config_pts_complete == -2){
			this.calibrationLayout.setVisibility(LinearLayout.VISIBLE);
			this.calibrate_layout.setVisibility(LinearLayout.GONE);
			this.cuff_webserver.setVisibility(LinearLayout.VISIBLE);
			this.setName.setVisibility(LinearLayout.VISIBLE);
		}else if(this.config_pts_complete == -1){
			this.button_next.setText("Begin");
			this.instructions.setText("This wizard will walk you through the calibration process.\n\nPlease hold the dial steady and press 'Begin'.");
			this.button_increase.setVisibility(LinearLayout.GONE);
			this.button_decrease.setVisibility(LinearLayout.GONE);
			this.config_slider.setVisibility(LinearLayout.GONE);
			this.currentmmHgLayout.setVisibility(LinearLayout.GONE);
			this.button_previous.setText("Back");
		}else if(this.config_pts_complete == this.config_pts - 1){
			this.instructions.setText("Please use the (+) and (-) buttons to set the needle to " + (this.config_pts_complete * (280/ (this.config_pts-1))+ 20) + " mmHg. When you have set the cuff, press 'Complete' to finish.");
			this.button_next.setText("Complete");
		}else if(this.config_pts_complete == this.config_pts){
			showToast("Calibration Complete.");
			this.calibrationLayout.setVisibility(LinearLayout.VISIBLE);
			this.calibrate_layout.setVisibility(LinearLayout.GONE);
			this.cuff_webserver.setVisibility(LinearLayout.VISIBLE);
			this.setName.setVisibility(LinearLayout.VISIBLE);
		}else{
			this.instructions.setText("Please use the (+) and (-) buttons to set the needle to " + (this.config_pts_complete * (280/ (this.config_pts-1))+ 20) + " mmHg. When you have set the cuff, press 'Next Point' to continue.");
			this.button_next.setText("Next Point");
			this.config_slider.setVisibility(LinearLayout.VISIBLE);
			this.currentmmHgLayout.setVisibility(TextView.VISIBLE);
			this.button_previous.setVisibility(Button.VISIBLE);
			this.button_previous.setText("Previous Point");
		}
	}

	public void increase(View view) {
		this.PWM++;
		// The +/- buttons clamp PWM to 0..500 before resending the point; the slider itself only
		// spans 0..400.
		this.PWM = Math.min(this.PWM, 500);
		this.send_point();
	}

	public void decrease(View view) {
		this.PWM--;
		this.PWM = Math.max(PWM, 0);
		this.send_point();
	}

	public void goto_previous_point(View view) {
		this.config_pts_complete--;
		// Stepping back subtracts one position_diff from the current PWM, which already includes
		// any manual adjustment made at this point.
		this.PWM -= this.position_diff;
		// send_point runs before show_config, so the command for the new position goes out before
		// the screen changes.
		send_point();				// Send previous adjustment point
		this.show_config();
		// The slider is moved to the new PWM so it matches the value just sent.
		this.config_slider.setValue(this.PWM);
	}

	public void goto_next_point(View view) {
		this.config_pts_complete++;
		this.PWM += this.position_diff;
		send_point();				// Send next adjustment point
		this.show_config();
		this.config_slider.setValue(this.PWM);
	}

	public void send_point()
	{
		System.out.println("Config points: " + this.config_pts);
		System.out.println("Complete points: " + this.config_pts_complete);

		// Positions past the finished state send nothing.
		if(this.config_pts_complete > this.config_pts)
			return;

		if(this.config_pts == this.config_pts_complete)
		{
			this.vals.setvMode((short) 4);
			System.out.println("Calibration complete");
		}
		else
		{
			if(this.config_pts_complete == -2)		// Leaving calibration, set mode to 0
				this.vals.setvMode((short) 0);
			else if(this.config_pts_complete == -1)	// On begin, send the mode change to 2
			{
				this.vals.setvMode((short) 2);
				this.vals.setvAux1((short) this.config_pts);	// When sending the cuff into configuration mode, we have to tell it how many points we want
				System.out.println("Begin calibration");
			}
			else
			{
				this.vals.setvMode((short) 3);
				this.vals.setvAux1((short) this.config_pts_complete);
				this.vals.setvAux2((short) this.PWM);
			}
		}

		// The Device sends the command off this thread, after the sends queued before it.
		new ClientThread().run();

		// After the completion command, the method waits 500 ms on the calling thread and then
		// sends a fresh BodilyValues with only mode 0 set, so none of the aux or name fields in
		// vals go with the reset.
		if(this.config_pts == this.config_pts_complete)
		{
			SystemClock.sleep(500);
			this.newvals = new BodilyValues();
			this.newvals.setvMode((short) 0);		// Calibration complete, reset the cuff mode to 0
			new ResetModeThread().run();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items, so no menu entries are added here.
		return true;
	}

	/**
	 * ClientThread sends vals and ResetModeThread sends newvals, both to the same Device d.
	 */
	public class ClientThread implements Runnable {
		@Override
		public void run() {
			// Reads the outer vals at run time, so it sends whatever send_point or
			// save_device_name set just before the call.
			ActivityConfigure.this.d.setValues(ActivityConfigure.this.vals);
			ActivityConfigure.this.d.generateArgs(false);
			ActivityConfigure.this.d.send();
		}
	}

	public class ResetModeThread implements Runnable {
		@Override
		public void run() {
			// newvals is set only in send_point's completion branch, just before this runs.
			ActivityConfigure.this.d.setValues(ActivityConfigure.this.newvals);
			ActivityConfigure.this.d.generateArgs(false);
			ActivityConfigure.this.d.send();
		}
	}

}
