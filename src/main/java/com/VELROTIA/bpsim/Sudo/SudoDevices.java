/*
 * Adapter that shows each Device as a row with a title, checkbox and config button, backed by the
 * same list passed to the constructor. getView reuses rows through ViewHolder. Listeners are
 * attached once, when a row is created. Every bind then retags the config button with the device's
 * IP and name and the checkbox with the row position, so those listeners act on whichever device
 * the row currently shows. Checking a box sets that device's selected flag, which
 * ActivitySudo.save_devices reads. The config button opens ActivitySudoConfigure with "IP" and
 * "Name" extras.
 */
package com.VELROTIA.bpsim.Sudo;

import android.app.Activity;
import android.content.Intent;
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

import com.VELROTIA.bpsim.DataTypes.Device;
import com.VELROTIA.bpsim.R;

import java.util.List;

public class SudoDevices extends ArrayAdapter<Device>
{
    /**
     * This is the same list ArrayAdapter stores, so items added with addAll are visible through
     * list.get.
     */
    private List<Device> list;
    private LayoutInflater inflator;

    /**
     * Only rows inflated after a change use the new layout; recycled rows keep the layout they
     * were built with.
     */
    int display_resource;

    public SudoDevices(Activity context, List<Device> objects)
    {
        super(context, R.layout.row_config, objects);

        this.list = objects;
        inflator = context.getLayoutInflater();
        display_resource = R.layout.row_config;
    }

    //convert from R.layout.row to R.layout.row_config, for example
    public void setDisplay_resource(int resource_id)
    {
        display_resource = resource_id;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        ViewHolder holder;

        if(convertView==null)
        {
            view = inflator.inflate(display_resource, null);

            // Do some initialization
            holder = new ViewHolder();
            holder.row = (RelativeLayout) view.findViewById(R.id.select_row);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.battery_image = (ImageView) view.findViewById(R.id.battery_image);
            holder.chk = (CheckBox) view.findViewById(R.id.checkbox);

            holder.config = (ImageButton) view.findViewById(R.id.config);
            holder.config.setOnClickListener(new View.OnClickListener() {           //open the config page
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(v.getContext(), ActivitySudoConfigure.class);
                    // The tags are read when clicked, not when the listener was made, so a
                    // recycled row opens the device it currently shows.
                    i.putExtra("IP", v.getTag().toString());
                    i.putExtra("Name", v.getTag(R.id.title).toString());
                    v.getContext().startActivity(i);
                }
            });
            // Used to set which devices are "selected", for ActivitySudo.save_devices
            holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position tag is the one set in the latest bind.
                    list.get((Integer) buttonView.getTag()).setSelected(isChecked);
                }
            });
            // The holder goes in the default tag so recycled views can get it back without new
            // lookups.
            view.setTag(holder);
            view.setTag(R.id.checkbox, holder.chk);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // These tags are refreshed on every bind, whether the view is new or recycled.
        holder.config.setTag(list.get(position).getIp());
        holder.config.setTag(R.id.title, list.get(position).getName());
        // The position tag must be set before setChecked. setChecked can fire the checked
        // listener, and with an old tag that listener would write the new state onto the device
        // the row showed before.
        holder.chk.setTag(position);
        holder.title.setText(list.get(position).getName());
        holder.chk.setChecked(list.get(position).isSelected());
        return view;
    }


    /**
     * Caches a row's child views so getView looks them up only when it inflates a new row.
     */
    static class ViewHolder
    {
        protected RelativeLayout row;
        protected CheckBox chk;
        protected TextView title;
        protected ImageView battery_image;

        protected ImageButton config;
    }
}
