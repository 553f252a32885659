/*
 * Shows presets as list rows, each with a title, heart rate and pressures, a checkbox and a delete
 * button. getView inflates a row once, attaches a ViewHolder and its listeners, and on every call
 * rebinds the holder's position and the preset's selection. This lets a recycled row act on the
 * preset it now shows. Tapping a row clears every preset's flag and marks the tapped one; delete
 * asks for confirmation, then removes through Presets, which saves, and invalidates the list.
 */
package com.VELROTIA.bpsim.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VELROTIA.bpsim.DataTypes.Preset;
import com.VELROTIA.bpsim.DataTypes.Presets;
import com.VELROTIA.bpsim.R;

import java.util.ArrayList;
import java.util.List;

public class Preset_Adapter extends ArrayAdapter<Preset> {
	private LayoutInflater inflator;
	/**
	 * Layout inflated for rows: row_preset unless setDisplay_resource changes it before rows are
	 * made. The layout given to the superclass is not used by getView.
	 */
	int display_resource;
	private Presets presets;
	/**
	 * Every row and checkbox ever passed to uncheck, kept so that a tap can clear all of them;
	 * entries are never removed.
	 */
	private ArrayList<LinearLayout> layouts;
	private ArrayList<CompoundButton> buttons;
	private List<Preset> list;
	public Preset_Adapter(Activity context, List<Preset> l, Presets p)
	{
		super(context,R.layout.row_config,l);
		list = l;
		presets = p;
		layouts = new ArrayList<LinearLayout>();
		buttons = new ArrayList<CompoundButton>();
		inflator = context.getLayoutInflater();
		display_resource = R.layout.row_preset;
	}
	public void setDisplay_resource(int resource)
	{
		display_resource=resource;
	}
	/**
	 * Deletes by index through Presets, which also saves the remaining presets; invalidating then
	 * tells the list its data changed.
	 */
	private void remove(int pos)
	{
		presets.delete(pos);
		notifyDataSetInvalidated();
	}
	static class ViewHolder{
		protected LinearLayout row;
		protected TextView title;
		protected TextView hr;
		protected TextView systolic;
		protected TextView diastolic;
		protected CheckBox chk;
		protected Button delete;
		protected int position;
	}
	/**
	 * Called once per preset with the same row and box, so the contains checks keep them from
	 * being listed twice; each call clears every tracked box and row, not just one.
	 */
	private void uncheck(int position, LinearLayout row, CompoundButton chk)
	{
		if(!layouts.contains(row))
			layouts.add(row);
		if(!buttons.contains(chk))
			buttons.add(chk);
		for(CompoundButton ch : buttons)
			ch.setChecked(false);
		for(LinearLayout r : layouts)
			r.setBackgroundColor(Color.BLACK);
		list.get(position).isSelected = false;
	}
	@Override
	public View getView(final int position, View rowView, ViewGroup parent)
	{
		View view = null;
		if (rowView == null)
		{
			view = inflator.inflate(display_resource, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.row = (LinearLayout)view.findViewById(R.id.select_row);
			viewHolder.title = (TextView)view.findViewById(R.id.title);
			viewHolder.hr = (TextView)view.findViewById(R.id.tv_hr);
			viewHolder.systolic = (TextView)view.findViewById(R.id.tv_systolic);
			viewHolder.diastolic = (TextView)view.findViewById(R.id.tv_diastolic);
			viewHolder.chk = (CheckBox)view.findViewById(R.id.checkbox);
			viewHolder.delete = (Button)view.findViewById(R.id.delete);
			viewHolder.hr.setText("Heart Rate: " +list.get(position).getHeartRate()+"bpm");
			viewHolder.systolic.setText("Systolic: " +list.get(position).getSystolic()+"mmhg");
			viewHolder.diastolic.setText("Diastolic: " +list.get(position).getDiastolic()+"mmhg");
			viewHolder.title.setText(list.get(position).name);
			viewHolder.delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
					alert.setTitle("Confirm Delete");
					// The row's preset is the one it shows now, which a recycled row updates.
					final int shown = viewHolder.position;
					alert.setMessage("Are you sure you want to delete preset \""+list.get(shown).name+"\"?");
					alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							remove(shown);
						}
					});
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					alert.show();
				}
			});
			viewHolder.row.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// v is the tapped row, so these lookups give its own checkbox and the row
					// itself.
					CompoundButton button = (CompoundButton)(v.findViewById(R.id.checkbox));
					LinearLayout row = (LinearLayout)(v.findViewById(R.id.select_row));
					// With three presets this runs uncheck three times, leaving every flag false
					// and every tracked row black before the tapped row is marked.
					for(int i=0;i<list.size();i++)
						{
							list.get(i).isSelected=false;
							uncheck(i,row,button);
						}
					if(!button.isChecked())
					{
						row.setBackgroundColor(Color.DKGRAY);
						button.setChecked(true);
						// viewHolder.position, not the captured position, names the preset the row
						// shows now.
						list.get(viewHolder.position).isSelected = true;
						System.out.println(list.get(viewHolder.position).isSelected+" -  is it checked?");
					}
				}
			});
			view.setTag(viewHolder);
		}
		else
		{
			// A reused view keeps the holder and listeners set at inflation. The texts are
			// refreshed here, the position and the selection below.
			ViewHolder holder = (ViewHolder) rowView.getTag();
			holder.hr.setText("Heart Rate: " +list.get(position).getHeartRate()+"bpm");
			holder.systolic.setText("Systolic: " +list.get(position).getSystolic()+"mmhg");
			holder.diastolic.setText("Diastolic: " +list.get(position).getDiastolic()+"mmhg");
			holder.title.setText(list.get(position).name);
			view = rowView;
		}
		// Rebinding position and selection here, for new and reused rows alike, keeps the
		// listeners and the highlight on the preset now at this position.
		ViewHolder bound = (ViewHolder) view.getTag();
		bound.position = position;
		bound.chk.setChecked(list.get(position).isSelected);
		bound.row.setBackgroundColor(list.get(position).isSelected ? Color.DKGRAY : Color.BLACK);
		return view;
	}
}
