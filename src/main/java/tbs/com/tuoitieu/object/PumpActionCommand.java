/*
 * Extends a schedule command with a one-off pump action whose wait time and run duration the user
 * cycles through fixed step tables. The chosen values are rendered into TextViews with the number
 * enlarged and in red, and combined into display text and SMS text. In both nextMinute and
 * duration, -1 means nothing has been chosen, and isValidated rejects that state unless a specific
 * clock time is used. The step indexes are transient and start on the last entry, so the first
 * press wraps to the first step.
 */
package tbs.com.tuoitieu.object;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import java.util.Date;

import tbs.com.tuoitieu.R;
import tbs.com.tuoitieu.picker.PumpPicker;

/**
 * Lệnh điều khiển bơm ngay cho một cổng (bật/tắt, số phút chờ, thời gian bơm).
 */
public class PumpActionCommand extends ScheduleCommand {
    /**
     * Wait choices in minutes, in cycling order; the final -1 maps to the no_action text and 0 to
     * action_now.
     */
    private static final int[] MINUTE_STEPS = {0, 5, 10, 15, 30, 45, 60, 90, 120, -1};
    /**
     * Duration choices in minutes; 0 shows the no_duration text and -1 the no_action text.
     */
    private static final int[] DURATION_STEPS = {0, 2, 5, 10, 15, 30, 45, 60, 90, 120, 150, 180, 210, 240, -1};

    protected transient int nextMinute = -1;
    protected transient boolean isSpecificTime = false;
    /**
     * Starting on the last slot means the first increase wraps to index 0 rather than skipping it.
     */
    private transient int nextMinuteIndex = MINUTE_STEPS.length - 1;
    private transient int durationIndex = DURATION_STEPS.length - 1;

    public PumpActionCommand(int portNumber, Date startExcuseTime) {
        super(portNumber, startExcuseTime, -1);
    }

    public PumpActionCommand(int portNumber, Date startExcuseTime, int duration) {
        super(portNumber, startExcuseTime, duration);
    }

    public int getNextMinute() {
        return nextMinute;
    }

    public void setNextMinute(int nextMinute) {
        this.nextMinute = nextMinute;
    }

    public boolean isSpecificTime() {
        return isSpecificTime;
    }

    public void setSpecificTime(boolean specificTime) {
        isSpecificTime = specificTime;
    }

    /**
     * Returns the formatted text whether or not a view is given; getCommandText passes null to get
     * only the string.
     */
    public String setNextMinuteText(Context context, TextView textView) {
        String content;
        switch (nextMinute) {
            case -1:
                content = context.getString(R.string.no_action);
                if (textView != null) {
                    textView.setTextSize(25);
                    textView.setText(content);
                }
                break;
            case 0:
                content = context.getString(R.string.action_now);
                if (textView != null) {
                    textView.setTextSize(25);
                    textView.setText(content);
                }
                break;

            default:
                content = context.getString(R.string.minute, nextMinute);
                if (textView != null) {
                    textView.setTextSize(16);

                    SpannableString ss1 = new SpannableString(content);
                    // The highlight begins at character 4 of the formatted text and spans as many
                    // characters as nextMinute has digits: for 45, log10 gives about 1.65, plus 1
                    // truncates to 2, so end is 6.
                    int start = 4;
                    int end = start + (int) (Math.log10(nextMinute) + 1);
                    ss1.setSpan(new RelativeSizeSpan(2f), start, end, 0); // set size
                    ss1.setSpan(new ForegroundColorSpan(Color.RED), start, end, 0);// set color
                    textView.setText(ss1);
                }
                break;
        }

        return content;
    }

    /**
     * Picking a relative wait clears isSpecificTime so the wait, not a clock time, is used; after
     * -1 the index wraps back to 0.
     */
    public void increaseNextMinute() {
        isSpecificTime = false;
        nextMinuteIndex = (nextMinuteIndex + 1) % MINUTE_STEPS.length;
        nextMinute = MINUTE_STEPS[nextMinuteIndex];
    }

