/*
 * Three-button selector where low, medium and high stand for 0, 1 and 2. Touching a button stores
 * its number, notifies the listener and shifts focusability among the buttons, so focus marks the
 * choice. setValue applies the same focus pattern from code but does not notify. The buttons are
 * bound in onFinishInflate for XML, or right away by the one-argument constructor.
 */
package com.VELROTIA.bpsim.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.VELROTIA.bpsim.R;

public class VolumeControl extends LinearLayout{

    public void setOnValueChangeListener(OnValueChangeListener listener){this.listener = listener;}

    public interface OnValueChangeListener{
        public void onValueChanged(int value);
    }

    private OnValueChangeListener listener;

    private View customView;
    private ImageButton low;
    private ImageButton med;
    private ImageButton hi;
    /**
     * Holds 0, 1 or 2 after a touch; setValue can store any int.
     */
    private int volume;

    public VolumeControl(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    public VolumeControl(Context context, AttributeSet attrs){
        super(context, attrs);

        initView(context, attrs);
    }

    public VolumeControl(Context context){
        super(context);

        initView(context, null);
        // Built in code, the control is not inflated, so its buttons are bound here.
        initViewObjects();
    }

    private void initView(Context context, AttributeSet attrs){
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customView = inflater.inflate(R.layout.volume_control, null);
        addView(customView);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        initViewObjects();
    }

    private void initViewObjects(){
        low = (ImageButton) findViewById(R.id.ibLow);
        med = (ImageButton) findViewById(R.id.ibMed);
        hi = (ImageButton) findViewById(R.id.ibHi);

        // onTouch runs for each motion event of a touch (down, moves, up), so one tap can notify
        // several times. The listener is called without a null check, so it must be set before the
        // first touch. Returning true consumes the event, so no click is raised.
        low.setOnTouchListener(new ImageButton.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                volume = 0;
                listener.onValueChanged(0);
                // Only low and med have their focusability changed; hi keeps whatever it had.
                low.setFocusable(true);
                med.setFocusable(false);
                low.setFocusableInTouchMode(true);
                med.setFocusableInTouchMode(false);
                hi.clearFocus();
                med.clearFocus();
                return true;
            }
        });
        med.setOnTouchListener(new ImageButton.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                volume = 1;
                listener.onValueChanged(1);
                low.setFocusable(false);
                med.setFocusable(true);
                low.setFocusableInTouchMode(false);
                med.setFocusableInTouchMode(true);
                low.clearFocus();
                hi.clearFocus();
                return true;
            }
        });
        hi.setOnTouchListener(new ImageButton.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                volume = 2;
                listener.onValueChanged(2);
                // Selecting high makes low and med unfocusable and clears their focus, leaving
                // hi's settings unchanged.
                low.setFocusable(false);
                med.setFocusable(false);
                low.setFocusableInTouchMode(false);
                med.setFocusableInTouchMode(false);
                low.clearFocus();
                med.clearFocus();
                return true;
            }
        });
    }

    /**
     * The buttons must already be bound. Values other than 0, 1 or 2 are stored but change no
     * focus state, and the listener is never called.
     */
    public void setValue(int value){
        volume = value;
        switch(volume){
            case 0:
                low.setFocusable(true);
                med.setFocusable(false);
                low.setFocusableInTouchMode(true);
                med.setFocusableInTouchMode(false);
                hi.clearFocus();
                med.clearFocus();
                break;
            case 1:
                low.setFocusable(false);
                med.setFocusable(true);
                low.setFocusableInTouchMode(false);
                med.setFocusableInTouchMode(true);
                low.clearFocus();
                hi.clearFocus();
                break;
            case 2:
                low.setFocusable(false);
                med.setFocusable(false);
                low.setFocusableInTouchMode(false);
                med.setFocusableInTouchMode(false);
                low.clearFocus();
                med.clearFocus();
                break;
        }
    }

    /**
     * Returns the last touched or set value, which starts at 0.
     */
    public int getValue(){
        return volume;
    }

    @Override
    public void setOnClickListener(OnClickListener l){
        super.setOnClickListener(l);
    }
}
