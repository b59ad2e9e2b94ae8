/*
 * A vertical widget that shows an integer and steps it down or up with two buttons, clamping every
 * new value into the configured range. Each constructor inflates the layout and wires the buttons
 * through initViews. Every value change goes through setValue(int), which clamps and then
 * refreshes the text.
 */
package tbs.com.tuoitieu.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import tbs.com.tuoitieu.R;

/**
 * Chọn một số trong khoảng [min, max] bằng hai nút giảm/tăng theo bước.
 */
public class ScrollableNumberPicker extends LinearLayout {
    private static final float BUTTON_PRESSED_SCALE = 1.2f;

    private ImageButton mMinusButton;
    protected ImageButton mPlusButton;
    private TextView mValueText;
    /**
     * Read once, while initViews runs during construction; changing it afterwards leaves the touch
     * listeners as they were.
     */
    protected boolean mEnableScaleButton = true;

    private int mValue;
    /**
     * Both bounds start at 0, so until setMaxValue is called every value clamps to 0.
     */
    private int mMinValue;
    private int mMaxValue;
    private int mStepSize = 1;

    public ScrollableNumberPicker(Context context) {
        super(context);
        initViews();
    }

    public ScrollableNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ScrollableNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    protected void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.scrollable_number_picker, this);
        mMinusButton = findViewById(R.id.button_decrease);
        mPlusButton = findViewById(R.id.button_increase);
        mValueText = findViewById(R.id.text_value);

        mMinusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(mValue - mStepSize);
            }
        });
        mPlusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps through setValue so the range still holds: with min 0, max 10 and step 3,
                // pressing plus at 9 gives 12, clamped to 10.
                setValue(mValue + mStepSize);
            }
        });

        if (mEnableScaleButton) {
            OnTouchListener scaleOnPress = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean pressed = event.getAction() == MotionEvent.ACTION_DOWN;
                    if (pressed || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        v.setScaleX(pressed ? BUTTON_PRESSED_SCALE : 1f);
                        v.setScaleY(pressed ? BUTTON_PRESSED_SCALE : 1f);
                    }
                    // Returning false leaves the event unconsumed so the click listener still
                    // fires; only down, up and cancel change the scale, so moves keep the button
                    // enlarged.
                    return false;
                }
            };
            mMinusButton.setOnTouchListener(scaleOnPress);
            mPlusButton.setOnTouchListener(scaleOnPress);
        }
    }

    /**
     * Changing a bound does not re-clamp the current value; it takes effect from the next
     * setValue.
     */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }

    public void setStepSize(int stepSize) {
        mStepSize = stepSize;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        // When the minimum exceeds the maximum the result is the minimum.
        mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
        setValue();
    }

    /**
     * Only redraws the text from mValue, without clamping; subclasses can override it to change
     * how the value is shown.
     */
    protected void setValue() {
        mValueText.setText(String.valueOf(mValue));
    }
}