    /**
     * Writes the inherited duration field directly, cycling through DURATION_STEPS and wrapping
     * after -1 to 0.
     */
    public void increaseDuration() {
        durationIndex = (durationIndex + 1) % DURATION_STEPS.length;
        duration = DURATION_STEPS[durationIndex];
    }

    public String getDurationText(Context context) {
        String title = duration == 0 ? context.getString(R.string.no_duration) :
                duration < 0 ? context.getString(R.string.no_action) :
                        context.getString(R.string.duration, duration);
        return title;
    }

    /**
     * Unlike setNextMinuteText, this needs a non-null view and returns nothing.
     */
    public void setDurationText(Context context, TextView textView) {
        String title;
        if (duration == 0) {
            title = context.getString(R.string.no_duration);
            textView.setTextSize(25);
            textView.setText(title);
        } else if (duration < 0) {
            title = context.getString(R.string.no_action);
            textView.setTextSize(25);
            textView.setText(title);
        } else {
            title = context.getString(R.string.duration, duration);
            textView.setTextSize(16);

            SpannableString ss1 = new SpannableString(title);
            // The span covers the duration's digits from character 12: for 120, log10 is about
            // 2.08, which gives 3 digits and end 15.
            int start = 12;
            int end = start + (int) (Math.log10(duration) + 1);
            ss1.setSpan(new RelativeSizeSpan(2f), start, end, 0); // set size
            ss1.setSpan(new ForegroundColorSpan(Color.RED), start, end, 0);// set color
            textView.setText(ss1);
        }
    }

    public String setStartExcuseTimeText(Context context, TextView textView) {
        int hour = getStartExcuseHours();
        int minute = getStartExcuseMinute();
        String content = context.getString(R.string.date_time, hour, minute);
        if (textView != null) {
            textView.setTextSize(16);

            SpannableString ss1 = new SpannableString(content);
            int start = 5;
            // Span length is the unpadded digits of hour plus minute plus one separator: 14:30
            // gives 2+2+1=5, so end is 10.
            int end = start + String.valueOf(hour).length() + String.valueOf(minute).length() + 1;
            ss1.setSpan(new RelativeSizeSpan(2f), start, end, 0); // set size
            ss1.setSpan(new ForegroundColorSpan(Color.RED), start, end, 0);// set color
            textView.setText(ss1);
        }
        return content;
    }

    /**
     * Valid when a start is defined, either as a specific time or a wait of 0 or more, and the
     * duration is 0 or more.
     */
    public boolean isValidated() {
        boolean validated = true;
        if (isSpecificTime) {
            validated = true;
        } else if (nextMinute >= 0) {
            validated = true;
        } else {
            validated = false;
        }
        return duration >= 0 && validated;
    }

    public String getCommandText(Context context) {
        String action = context.getString(isTurnOn ? R.string.turn_on : R.string.turn_off);
        String text = context.getString(R.string.action_command_text,
                action,
                isSpecificTime ? setStartExcuseTimeText(context, null) : setNextMinuteText(context, null),
                getDurationText(context));
        return text;
    }

    /**
     * Formats the raw port, action, duration and nextMinute values, so a -1 would reach the SMS
     * unless isValidated is checked first.
     */
    public String getCommandSmsText(Context context) {
        String action = context.getString(isTurnOn ? R.string.turn_on_command : R.string.turn_off_command);
        String text = context.getString(R.string.action_command_sms_text,
                getPortNumber(), action, duration, nextMinute);
        return text;
    }

    /**
     * Clears the pending wait and duration to -1 and forces the port into
     * 1..PumpPicker.PORT_NUMBER_MAX, using 1 when it is outside that range.
     */
    public void reset() {
        nextMinute = -1;
        duration = -1;
        if (portNumber <= 0 || portNumber > PumpPicker.PORT_NUMBER_MAX) {
            this.portNumber = 1;
        }
    }
}
