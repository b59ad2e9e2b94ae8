/*
 * Represents one timed pump command for a port: a start time, a duration in minutes and an on or
 * off flag. Comparisons and texts use only the hour and minute of the start, so its date part
 * plays no role. buildNextCommand derives the matching turn-off at start + duration + 1 minutes,
 * which drives overlap checks and SMS pairs. isTurnOn is transient and defaults to true, so Gson
 * never stores it.
 */
package tbs.com.tuoitieu.object;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tbs.com.tuoitieu.R;

public class ScheduleCommand {
    /**
     * Formats in 24-hour HH:mm using the default time zone; it is static, so one instance serves
     * all commands.
     */
    private static DateFormat formatter = new SimpleDateFormat("HH:mm");
    protected int portNumber;
    protected Date startExcuseTime;
    protected int duration;
    protected transient boolean isTurnOn = true;

    public ScheduleCommand(int portNumber, Date startExcuseTime, int duration) {
        this.portNumber = portNumber;
        this.startExcuseTime = startExcuseTime;
        this.duration = duration;
    }

    /**
     * Copies port, duration and the same Date reference; isTurnOn is not copied, so the copy is
     * always a turn-on.
     */
    public ScheduleCommand(ScheduleCommand scheduleCommand) {
        this.portNumber = scheduleCommand.getPortNumber();
        this.startExcuseTime = scheduleCommand.getStartExcuseTime();
        this.duration = scheduleCommand.getDuration();
    }

    public boolean isTurnOn() {
        return isTurnOn;
    }

    public void setTurnOn(boolean turnOn) {
        isTurnOn = turnOn;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public Date getStartExcuseTime() {
        return startExcuseTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public void setStartExcuseTime(Date startExcuseTime) {
        this.startExcuseTime = startExcuseTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getStartExcuseTimeText() {
        return formatter.format(startExcuseTime);
    }

    public int getStartExcuseHours() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startExcuseTime);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public int getStartExcuseMinute() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startExcuseTime);
        return cal.get(Calendar.MINUTE);
    }

    public void setData(int hourOfDay, int minute, int duration) {
        this.duration = duration;
        setDateByHourAndMinute(hourOfDay, minute);
    }

    /**
     * Takes today's date and the current seconds and milliseconds, replacing only the hour and
     * minute.
     */
    public void setDateByHourAndMinute(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        this.startExcuseTime = calendar.getTime();
    }

    /**
     * True when the argument is null or starts at or after this command's turn-off: 06:00 for 10
     * minutes ends at 06:11, and against 06:20 minutesAfter gives -9, so the result is true.
     */
    public boolean turnOffBeforeCommand(ScheduleCommand scheduleCommand) {
        boolean result = true;
        if (scheduleCommand != null) {
            ScheduleCommand nextCommand = buildNextCommand();
            if (nextCommand.minutesAfter(scheduleCommand) > 0) {
                result = false;
            }
        }
        return result;
    }

    private Date getEndExcuseTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startExcuseTime);
        // The extra minute puts the turn-off one minute after the last running minute.
        calendar.add(Calendar.MINUTE, duration + 1);

        return calendar.getTime();
    }

    public int getEndExcuseHours() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startExcuseTime);
        calendar.add(Calendar.MINUTE, duration + 1);

        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getEndExcuseMinute() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startExcuseTime);
        calendar.add(Calendar.MINUTE, duration + 1);

        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Difference in minutes of the day, ignoring the date: 06:11 against 06:05 gives 371-365=6,
     * while 23:50 against 00:10 gives 1420 because midnight is not wrapped.
     */
    public int minutesAfter(ScheduleCommand scheduleCommand) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startExcuseTime);
        int time1 = calendar.get(Calendar.HOUR_OF_DAY) * 60 +
                calendar.get(Calendar.MINUTE);
        calendar.setTime(scheduleCommand.getStartExcuseTime());
        int time2 = calendar.get(Calendar.HOUR_OF_DAY) * 60 +
                calendar.get(Calendar.MINUTE);

        return time1 - time2;
    }

    public String getSingleCommandText(Context context) {
        return context.getString(R.string.single_schedule_turn_on_off_sms_command,
                getStartExcuseHours(),
                getStartExcuseMinute(),
                context.getString(isTurnOn ? R.string.turn_on_command : R.string.turn_off_command));
    }

    /**
     * The turn-off copy starts at the end time, keeps the port and duration, and is marked off.
     */
    public ScheduleCommand buildNextCommand() {
        ScheduleCommand newCommand = new ScheduleCommand(this);
        newCommand.setStartExcuseTime(getEndExcuseTime());
        newCommand.setTurnOn(false);

        return newCommand;
    }
}
