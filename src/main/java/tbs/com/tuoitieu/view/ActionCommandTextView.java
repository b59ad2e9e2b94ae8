/*
 * A TextView that lets the user set the time of a pump action command by tapping its text.
 * setParameters stores the command and picks one of two displays: a fully clickable setup prompt
 * when the command has no specific time, or the action text when it has one. Tapping the prompt
 * swaps in the action text. Tapping the action text's span opens a radial time picker; the chosen
 * hour and minute are written into the stored command and the text is rebuilt.
 */
package tbs.com.tuoitieu.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import tbs.com.tuoitieu.R;
import tbs.com.tuoitieu.object.PumpActionCommand;

public class ActionCommandTextView extends TextView
{
    /**
     * Set only in setParameters; later picks in the time picker do not update it.
     */
    private boolean isSettedUp = false;
    /**
     * Must be set through setParameters before any span is tapped, because onTimeSet changes this
     * object in place.
     */
    private PumpActionCommand pumpActionCommand;

    private static final String FRAG_TAG_ACTION_TIME_PICKER = "FRAG_TAG_ACTION_TIME_PICKER";

    public ActionCommandTextView(final Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setParameters(PumpActionCommand pumpActionCommand)
    {
        this.pumpActionCommand = pumpActionCommand;
        isSettedUp = pumpActionCommand.isSpecificTime();

        if (isSettedUp)
        {
            setSpanClick();
        }
        else
        {
            setupEmptyAction();
        }
    }

    private void setupEmptyAction()
    {
        String content = getContext().getString(R.string.touch_2_setup);
        SpannableString ss = new SpannableString(content);
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                Toast.makeText(getContext(), "ok setupEmptyAction", Toast.LENGTH_SHORT).show();
                // Only the display changes here; the command stays non-specific until a time is
                // actually picked.
                setSpanClick();
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                // The span keeps the link colour but drops the default underline.
                ds.setUnderlineText(false);
            }
        };
        // The span covers the whole prompt, so a tap anywhere on it counts.
        ss.setSpan(clickableSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ss);
        // A ClickableSpan only receives taps when LinkMovementMethod is the movement method.
        setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a coloured block from showing behind the span while it is
        // pressed.
        setHighlightColor(Color.TRANSPARENT);

        invalidate();
        requestLayout();
    }

    private void setSpanClick()
    {
        String content = buildTextContent();
        SpannableString ss = new SpannableString(content);
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                // The picker needs a support FragmentManager, so in any other context a tap does
                // nothing.
                if (getContext() instanceof FragmentActivity)
                {
                    RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment()
                            .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener()
                            {
                                @Override
                                public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute)
                                {
                                    // The command is marked as specific before its date is set,
                                    // and the text is then rebuilt with setSpanClick.
                                    pumpActionCommand.setSpecificTime(true);
                                    pumpActionCommand.setDateByHourAndMinute(hourOfDay, minute);
                                    setSpanClick();

                                }
                            });
                    rtpd.show(((FragmentActivity) getContext()).getSupportFragmentManager(), FRAG_TAG_ACTION_TIME_PICKER);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Only the time part of the text is clickable
        ss.setSpan(clickableSpan, 13, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ss);
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);

        invalidate();
        requestLayout();
    }

    private String buildTextContent()
    {
        // The resource text is returned unchanged; the command's chosen time is not inserted into
        // it.
        String content = getContext().getString(R.string.action_command_text);

        return content;
    }
}
