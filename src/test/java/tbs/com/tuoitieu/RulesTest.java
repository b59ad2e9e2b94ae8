/*
 * Robolectric tests that pin down the app's input rules: how many pump schedule runs are allowed
 * and how far apart, how runs become SMS text, the step cycles and validity of a one-off pump
 * command, duplicate-port removal on a device, port label text, and a decimal input filter. The
 * two helpers build schedule runs and a configuration that the first two tests share.
 */
package tbs.com.tuoitieu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tbs.com.tuoitieu.object.MyDevice;
import tbs.com.tuoitieu.object.PumpActionCommand;
import tbs.com.tuoitieu.object.PumpConfiguration;
import tbs.com.tuoitieu.object.PumpPage;
import tbs.com.tuoitieu.object.ScheduleCommand;
import tbs.com.tuoitieu.picker.DecimalDigitsInputFilter;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Resolves the string resources that the SMS text and port label methods are given.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Stamps the current time on the run, then sets its start hour, minute and duration in
     * minutes.
     */
    private static ScheduleCommand at(int hour, int minute, int duration) {
        ScheduleCommand command = new ScheduleCommand(2, Calendar.getInstance().getTime(), 0);
        command.setData(hour, minute, duration);
        return command;
    }

    private static PumpConfiguration schedule(ScheduleCommand... commands) {
        // Copies the varargs into a growable list, so calling with no arguments gives an empty
        // schedule.
        return new PumpConfiguration(2, new ArrayList<>(Arrays.asList(commands)));
    }

    @Test
    public void scheduleIsValidWithOneToFiveRunsEachEndingBeforeTheNext() {
        // A 10-minute run from 7:00 ends at 7:11, so a next run may start at 7:11 but not at 7:10.
        assertTrue(schedule(at(7, 0, 10), at(7, 11, 10)).isValidated());
        assertFalse(schedule(at(7, 0, 10), at(7, 10, 10)).isValidated());
        // Zero runs is invalid, five passes and six fails.
        assertFalse(schedule().isValidated());
        assertTrue(schedule(at(1, 0, 5), at(2, 0, 5), at(3, 0, 5), at(4, 0, 5), at(5, 0, 5)).isValidated());
        assertFalse(schedule(at(1, 0, 5), at(2, 0, 5), at(3, 0, 5), at(4, 0, 5), at(5, 0, 5), at(6, 0, 5)).isValidated());
    }

    @Test
    public void scheduleSmsPairsEachRunWithItsTurnOffInTimeOrder() {
        ScheduleCommand late = at(23, 50, 20);
        // 23:50 plus 20 minutes plus one gives 00:11, so the end wraps past midnight.
        assertEquals(0, late.getEndExcuseHours());
        assertEquals(11, late.getEndExcuseMinute());

        // The runs are given out of time order on purpose, to show the SMS text sorts them.
        PumpConfiguration configuration = schedule(at(8, 0, 30), at(7, 0, 10));
        // Before the toggle, the text holds one TAT entry at an unpredictable time, so only its
        // format is checked.
        assertTrue(configuration.getScheduleLockCommandText(context).matches("LICH P2 1 \\d\\d:\\d\\d TAT"));
        configuration.toggleOpenSchedule();
        // Four entries, a BAT and a TAT for each of the two runs, listed from earliest to latest.
        assertEquals("LICH P2 4 07:00 BAT 07:11 TAT 08:00 BAT 08:31 TAT", configuration.getScheduleSmsText(context));
    }

    @Test
    public void actionCommandCyclesItsStepsAndNeedsADelayOrTimeAndADuration() {
        PumpActionCommand command = new PumpActionCommand(1, Calendar.getInstance().getTime());
        int[] minutes = new int[10];
        for (int i = 0; i < minutes.length; i++) {
            // The first increase gives 0; after 120 the next step gives -1.
            command.increaseNextMinute();
            minutes[i] = command.getNextMinute();
        }
        assertEquals("[0, 5, 10, 15, 30, 45, 60, 90, 120, -1]", Arrays.toString(minutes));
        int[] durations = new int[15];
        for (int i = 0; i < durations.length; i++) {
            command.increaseDuration();
            durations[i] = command.getDuration();
        }
        assertEquals("[0, 2, 5, 10, 15, 30, 45, 60, 90, 120, 150, 180, 210, 240, -1]", Arrays.toString(durations));

        // A fresh command is invalid, and a duration alone is still invalid; the specific-time
        // flag or a delay of 0 makes it valid.
        assertFalse(command.isValidated());
        command.setDuration(15);
        assertFalse(command.isValidated());
        command.setSpecificTime(true);
        assertTrue(command.isValidated());
        command.setSpecificTime(false);
        command.setNextMinute(0);
        assertTrue(command.isValidated());
        assertEquals("P1 BAT 15 0", command.getCommandSmsText(context));
    }

    @Test
    public void devicePagesDropARepeatedPortAndPortTextNamesAnInvalidPort() {
        MyDevice device = new MyDevice("a", "1", null);
        // Port 1 appears twice; after initParams only the first copy stays and the order holds, so
        // port 3 lands third.
        device.setPumpPages(new ArrayList<>(Arrays.asList(new PumpPage(1), new PumpPage(2), new PumpPage(1), new PumpPage(3))));
        device.initParams();
        assertEquals(3, device.getPumpPages().size());
        assertEquals(3, device.getPumpPages().get(2).getPortNumber());

        // Ports 16 passes, while 17 and 0 fall outside the range and get the invalid-port text.
        assertEquals("Cổng 16", new PumpPage(16).getPortNumberText(context));
        assertEquals("Cổng không hợp lệ", new PumpPage(17).getPortNumberText(context));
        assertEquals("Cổng không hợp lệ", new PumpPage(0).getPortNumberText(context));
    }

    @Test
    public void decimalDigitsFilterRefusesTooManyDigitsBeforeOrAfterThePoint() {
        // Five digits before the point and two after it; null means accept the typed text, and an
        // empty string means reject it.
        DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(5, 2);
        assertEquals(null, filter.filter("5", 0, 1, new SpannableString("1234"), 4, 4));
        assertEquals("", filter.filter("6", 0, 1, new SpannableString("12345"), 5, 5));
        assertEquals(null, filter.filter("3", 0, 1, new SpannableString("1.2"), 3, 3));
        assertEquals("", filter.filter("4", 0, 1, new SpannableString("1.23"), 4, 4));
        // Replacing all five digits with one is accepted, because the replaced span is left out of
        // the count.
        assertEquals(null, filter.filter("9", 0, 1, new SpannableString("12345"), 0, 5));
    }
}
