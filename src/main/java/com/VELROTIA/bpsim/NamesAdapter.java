/*
 * Binds Device objects into status rows showing a name, a selection checkbox, a state icon and a
 * battery icon, reusing rows through a ViewHolder kept in the view tag. A row tap toggles the
 * checkbox, and the checkbox listener stores the result in the Device at the tagged position. Rows
 * are inflated from display_resource, which defaults to row_main.
 */
package com.VELROTIA.bpsim;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VELROTIA.bpsim.DataTypes.Device;

import java.util.List;

public class NamesAdapter extends ArrayAdapter<Device> {
    private LayoutInflater inflator;
    private List<Device> list;
    int display_resource;

    public NamesAdapter(Activity context, List<Device> list) {
        // The superclass receives row_config, but getView inflates display_resource instead, so
        // the rows shown use row_main unless setDisplay_resource changes it.
        super(context, R.layout.row_config, list);
        this.list = list;
        inflator = context.getLayoutInflater();
        display_resource = R.layout.row_main;
    }

    /**
     * Takes effect only for rows inflated afterwards; recycled rows keep their original layout.
     */
    public void setDisplay_resource (int res) {
        display_resource = res;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        if (view == null) {
            view = inflator.inflate(display_resource, null);

            holder = new ViewHolder();
            holder.row = (RelativeLayout) view.findViewById(R.id.select_row);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.icon_image = (ImageView) view.findViewById(R.id.icon_image);
            holder.battery_image = (ImageView) view.findViewById(R.id.battery_image);
            holder.battery_percent = (TextView) view.findViewById(R.id.batteryPercent);
            holder.chk = (CheckBox) view.findViewById(R.id.checkbox);
            //----------------------------------------------------------
            // Used to set which row is "selected"
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CompoundButton cb = (CompoundButton) v.findViewById(R.id.checkbox);
                    RelativeLayout relLayout = (RelativeLayout) v.findViewById(R.id.select_row);
                    // Toggling the checkbox fires its listener, which records the selection on the
                    // Device; here only the highlight colour and selected flags change.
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
                    // Reads the position set on the last bind, so a recycled checkbox writes to
                    // the Device it currently displays.
                    int shown = (Integer) buttonView.getTag();
                    list.get(shown).setSelected(buttonView.isChecked());
                }
            });

            view.setTag(holder);
            view.setTag(R.id.title, holder.title);
            view.setTag(R.id.checkbox, holder.chk);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set before setChecked below, because setChecked can fire the listener, and the listener
        // must see the new position.
        holder.chk.setTag(position);
        holder.title.setText(list.get(position).getName());

        // Maps voltage to a level from 0 to 100: 200 gives (int)(3.33 × 30) = 99, 230 gives 199
        // clamped to 100, and 170 or less gives 0.
        int battery_level = Math.max(0, Math.min(100, (int) (3.33 * (list.get(position).getVoltage() - 170.0))));

        // Cleared on every bind, so a recycled row never shows text left from another Device.
        holder.battery_percent.setText("");

        holder.chk.setChecked(list.get(position).isSelected());
        // A recycled row takes the highlight of the Device it now shows
        holder.row.setBackgroundColor(list.get(position).isSelected() ? Color.DKGRAY : Color.BLACK);

        // AWAKE and ASLEEP have their own icons; every other state, LOST included, shows the
        // offline icon.
        if (list.get(position).getState() == Device.device_state.AWAKE) {
            holder.icon_image.setImageResource(R.drawable.btn_cuff_online);
        } else if (list.get(position).getState() == Device.device_state.ASLEEP) {
            holder.icon_image.setImageResource(R.drawable.btn_cuff_sleep);
        } else {
            holder.icon_image.setImageResource(R.drawable.btn_cuff_offline);
        }

        // LOST overrides the level; otherwise levels below 20 show the red bar and 20 or more the
        // blue bar.
        if (list.get(position).getState() == Device.device_state.LOST) {
            holder.battery_image.setImageResource(R.drawable.icon_battery_lost);
        } else {
            if (battery_level == 0) {
                holder.battery_image.setImageResource(R.drawable.icon_battery_redbar);
            }else if(battery_level < 10){
                holder.battery_image.setImageResource(R.drawable.icon_battery_redbar);
            } else if (battery_level < 20) {
                holder.battery_image.setImageResource(R.drawable.icon_battery_redbar);
            } else if (battery_level < 40) {
                holder.battery_image.setImageResource(R.drawable.icon_battery_bluebar);
            } else if (battery_level < 60) {
                holder.battery_image.setImageResource(R.drawable.icon_battery_bluebar);
            } else if (battery_level < 80) {
                holder.battery_image.setImageResource(R.drawable.icon_battery_bluebar);
            } else {
                holder.battery_image.setImageResource(R.drawable.icon_battery_bluebar);
            }
        }

        double pressure = list.get(position).getPressure();

        // Pressure trend is computed but not used for display
        if (pressure != 0 && pressure < 250 && pressure < 200 && pressure < 150) {
            int pressure_trend = pressure > 100 ? 1 : pressure == 100 ? 0 : -1;
        }

        return view;
    }

    static class ViewHolder {
        protected TextView title;
        protected CheckBox chk;
        protected RelativeLayout row;
        protected ImageView battery_image;
        protected TextView battery_percent;
        protected ImageView icon_image;
    }

}
