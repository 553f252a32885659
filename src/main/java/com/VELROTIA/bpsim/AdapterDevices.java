/*
 * Binds a list of Device objects into rows with a title, a checkbox and a configure button,
 * reusing inflated rows through a ViewHolder kept as the row's tag. Tapping a row toggles its
 * checkbox and gray highlight. The checkbox listener then writes the new state into the Device at
 * the position stored in the checkbox tag, so selection lives in the Device list rather than in
 * the views. The configure button reads an IP and a name stored on it at bind time and opens
 * ActivityConfigure with them.
 */
package com.VELROTIA.bpsim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VELROTIA.bpsim.Activities.ActivityConfigure;
import com.VELROTIA.bpsim.DataTypes.Device;
import com.VELROTIA.bpsim.Utilities.Alert;

import java.util.List;

public class AdapterDevices extends ArrayAdapter<Device> {
    private LayoutInflater inflator;
    /**
     * The same list handed to the superclass; the listeners index into it by adapter position.
     */
    private List<Device> list;
    int display_resource;

    public AdapterDevices (Activity context, List<Device> list) {
        super(context, R.layout.row_config, list);
        this.list = list;
        inflator = context.getLayoutInflater();
        display_resource = R.layout.row_config;
    }

    /**
     * Takes effect only for rows inflated after the call, because getView inflates only when no
     * recycled view is passed in; recycled rows keep their original layout.
     */
    public void setDisplay_resource (int res) {
        display_resource = res;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        // A new row gets its views looked up and its three listeners attached once; a recycled row
        // reuses all of them through the holder.
        if (view == null) {
            view = inflator.inflate(display_resource, null);

            holder = new ViewHolder();
            holder.row = (RelativeLayout) view.findViewById(R.id.select_row);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.battery_image = (ImageView) view.findViewById(R.id.battery_image);
            holder.chk = (CheckBox) view.findViewById(R.id.checkbox);

            holder.config = (ImageButton) view.findViewById(R.id.config);

            //----------------------------------------------------------
            // Used to set which row is "selected"

            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the row itself, and findViewById also matches the view it is called on,
                    // so relLayout is the same view as v.
                    CompoundButton cb = (CompoundButton) v.findViewById(R.id.checkbox);
                    RelativeLayout relLayout = (RelativeLayout) v.findViewById(R.id.select_row);

                    // Flipping the checkbox fires the checkbox listener, which records the
                    // selection on the Device; here only the highlight colour and selected flags
                    // change.
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                        relLayout.setBackgroundColor(Color.BLACK);
                        relLayout.setSelected(false);
                        v.setSelected(false);
                    } else {
                        cb.setChecked(true);
                        relLayout.setBackgroundColor(Color.DKGRAY);
                        relLayout.setSelected(true);
                        v.setSelected(true);
                    }
                }
            });

            //----------------------------------------------------------
            // Used to set which checkboxes are "selected"

            holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tag is the adapter position set on the latest bind, so a recycled
                    // checkbox updates the Device it currently shows.
                    int shown = (Integer) buttonView.getTag();

                    list.get(shown).setSelected(buttonView.isChecked());
                }
            });

            //----------------------------------------------------------

            holder.config.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // go to config page
                    if (v.getTag() == null) {
                        Alert n = new Alert();
                        n.Show(getContext(), "There is not enough information to configure this device.");
                    } else {
                        Intent i = new Intent(v.getContext(), ActivityConfigure.class);
                        i.putExtra("IP", v.getTag().toString());
                        i.putExtra("Name", v.getTag(R.id.title).toString());
                        v.getContext().startActivity(i);
                    }
                }
            });

            view.setTag(holder);
            view.setTag(R.id.checkbox, holder.chk);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The default tag holds the IP and the R.id.title key holds the name. They are set on
        // every bind, and the config click listener reads both back from the button.
        holder.config.setTag(list.get(position).getIp());
        holder.config.setTag(R.id.title, list.get(position).getName());
        holder.title.setText(list.get(position).getName());

        // The position tag must be set before setChecked, because setChecked can fire the listener
        // above; with the old tag in place, the newly shown Device's state would be written to the
        // Device this row showed before.
        holder.chk.setTag(position);
        holder.chk.setChecked(list.get(position).isSelected());
        // A recycled row takes the highlight of the Device it now shows
        holder.row.setBackgroundColor(list.get(position).isSelected() ? Color.DKGRAY : Color.BLACK);
        return view;
    }

    static class ViewHolder {
        protected TextView title;
        protected CheckBox chk;
        protected ImageButton config;
        protected RelativeLayout row;
        protected ImageView battery_image;
    }

}
