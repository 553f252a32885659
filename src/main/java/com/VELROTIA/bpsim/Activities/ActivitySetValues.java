/*
 * Lets the user set a simulated heart rate, blood pressure and volume, either with three basic
 * controls or with eight advanced sliders that give the pressure points from where needle bumps
 * begin down to where they stop, and sends them to every selected device. The basic and advanced
 * controls mirror each other through value-change listeners. Listeners on neighbouring sliders
 * push each other apart so the points stay in falling order. Clicking the set button first builds
 * vars with getVars and then starts a ClientThread, which stores the state in data.state and sends
 * vars to each entry of data.selected_devices. Presets are saved from the same getVars values, and
 * data.state is read back into the controls on create and on every resume.
 */
package com.VELROTIA.bpsim.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.VELROTIA.bpsim.BodilyValues;
import com.VELROTIA.bpsim.DataTypes.Device;
import com.VELROTIA.bpsim.DataTypes.EventHandler;
import com.VELROTIA.bpsim.DataTypes.Presets;
import com.VELROTIA.bpsim.R;
import com.VELROTIA.bpsim.UI.SliderButtonControl;
import com.VELROTIA.bpsim.UI.VolumeControl;
import com.VELROTIA.bpsim.Utilities.PasswordPrompt;
import com.VELROTIA.bpsim.data;

public class ActivitySetValues extends Activity {

    /**
     * Basic-panel controls: systolic and diastolic mirror advanced sliders 1 and 5, and heart rate
     * mirrors slide_button_viewHR.
     */
    public SliderButtonControl npHeartRate;
    public SliderButtonControl npSystolic;
    public SliderButtonControl npDiastolic;
    public VolumeControl vcBasic;
    public VolumeControl vcAdvanced;
    public Button bnSetButton;
    public Button bnShowAdvanced;
    public Button bnPresets;
    public ScrollView basic;
    public ScrollView advanced;
    /**
     * Built by getVars just before a preset save or a send, and null until the first of these, so
     * ClientThread depends on the click handler calling getVars before the thread starts.
     */
    private BodilyValues vars;
    /**
     * Advanced sliders: HR mirrors the basic heart rate, and 0 to 6 hold pressure points in
     * falling order, from where needle bumps begin (0) through Korotkoff sounds 1 to 5 to where
     * bumps stop (6).
     */
    public SliderButtonControl slide_button_viewHR;
    public SliderButtonControl slide_button_view0;
    public SliderButtonControl slide_button_view1;
    public SliderButtonControl slide_button_view2;
    public SliderButtonControl slide_button_view3;
    public SliderButtonControl slide_button_view4;
    public SliderButtonControl slide_button_view5;
    public SliderButtonControl slide_button_view6;
    /**
     * True while the basic panel is showing, because show_advanced flips it after switching panels
     * and onCreate ends with one call that starts from false.
     */
    public boolean advanced_toggle;

    /**
     * Swaps the two panels and relabels both buttons from the current toggle, then inverts it;
     * with the toggle true it shows the advanced panel and the presets button becomes 'Save as
     * Preset'.
     */
    public void show_advanced() {

        if (advanced_toggle) {

            basic.setVisibility(View.INVISIBLE);
            advanced.setVisibility(View.VISIBLE);
            bnShowAdvanced.setText("Basic Settings");
            bnPresets.setText("Save as Preset");

        } else {
            basic.setVisibility(View.VISIBLE);
            advanced.setVisibility(View.INVISIBLE);
            bnShowAdvanced.setText("Advanced Settings");
            bnPresets.setText("View Presets");
        }

        advanced_toggle = !advanced_toggle;

    }

