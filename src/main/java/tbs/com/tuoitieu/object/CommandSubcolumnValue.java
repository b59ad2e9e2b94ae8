/*
 * A hellocharts column segment sized by a duration and colored, which also carries the
 * ScheduleCommand it was built from.
 */
package tbs.com.tuoitieu.object;

import lecho.lib.hellocharts.model.SubcolumnValue;

public class CommandSubcolumnValue extends SubcolumnValue {
    private final ScheduleCommand command;

    public CommandSubcolumnValue(int duration, int color, ScheduleCommand command, boolean animation) {
        // With animation, the duration becomes the target, so the bar grows to it when the chart
        // animates rather than appearing at full height.
        if (animation) {
            setTarget(duration);
        } else {
            setValue(duration);
        }
        setColor(color);
        this.command = command;

    }

    public ScheduleCommand getCommand() {
        return command;
    }
}
