/*
 * Compound control with a label, a SeekBar, a number readout and minus/plus buttons; its value is
 * the seek bar's progress. The layout is inflated in every constructor, but the child views are
 * looked up only in onFinishInflate. Setters therefore work only on an instance inflated from XML,
 * after inflation. The buttons step progress by one. The seek bar callback keeps progress at or
 * above minimum_value, updates the readout and notifies the listener.
 */
package com.VELROTIA.bpsim.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.VELROTIA.bpsim.R;

public class SliderButtonControl extends LinearLayout{

    public void setOnValueChangeListener(OnValueChangeListener listener){this.listener = listener;}

    private OnValueChangeListener listener;
    public interface OnValueChangeListener{
        public void onValueChanged(int value);
    }

    private View customView;
    /**
     * Never assigned, so it stays 0. setBackgroundResource(0) then leaves the control with no
     * background.
     */
    private int viewSelector;
    private SeekBar seekBar;
    private TextView textBox;
    private TextView progress;
    private ImageButton minusButton;
    private ImageButton plusButton;
    private int minimum_value;
    public SliderButtonControl(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    public SliderButtonControl(Context context, AttributeSet attrs){
        super(context, attrs);

        initView(context, attrs);
    }

    public SliderButtonControl(Context context){
        super(context);

        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs){
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customView = inflater.inflate(R.layout.slider_button_control, null);
        addView(customView);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        initViewObjects();
    }

    private void initViewObjects(){
        minusButton = (ImageButton)findViewById(R.id.imageButton1);
        plusButton = (ImageButton) findViewById(R.id.imageButton2);
        minimum_value = 0;
        seekBar = (SeekBar) findViewById(R.id.related_seek_bar);
        // Default range is 0 to 290 until setMaxValue lowers it.
        seekBar.setMax(290);
        textBox = (TextView) findViewById(R.id.related_text_box);
        progress = (TextView) findViewById(R.id.progress);


        minusButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                int value = seekBar.getProgress();
                // SeekBar clamps progress to 0..max, so minus at 0 or plus at max changes nothing
                // and fires no change callback. Setting the readout here keeps it right in that
                // case too.
                seekBar.setProgress(value-1);
                progress.setText(seekBar.getProgress() + "");
            }
        });

        plusButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                int value = seekBar.getProgress();
                seekBar.setProgress(value+1);
                progress.setText(seekBar.getProgress() + "");
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress below the minimum snaps back up, and that re-enters this callback with
                // the minimum. For example, with a minimum of 3 and progress moved to 1, the first
                // call only snaps and the second sets the readout to 3 and notifies with 3.
                if( progress < minimum_value )
                    seekBar.setProgress(minimum_value);
                else {
                    SliderButtonControl.this.progress.setText(progress + "");
                    if (listener != null) {
                        listener.onValueChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        setBackgroundResource(viewSelector);
    }

    /**
     * The readout is not set here; the seek bar callback updates it when progress actually
     * changes.
     */
    public void subtract(View view){
        int value = seekBar.getProgress();
        seekBar.setProgress(value-1);
    }

    public void setText(String text){
        textBox.setText(text);
    }

    /**
     * Does not move the current progress; the minimum is applied at the next progress change.
     */
    public void setMinValue(int val){
        minimum_value = val;
    }

    public void setMaxValue(int val){
        seekBar.setMax(val);
    }

    /**
     * setProgress fires the change callback when the value differs, so setting a value from code
     * also updates the readout and notifies the listener.
     */
    private void setInitialValue(int value){
        seekBar.setProgress(value);
    }

    public void setValue(int value){
        this.setInitialValue(value);
    }

    public void setValues(String text, int value){
        this.setText(text);
        this.setInitialValue(value);
    }

    public int getValue(){
        return seekBar.getProgress();
    }

    /**
     * GONE also frees the readout's space in the layout, unlike INVISIBLE.
     */
    public void setDisplayValue(boolean is_visible)
    {
        if (is_visible)
            progress.setVisibility(View.VISIBLE);
        else
            progress.setVisibility(View.GONE);
    }

    @Override
    public void setOnClickListener(OnClickListener l){
        super.setOnClickListener(l);
    }
}
