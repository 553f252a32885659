/*
 * Compound control with an image, a label, a SeekBar and a NumberPicker that show the same value.
 * The NumberPicker's value is what getValue returns. The constructors inflate the layout and read
 * the ImageCheckedText attributes; onFinishInflate binds the child views and applies the image.
 * Each widget's callback updates the other, so either input moves both. Setters work only after
 * inflation from XML.
 */
package com.VELROTIA.bpsim.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.VELROTIA.bpsim.R;

public class SliderScrollControl extends LinearLayout{

    public void setOnValueChangeListener(OnValueChangeListener listener){this.listener = listener;}

    public interface OnValueChangeListener{
        public void onValueChanged(int value);
    }

    private OnValueChangeListener listener;

    private View customView;
    private ImageView imgView;
    private TextView textBox;
    private SeekBar seekBar;
    private NumberPicker numPicker;

    private int txtColor;          //字体颜色
    private String txtContent;     //字体内容
    private int imgSrc;            //图片源文件
    private int viewSelector;     //背景资源选择
    /**
     * Lowest progress the seek bar keeps; lower values snap back to it.
     */
    private int minimum_value;

    public SliderScrollControl(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    public SliderScrollControl(Context context, AttributeSet attrs){
        super(context, attrs);

        initView(context, attrs);
    }

    public SliderScrollControl(Context context){
        super(context);

        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs){
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customView = inflater.inflate(R.layout.my_view, null);
        addView(customView);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs){
        // A missing color falls back to black and a missing image to the launcher icon. The
        // finally block recycles the TypedArray even if a read throws.
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.ImageCheckedText);

        try{
            txtColor=typedArray.getColor(R.styleable.ImageCheckedText_txtColor,Color.BLACK);
            txtContent=typedArray.getString(R.styleable.ImageCheckedText_txtContent);
            imgSrc=typedArray.getResourceId(R.styleable.ImageCheckedText_imgSrc, R.drawable.ic_launcher);
        }finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        initViewObjects();
    }

    private void initViewObjects(){
        imgView=(ImageView) findViewById(R.id.imageView);
        imgView.setImageResource(imgSrc);
        minimum_value = 0;

        seekBar = (SeekBar) findViewById(R.id.related_seek_bar);
        seekBar.setMax(290);
        textBox = (TextView) findViewById(R.id.related_text_box);
        numPicker = (NumberPicker) findViewById(R.id.related_num_picker);
        numPicker.setMaxValue(290);
        numPicker.setMinValue(0);
        // With wrapping on, scrolling past 290 continues at 0 and the other way round.
        numPicker.setWrapSelectorWheel(true);
        numPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        numPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                // Moving the seek bar fires its own callback, which also notifies the listener. A
                // picker change can therefore reach the listener both here and through that
                // callback.
                seekBar.setProgress(newValue);
                if (listener != null) {
                    listener.onValueChanged(newValue);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example with a minimum of 5: dragging to 2 snaps the bar and picker to 5. The
                // re-entered callback with 5 then sets the picker and notifies with 5.
                if( progress < minimum_value )
                {
                    seekBar.setProgress(minimum_value);
                    SliderScrollControl.this.numPicker.setValue(minimum_value);
                }
                else {
                    // NumberPicker.setValue from code does not fire onValueChange, so this does
                    // not loop back into the picker callback.
                    SliderScrollControl.this.numPicker.setValue(progress);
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

    public void setText(String text){
        textBox.setText(text);
    }

    /**
     * The picker's own minimum blocks lower values; the seek bar relies on the snap in its
     * callback.
     */
    public void setMinValue(int val){
        numPicker.setMinValue(val);
        minimum_value = val;
    }

    /**
     * Both widgets get the same maximum so the picker can always mirror the bar.
     */
    public void setMaxValue(int val){
        numPicker.setMaxValue(val);
        seekBar.setMax(val);
    }

    /**
     * The picker is set first. The seek bar's callback then sets it again and notifies the
     * listener, but only when progress actually changes.
     */
    private void setInitialValue(int value){
        numPicker.setValue(value);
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
        return numPicker.getValue();
    }

    /**
     * Gives callers the inner image view so they can change the image after inflation.
     */
    public ImageView getWrapedImgView(){
        return imgView;
    }

    @Override
    public void setOnClickListener(OnClickListener l){
        super.setOnClickListener(l);
    }
}
