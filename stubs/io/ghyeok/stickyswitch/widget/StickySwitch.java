/*
 * Stand-in for the StickySwitch widget (io.ghyeok:stickyswitch), which no registry here serves:
 * a plain ToggleButton holding a left/right direction (checked is left, its words are the layout's
 * textOn/textOff); a click flips it and tells the listener.
 */
package io.ghyeok.stickyswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

public class StickySwitch extends ToggleButton {
    public enum Direction {
        LEFT, RIGHT
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private Direction direction = Direction.LEFT;
    private OnSelectedChangeListener listener;

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDirection(direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT);
                if (listener != null) {
                    // Passes the direction name, unlike StickySwitch, which passes the selected
                    // side's label.
                    listener.onSelectedChange(direction, direction.name());
                }
            }
        });
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        setChecked(direction == Direction.LEFT);
    }
}