    public void save_preset() {

        //if we are under advanced settings, launch the presets page. otherwise, show the dialog to save a preset.
        if (advanced_toggle) {

            // Reached while the basic panel is showing, since the toggle is true then and the
            // button reads 'View Presets'.
            startActivity(new Intent(ActivitySetValues.this, ActivityPresets.class));

        } else {


            // With the advanced panel showing, the preset name is asked for in a dialog holding a
            // single text field.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Save as Preset");
            builder.setMessage("Please enter a name for the preset, and press 'Save'.");

            final EditText input = new EditText(this);
            builder.setView(input);
            builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Leading and trailing spaces are trimmed, so a name of only spaces becomes
                    // empty; the boolean from Presets.add alone picks which toast is shown.
                    String preset_name = input.getText().toString().trim();

                    // Reads the sliders into vars at the moment Save is pressed, not when the
                    // dialog opened, so changes made meanwhile are included.
                    getVars();

                    if (new Presets().add(vars, preset_name))
                        showToast("Your preset was Saved");
                    else
                        showToast("There was an error saving your preset.");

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
    }

    /**
     * Called on the UI thread from the Device event listener registered in onCreate, and hands the
     * device that raised the event to PasswordPrompt.
     */
    private void promptForPassword(Device device) {

        //The password has changed, we need to prompt the user for the new password using a dialog
        PasswordPrompt passwordPrompt = new PasswordPrompt();
        passwordPrompt.prompt(this, device);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Main Interface Layout Name
        setContentView(R.layout.activity_set_values);


        // Basic ranges: heart rate 0 to 220 starting at 50, systolic 9 to 300 at 120, diastolic 1
        // to 290 at 60; descendant focus is blocked on each control.
        npHeartRate = (SliderButtonControl) findViewById(R.id.npheart_rate);
        npHeartRate.setMaxValue(220);
        npHeartRate.setMinValue(0);
        npHeartRate.setText("Heart Rate");
        npHeartRate.setValue(50);
        npHeartRate.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        npSystolic = (SliderButtonControl) findViewById(R.id.npSystolic);
        npSystolic.setMaxValue(300);
        npSystolic.setMinValue(9);
        npSystolic.setValue(120);
        npSystolic.setText("Systolic");
        npSystolic.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        npDiastolic = (SliderButtonControl) findViewById(R.id.npDiastolic);
        npDiastolic.setMaxValue(290);
        npDiastolic.setMinValue(1);
        npDiastolic.setText("Diastolic");
        npDiastolic.setValue(60);
        npDiastolic.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        bnSetButton = (Button) findViewById(R.id.button1);
        bnShowAdvanced = (Button) findViewById(R.id.advanced);
        bnPresets = (Button) findViewById(R.id.presets);


        slide_button_viewHR = (SliderButtonControl) findViewById(R.id.sliderButtonControlHR);
        slide_button_view0 = (SliderButtonControl) findViewById(R.id.sliderButtonControl0);
        slide_button_view1 = (SliderButtonControl) findViewById(R.id.sliderButtonControl1);
        slide_button_view2 = (SliderButtonControl) findViewById(R.id.sliderButtonControl2);
        slide_button_view3 = (SliderButtonControl) findViewById(R.id.sliderButtonControl3);
        slide_button_view4 = (SliderButtonControl) findViewById(R.id.sliderButtonControl4);
        slide_button_view5 = (SliderButtonControl) findViewById(R.id.sliderButtonControl5);
        slide_button_view6 = (SliderButtonControl) findViewById(R.id.sliderButtonControl6);
        vcBasic = (VolumeControl) findViewById(R.id.vcBasic);
        vcAdvanced = (VolumeControl) findViewById(R.id.vcAdvanced);


        // Advanced ranges step down by 2 from slider 0 (11 to 300) to slider 5 (1 to 290),
        // matching the 2-point gaps the listeners keep between neighbours, while slider 6 spans 0
        // to 289 so it can sit 1 below slider 5.
        vcBasic.setValue(1);
        vcAdvanced.setValue(1);
        slide_button_viewHR.setMinValue(0);
        slide_button_viewHR.setMaxValue(220);
        slide_button_view0.setMinValue(11);
        slide_button_view1.setMinValue(9);
        slide_button_view2.setMinValue(7);
        slide_button_view3.setMinValue(5);
        slide_button_view4.setMinValue(3);
        slide_button_view5.setMinValue(1);
        slide_button_view6.setMinValue(0);
        slide_button_view0.setMaxValue(300);
        slide_button_view1.setMaxValue(298);
        slide_button_view2.setMaxValue(296);
        slide_button_view3.setMaxValue(294);
        slide_button_view4.setMaxValue(292);
        slide_button_view5.setMaxValue(290);
        slide_button_view6.setMaxValue(289);


        //Basic settings view
        basic = (ScrollView) findViewById(R.id.Basic);

        //Advanced settings view
        advanced = (ScrollView) findViewById(R.id.Advanced);
        // Starts false so the show_advanced call at the end of onCreate shows the basic panel.
        advanced_toggle = false;

        // Defaults are in falling order 126, 120, 92, 84, 76, 60, 56; restoreState below replaces
        // them whenever data.state exists.
        slide_button_viewHR.setValues("Heart Rate", 50);
        slide_button_view0.setValues("Needle bumps begin", 126);
        slide_button_view1.setValues("Systolic (Korotkoff sound 1)", 120);
        slide_button_view2.setValues("Korotkoff sound 2", 92);
        slide_button_view3.setValues("Korotkoff sound 3", 84);
        slide_button_view4.setValues("Korotkoff sound 4", 76);
        slide_button_view5.setValues("Diastolic (Korotkoff sound 5)", 60);
        slide_button_view6.setValues("Needle bumps stop", 56);


        //Restore current state
        restoreState();

        // Listeners are attached only after restoreState, so restored values are placed without
        // running the cross-linking rules below. Basic heart rate simply copies into the advanced
        // heart-rate slider.
        npHeartRate.setOnValueChangeListener(new SliderButtonControl.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {

                slide_button_viewHR.setValue(value);

            }
        });

        // Lowering diastolic only mirrors it to slider 5. Raising it to or above systolic lifts
        // systolic to 2 above: diastolic 125 with systolic 120 sets systolic to 127.
        npDiastolic.setOnValueChangeListener(new SliderButtonControl.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                slide_button_view5.setValue(value);
                if (value >= npSystolic.getValue()) {
                    npSystolic.setValue(value + 2);
                }
            }
        });
        // Same rule in reverse: systolic at or below diastolic pushes diastolic to 2 below, so
        // systolic 58 with diastolic 60 sets diastolic to 56.
        npSystolic.setOnValueChangeListener(new SliderButtonControl.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                slide_button_view1.setValue(value);
                if (value <= npDiastolic.getValue()) {
                    npDiastolic.setValue(value - 2);
                }
            }
        });
        slide_button_viewHR.setOnValueChangeListener(new SliderButtonControl.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {

                npHeartRate.setValue(value);
            }
        });

        // Slider 0 only pushes downward: falling to or below slider 1 sets slider 1 to two below
        // it.
        slide_button_view0.setOnValueChangeListener(new SliderButtonControl.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                if (value <= slide_button_view1.getValue())
                    slide_button_view1.setValue(value - 2);
            }
        });

        // Mirrors to the basic systolic control and checks only one neighbour per change: rising
        // into slider 0 pushes it up by 2, otherwise falling into slider 2 pushes that one down by
        // 2.
        slide_button_view1.setOnValueChangeListener(new SliderButtonControl.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {

                npSystolic.setValue(value);
                System.out.println("The systolic value is: " + value);
                if (value >= slide_button_view0.getValue()) {
                    slide_button_view0.setValue(value + 2);

                } else if (value <= slide_button_view2.getValue()) {
                    slide_button_view2.setValue(value - 2);
                }

            }
        });


        // Sliders 2 to 4 follow the same rule as slider 1, pushing the neighbour above up or the
        // one below down to keep a 2-point gap.
        slide_button_view2.setOnValueChangeListener(new SliderButtonControl.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {

                if (value >= slide_button_view1.getValue()) {
                    slide_button_view1.setValue(value + 2);
                } else if (value <= slide_button_view3.getValue()) {
                    slide_button_view3.setValue(value - 2);
                }

            }
        });

        slide_button_view3.setOnValueChangeListener(new SliderButtonControl.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {

                if (value >= slide_button_view2.getValue()) {
                    slide_button_view2.setValue(value + 2);
                } else if (value <= slide_button_view4.getValue()) {
                    slide_button_view4.setValue(value - 2);
                }

            }
        });

        slide_button_view4.setOnValueChangeListener(new SliderButtonControl.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {

                if (value >= slide_button_view3.getValue()) {
                    slide_button_view3.setValue(value + 2);
                } else if (value <= slide_button_view5.getValue()) {
                    slide_button_view5.setValue(value - 2);
                }

            }
        });

        // Mirrors to the basic diastolic control; its lower neighbour, slider 6, is kept only 1
        // below rather than 2.
        slide_button_view5.setOnValueChangeListener(new SliderButtonControl.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {

                npDiastolic.setValue(value);
                System.out.println("The diastolic value is: " + value);

                if (value >= slide_button_view4.getValue()) {
                    slide_button_view4.setValue(value + 2);
                } else if (value <= slide_button_view6.getValue()) {
                    slide_button_view6.setValue(value - 1);
                }


            }
        });

        // Slider 6 only pushes upward, lifting slider 5 to 1 above it.
        slide_button_view6.setOnValueChangeListener(new SliderButtonControl.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {

                if (value >= slide_button_view5.getValue()) {
                    slide_button_view5.setValue(value + 1);
                }

            }
        });

        // The two volume controls mirror each other, which lets saveState and getVars read the
        // volume from vcBasic alone.
        vcBasic.setOnValueChangeListener(new VolumeControl.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                vcAdvanced.setValue(value);
            }
        });
        vcAdvanced.setOnValueChangeListener(new VolumeControl.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                vcBasic.setValue(value);
            }
        });
        // getVars runs before the thread starts so that vars is filled when ClientThread reads it.
        bnSetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getVars();
                new Thread(new ClientThread()).start();
            }
        });
        bnShowAdvanced.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show_advanced();
            }
        });
        bnPresets.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save_preset();
            }
        });

        //listen for events
        Device.setHandlerListener(new EventHandler() {
            // The prompt is posted through runOnUiThread so its dialog is built on the UI thread
            // whichever thread sends the event; the state flag is not used.
            @Override
            public void sendEvent(final Object object, boolean state) {

                //Device sent password change request
                ActivitySetValues.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        promptForPassword((Device) object);
                    }
                });
            }
        });
        // Flips the panels once with the toggle still false, leaving the basic panel visible and
        // the toggle true.
        show_advanced();
    }

    //Helper method for showing toast messages
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //Saves the values from the numberpickers
    private void saveState() {
        //cast int as short
        int k0 = slide_button_view0.getValue();
        int k1 = slide_button_view1.getValue();
        int k2 = slide_button_view2.getValue();
        int k3 = slide_button_view3.getValue();
        int k4 = slide_button_view4.getValue();
        int k5 = slide_button_view5.getValue();
        int k6 = slide_button_view6.getValue();
        int hr = npHeartRate.getValue();
        int vVolume = vcBasic.getValue();

        // Replaces data.state with a new object holding only heart rate, the seven high points
        // with slider 6 stored as vK5L, and volume, which are exactly the fields restoreState
        // reads back; the derived low bounds from getVars are not stored.
        data.state = new BodilyValues();
        data.state.setvHR((short) hr);
        data.state.setvK0H((short) k0);
        data.state.setvK1H((short) k1);
        data.state.setvK2H((short) k2);
        data.state.setvK3H((short) k3);
        data.state.setvK4H((short) k4);
        data.state.setvK5H((short) k5);
        data.state.setvK5L((short) k6);
        data.state.setVolume((byte) vVolume);
    }

    //Restore the values to the numberpickers
    void restoreState() {
        // With no saved state the controls keep what they have. Systolic and diastolic come from
        // the K1H and K5H points, the same values sliders 1 and 5 receive.
        if (data.state != null) {
            npHeartRate.setValue(data.state.getvHR());
            npSystolic.setValue(data.state.getvK1H());
            npDiastolic.setValue(data.state.getvK5H());
            vcBasic.setValue(data.state.getvVolume());


            slide_button_viewHR.setValue(data.state.getvHR());
            slide_button_view0.setValue(data.state.getvK0H());
            slide_button_view1.setValue(data.state.getvK1H());
            slide_button_view2.setValue(data.state.getvK2H());
            slide_button_view3.setValue(data.state.getvK3H());
            slide_button_view4.setValue(data.state.getvK4H());
            slide_button_view5.setValue(data.state.getvK5H());
            slide_button_view6.setValue(data.state.getvK5L());
            vcAdvanced.setValue(data.state.getvVolume());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads data.state, which ClientThread rewrites on each send, so the controls show the
        // last sent values when this screen returns.
        restoreState();
    }

    /**
     * Each point's high value is its slider, and its low value is one above the next slider down,
     * so the bands touch without overlapping. With the defaults 126, 120, 92, 84, 76, 60, 56 the
     * low values are 121, 93, 85, 77 and 61, and vK5L is slider 6 itself, 56.
     */
    private void getVars() {

        int k0 = slide_button_view0.getValue();
        int k1 = slide_button_view1.getValue();
        int k2 = slide_button_view2.getValue();
        int k3 = slide_button_view3.getValue();
        int k4 = slide_button_view4.getValue();
        int k5 = slide_button_view5.getValue();
        int k6 = slide_button_view6.getValue();
        int hr = npHeartRate.getValue();
        int vVolume = vcBasic.getValue();

        vars = new BodilyValues();
        vars.setvHR((short) hr);
        vars.setvK0H((short) k0);
        vars.setvK0L((short) (k1 + 1));
        vars.setvK1H((short) k1);
        vars.setvK1L((short) (k2 + 1));
        vars.setvK2H((short) k2);
        vars.setvK2L((short) (k3 + 1));
        vars.setvK3H((short) k3);
        vars.setvK3L((short) (k4 + 1));
        vars.setvK4H((short) k4);
        vars.setvK4L((short) (k5 + 1));
        vars.setvK5H((short) k5);
        vars.setvK5L((short) k6);
        vars.setVolume((byte) vVolume);

    }

    /**
     * Sends vars to each device in data.selected_devices, passing the panel toggle to generateArgs
     * before each send.
     */
    public class ClientThread implements Runnable {

        public void run() {

            System.out.println("Sending as basic? " + advanced_toggle);

            for (Device d : data.selected_devices.values()) {
                // saveState runs once per device, each time replacing data.state with the same
                // values; with no selected devices it never runs and data.state keeps its old
                // value.
                saveState();
                d.setValues(vars);
                d.generateArgs(advanced_toggle);
                d.send();
            }
        }
    }
}
