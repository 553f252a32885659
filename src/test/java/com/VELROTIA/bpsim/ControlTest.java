/*
 * Checks the three value controls on a real ActivitySetValues screen by driving their own buttons,
 * seek bar, picker and touch targets. Each test then compares the final value with the list of
 * values the control passed to its listener. The listener appends to the shared list in call
 * order, so each expected list fixes both the values reported and how many reports one action
 * causes.
 */
package com.VELROTIA.bpsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.VELROTIA.bpsim.Activities.ActivitySetValues;
import com.VELROTIA.bpsim.UI.SliderButtonControl;
import com.VELROTIA.bpsim.UI.SliderScrollControl;
import com.VELROTIA.bpsim.UI.VolumeControl;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The three controls: their buttons, seek bar and picker move the value, keep the minimum and report it. */
public class ControlTest extends AppTest {

    private final List<Integer> reported = new ArrayList<>();

    /**
     * resetApp leaves selected_devices null, so an empty map of chosen cuffs is set before the
     * screen starts.
     */
    private ActivitySetValues screen() {
        data.selected_devices = new HashMap<>();
        return start(ActivitySetValues.class, new Intent(app, ActivitySetValues.class));
    }

    @Test
    public void sliderButtonControlMovesKeepsTheMinimumAndReports() {
        SliderButtonControl slider = screen().npSystolic;   // 9 to 300, at 120
        slider.setOnValueChangeListener(reported::add);

        slider.findViewById(R.id.imageButton2).performClick();
        slider.findViewById(R.id.imageButton1).performClick();
        slider.findViewById(R.id.imageButton1).performClick();
        ((SeekBar) slider.findViewById(R.id.related_seek_bar)).setProgress(3);

        // One report per action: button 2 raises 120 to 121, and two presses of button 1 give 120
        // and 119. Progress 3 lies under the minimum of 9, so both the value and the report are 9,
        // not 3.
        assertEquals(List.of(121, 120, 119, 9), reported);
        assertEquals(9, slider.getValue());
    }

    @Test
    public void volumeControlTakesTheTouchedLevelAndReports() {
        VolumeControl volume = screen().vcBasic;
        volume.setOnValueChangeListener(reported::add);
        for (int id : new int[] {R.id.ibHi, R.id.ibMed, R.id.ibLow})
            touch(volume.findViewById(id));

        assertEquals(List.of(2, 1, 0), reported);
        assertEquals(0, volume.getValue());
        assertFalse("med still shows as chosen", volume.findViewById(R.id.ibMed).isFocusable());
        // Focusable marks the chosen level. Setting 1 and then 0 in code must leave medium
        // unmarked, just as the touches did.
        volume.setValue(1);
        volume.setValue(0);
        assertFalse(volume.findViewById(R.id.ibMed).isFocusable());

        VolumeControl built = new VolumeControl(app);   // built in code, not inflated
        built.setValue(1);
        // On this control, setValue alone marks medium and leaves low unmarked.
        assertTrue(built.findViewById(R.id.ibMed).isFocusable());
        assertFalse(built.findViewById(R.id.ibLow).isFocusable());
    }

    @Test
    public void sliderScrollControlKeepsSeekBarAndPickerTogether() {
        SliderScrollControl control = new SliderScrollControl(screen(), null);
        // A control made in code gets no inflation callback, so onFinishInflate is called by hand.
        // The seek bar, picker and image lookups below depend on it.
        ReflectionHelpers.callInstanceMethod(control, "onFinishInflate");
        control.setOnValueChangeListener(reported::add);
        control.setMinValue(10);
        SeekBar seekBar = control.findViewById(R.id.related_seek_bar);
        NumberPicker picker = control.findViewById(R.id.related_num_picker);

        seekBar.setProgress(100);
        assertEquals(100, control.getValue());
        // Progress 4 is under the minimum of 10, so the value is raised to 10 and the seek bar is
        // moved back to 10.
        seekBar.setProgress(4);
        assertEquals(10, control.getValue());
        assertEquals(10, seekBar.getProgress());
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 10, 42);
        assertEquals(42, seekBar.getProgress());

        // The single picker change to 42 yields two reports of 42, while the seek bar is moved to
        // 42 with it.
        assertEquals(List.of(100, 10, 42, 42), reported);
        ImageView image = control.findViewById(R.id.imageView);
        assertEquals(R.drawable.ic_launcher, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
