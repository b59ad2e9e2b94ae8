/*
 * A Switch that records where each press starts and, on release, swallows the event when the
 * finger moved at most 10 pixels horizontally; longer drags reach the base Switch.
 */
package tbs.com.tuoitieu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

public class MySwitchView extends Switch
{
    /**
     * Press x position in pixels, set on ACTION_DOWN and compared on ACTION_UP.
     */
    private float x;
    private static final float DELTA = 10;

    public MySwitchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                x = ev.getX();
                bringToFront();
                invalidate();
                requestLayout();
                return super.onTouchEvent(ev);
            // Pressing at x 50 and releasing at 57 gives 7, within DELTA, so it is swallowed;
            // releasing at 70 gives 20 and reaches the base Switch.
            case MotionEvent.ACTION_UP:

                // A release close to the press point is consumed without toggling
                if (Math.abs(x - ev.getX()) <= DELTA)
                {
                    return true;
                }
                else
                {
                    return super.onTouchEvent(ev);
                }

            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
