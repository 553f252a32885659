package com.VELROTIA.bpsim.DataTypes;

import android.content.SharedPreferences;

import com.VELROTIA.bpsim.Activities.ActivityMain;
import com.VELROTIA.bpsim.BodilyValues;
import com.google.gson.Gson;

import java.util.Iterator;

/**
 * Keeps presets in memory and rewrites the whole list as JSON under "presets" after every change.
 */
public class Presets {
	private PresetList _presets;
	public Presets()
	{
        // ActivityMain.settings must already be set before construction.
        loadPresets();
	}
    public boolean add(BodilyValues vals, String name)
    {
        Preset preset = new Preset();
        preset.vals = vals;
        preset.name = name;
        // The id is the list size at insertion, so ids can repeat. Example: with ids 0,1,2,
        // deleting index 0 and then adding gives id 2 again.
        preset.id = _presets.size();
        boolean saved = false;
        // The id test always passes. A null name or null vals returns false without saving.
        if(preset.name != null && preset.vals != null && preset.id > -1)
        {
            _presets.add(preset);
            saved = savePreset();
        }
        return saved;
    }
    public void delete(int position)
    {
        // position is an index, and an out-of-range value throws.
        _presets.remove(position);
        savePreset();
    }
    public PresetList getAll()
    {
        return _presets;
    }
    public Preset getPreset(int id)
    {
        return _presets.get(id);
    }
    public int size()
    {
        return _presets.size();
    }
    private void loadPresets()
    {
        if(_presets == null)
        {
            Gson gson = new Gson(); // Allows data to be saved as JSON and to be reconstructed
            String json = ActivityMain.settings.getString("presets", null);// Grab the current JSON data, if it exists
            if (json == null) // If no data exists, load as a new object
                _presets = new PresetList();
            else // Load the previous data
                _presets = gson.fromJson(json, PresetList.class);
        }
    }
    private boolean savePreset()
    {
        // Ensure that all presets are 'unselected' before any edits are made to the file
        Iterator<Preset> iterator = _presets.iterator();
        // This also clears selection in memory, not just in the saved copy.
        while(iterator.hasNext())
            iterator.next().isSelected = false;
        Gson gson = new Gson();
        SharedPreferences.Editor editor = ActivityMain.settings.edit();
        // Saved in JSON format
        editor.putString("presets", gson.toJson(_presets));
        // commit writes synchronously and reports success.
        return editor.commit();
    }
}
