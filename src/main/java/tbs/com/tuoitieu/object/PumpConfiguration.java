/*
 * Keeps one port's schedule of at most five timed pump-on commands, with a cloned backup that
 * reset restores. It checks that the entries do not overlap, and turns them into SMS text by
 * pairing each turn-on with a generated turn-off. The modified flag, the backup and the chart view
 * are transient, so Gson persists only port, name, openSchedule and the schedule. backupSchedule
 * runs in the constructor and should run again whenever the current list becomes the state to
 * return to.
 */
package tbs.com.tuoitieu.object;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.view.ColumnChartView;

import tbs.com.tuoitieu.R;
import tbs.com.tuoitieu.Utils;

/**
 * Lich trinh bat/tat bom theo gio cho mot cong (toi da 5 lenh).
 */
public class PumpConfiguration {
    private int portNumber;
    private String name;
    /**
     * Persisted; selects the SMS command count and whether the chart accepts touches.
     */
    private boolean openSchedule = false;
    private transient boolean modified = false;
    private transient List<ScheduleCommand> originSchedules;
    private List<ScheduleCommand> schedule;

    private transient ColumnChartView referenceView;

    public PumpConfiguration(int portNumber, List<ScheduleCommand> schedule) {
        this.portNumber = portNumber;
        this.schedule = schedule;
        backupSchedule();
    }

    public int getPortNumber() {
        return portNumber;
    }

    public boolean isOpenSchedule() {
        return openSchedule;
    }

    /**
     * Sorts the live list in place before returning it, so callers see time order and any change
     * they make alters this configuration.
     */
    public List<ScheduleCommand> getSchedule() {
        Utils.sortScheduleByTime(schedule);
        return schedule;
    }

    /**
     * Sums the name's character codes, for example "AB" gives 65+66=131; an empty or null name
     * gives a random value from 10 to 1000, different on each call.
     */
    public Integer convertString2IntValue() {
        int value = 0;
        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < name.length(); i++) {
                value += name.charAt(i);
            }
        } else {
            value = (int) (Math.random() * 991) + 10;
        }
        return value;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Requires 1 to 5 entries, with each entry's turn-off time (start + duration + 1) no later
     * than the next entry's start. It walks the list in stored order without sorting it. For
     * example, 06:00 for 10 minutes ends at 06:11, so a next start of 06:11 passes and one of
     * 06:05 fails.
     */
    public boolean isValidated() {
        boolean result = false;
        if (schedule != null && schedule.size() > 0 && schedule.size() <= 5) {
            result = true;
            ScheduleCommand previousCommand = null;
            for (ScheduleCommand scheduleCommand : schedule) {
                if (previousCommand != null) {
                    if (result && previousCommand.turnOffBeforeCommand(scheduleCommand)) {
                        result = true;
                    } else {
                        result = false;
                    }
                    previousCommand = scheduleCommand;
                } else {
                    previousCommand = scheduleCommand;
                }
                if (!result) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Concatenates one formatted HH:mm and duration fragment per entry into the outer
     * schedule_turn_on text.
     */
    public String getScheduleText(Context context) {
        String command = "";
        for (ScheduleCommand scheduleCommand : schedule) {
            command += context.getString(R.string.schedule_turn_on_command,
                    scheduleCommand.getStartExcuseTimeText(),
                    scheduleCommand.getDuration());
        }
        String text = context.getString(R.string.schedule_turn_on, command);
        return text;
    }

    /**
     * Builds a single turn-off at the current time; the count in the header still comes from
     * getSmsCommandNumber, which returns 1 while the schedule is closed.
     */
    public String getScheduleLockCommandText(Context context) {
        List<ScheduleCommand> lockSchedule = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        ScheduleCommand scmd = new ScheduleCommand(getPortNumber(),
                calendar.getTime(), Utils.DEFAULT_DURATION);
        scmd.setTurnOn(false);
        lockSchedule.add(scmd);
        String commandText = buildCommandBySchedule(context, lockSchedule);
        return commandText;
    }

    /**
     * Sets isTurnOn to true on each stored command as a side effect, adds its generated turn-off,
     * then sorts, so 06:00 for 10 minutes yields on at 06:00 and off at 06:11.
     */
    public String getScheduleSmsText(Context context) {
        List<ScheduleCommand> doubleSchedule = new ArrayList<>();
        for (ScheduleCommand command : schedule) {
            command.setTurnOn(true);
            doubleSchedule.add(command);
            doubleSchedule.add(command.buildNextCommand());
        }
        Utils.sortScheduleByTime(doubleSchedule);
        String commandText = buildCommandBySchedule(context, doubleSchedule);
        return commandText;
    }


    private String buildCommandBySchedule(Context context, List<ScheduleCommand> schedule) {
        List<String> commands = new ArrayList<>();
        for (ScheduleCommand scheduleCommand : schedule) {
            commands.add(scheduleCommand.getSingleCommandText(context));
        }
        String commandText = TextUtils.join(" ", commands);
        return context.getString(R.string.schedule_sms,
                getPortNumber(), getSmsCommandNumber(), commandText);
    }

    private int getSmsCommandNumber() {
        // Two SMS commands per entry (on and off) when the schedule is open, otherwise 1 for the
        // lock command.
        return (isOpenSchedule()) ? schedule.size() * 2 : 1;
    }

    /**
     * ScheduleCommand does not override equals, so contains matches only the same object; an entry
     * edited in place is just re-sorted.
     */
    public void addOrUpdate(ScheduleCommand command) {
        if (!schedule.contains(command)) {
            schedule.add(command);
        }
        Utils.sortScheduleByTime(schedule);
        setModified(true);
    }

    public boolean canBeMore() {
        return (schedule != null && schedule.size() < 5);
    }

    public boolean canBeDelete() {
        return (schedule != null && schedule.size() > 1);
    }

    /**
     * Refills the same list object from fresh clones of the backup, so holders of the list see the
     * restored entries and later edits cannot change the backup; a null schedule is left
     * untouched.
     */
    public void reset() {
        if (schedule != null) {
            schedule.clear();
            List<ScheduleCommand> clonedSchedules = cloneSchedules(originSchedules);
            schedule.addAll(clonedSchedules);
        }
    }

    /**
     * The copy constructor does not copy isTurnOn, so every clone starts as a turn-on.
     */
    private List<ScheduleCommand> cloneSchedules(List<ScheduleCommand> originSchedules) {
        List<ScheduleCommand> clonedSchedules = new ArrayList<>();
        if (originSchedules != null) {
            for (ScheduleCommand scheduleCommand : originSchedules) {
                clonedSchedules.add(new ScheduleCommand(scheduleCommand));
            }
        }
        return clonedSchedules;
    }

    public void backupSchedule() {
        originSchedules = cloneSchedules(schedule);
    }

    /**
     * Keeps chart touch in step with the open state, if a chart has been attached.
     */
    public void toggleOpenSchedule() {
        openSchedule = !openSchedule;
        setModified(true);

        if (referenceView != null) {
            referenceView.setValueTouchEnabled(openSchedule);
        }
    }

    public void setReferenceView(ColumnChartView referenceView) {
        this.referenceView = referenceView;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
