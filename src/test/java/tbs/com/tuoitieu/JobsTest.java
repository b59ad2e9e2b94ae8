/*
 * End-to-end Robolectric tests that start MainActivity with or without a device phone number and
 * drive the pump pages through their real views. They cover the port picker's plus and minus,
 * swipes, port renaming, immediate commands, the schedule chart and its popup menus, saved
 * configurations, and the confirmed SMS send. Helpers wrap the recurring steps, and each ends by
 * idling the main looper for two simulated seconds so dialogs, toasts and posted work finish
 * before the asserts. Some helpers read listener fields by reflection to reach popup menus the
 * views keep internally.
 */
package tbs.com.tuoitieu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.internal.telephony.ISms;
import com.codetroopers.betterpickers.numberpicker.NumberPicker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tbs.com.tuoitieu.listener.MyValueTouchListener;
import tbs.com.tuoitieu.object.MyDevice;
import tbs.com.tuoitieu.object.PumpActionCommand;
import tbs.com.tuoitieu.object.PumpConfiguration;
import tbs.com.tuoitieu.object.PumpPage;
import tbs.com.tuoitieu.object.ScheduleCommand;
import tbs.com.tuoitieu.picker.PumpPicker;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private static final String PHONE = "0901234567";

    /**
     * The extra key must match MainActivity.DEVICE_PHONE_NUMBER; passing null starts the activity
     * with no device number at all.
     */
    private MainActivity start(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (phone != null) {
            intent.putExtra("DEVICE_PHONE_NUMBER", phone);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Advances the clock two seconds rather than only running tasks already due, so delayed
        // posts also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static PumpPicker picker(MainActivity activity) {
        return activity.findViewById(R.id.pump_picker);
    }

    private static ViewPager row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.pump_recyclerview);
        // Returns the page at that adapter position; it throws if that row is not laid out.
        return (ViewPager) list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void startOpensTheDevicePages() {
        MyDevice saved = new MyDevice(PHONE, PHONE, null);
        saved.setPumpPages(Arrays.asList(new PumpPage(3), new PumpPage(5)));
        // Stores a device with ports 3 and 5 only, so the start below must show exactly those two
        // pages in that order.
        saved.saveConfiguration(RuntimeEnvironment.getApplication());

        MainActivity activity = start(PHONE);
        assertEquals(2, picker(activity).getDataList().size());
        assertEquals("Cổng 3", ((TextView) row(activity, 0).findViewById(R.id.pump_name)).getText().toString());
        // A number with nothing saved starts with four pages.
        assertEquals(4, picker(start("0987654321")).getDataList().size());
    }

    @Test
    public void withNoDeviceSendingSaysDeviceNotFound() {
        // With no number the picker is empty, and confirming a send ends in the device_not_found
        // toast.
        MainActivity activity = start(null);
        assertEquals(0, picker(activity).getDataList().size());
        click(activity, R.id.clockSynBtn);
        click(activity, R.id.submitBtn);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(activity.getString(R.string.device_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plusAddsAPageOnTheFirstFreePortAndMinusStepsBack() {
        MainActivity activity = start(PHONE);
        PumpPicker picker = picker(activity);
        // Removing the page at index 1 frees port 2, so plus must fill that gap instead of adding
        // port 5.
        picker.getDataList().remove(1);
        click(activity, R.id.button_increase);
        assertEquals(4, picker.getDataList().size());
        assertEquals(2, picker.getDataList().get(3).getPortNumber());
        // The picker value is the new page's index, 3; minus steps it to 2 and a toast names that
        // page.
        assertEquals(3, picker.getValue());
        click(activity, R.id.button_decrease);
        assertEquals(2, picker.getValue());
        assertEquals(picker.getDataList().get(2).getName(), ShadowToast.getTextOfLatestToast());
        // From 4 pages, twelve presses reach the limit of 16; the thirteenth adds nothing and
        // shows the limit toast.
        for (int i = 0; i < 13; i++) {
            click(activity, R.id.button_increase);
        }
        assertEquals(16, picker.getDataList().size());
        assertEquals(activity.getString(R.string.port_number_limit, 16), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipingARowRightRemovesIt() {
        MainActivity activity = start(PHONE);
        View screen = activity.getWindow().getDecorView();
        int[] location = new int[2];
        row(activity, 0).getLocationOnScreen(location);
        float y = location[1] + 50;
        long time = SystemClock.uptimeMillis();
        // Events go to the decor view in screen coordinates, so the list handles the swipe as it
        // would a user's: down at x 10, moves every 30 pixels from 40 to 280, up at 300, all 50
        // pixels below the row's top.
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= 300; x += 30) {
            screen.dispatchTouchEvent(MotionEvent.obtain(time, time + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 310, MotionEvent.ACTION_UP, 300, y, 0));
        idle();
        // The first row, port 1, is gone and port 2 now leads.
        assertEquals(3, picker(activity).getDataList().size());
        assertEquals(2, picker(activity).getDataList().get(0).getPortNumber());
    }

    @Test
    public void tappingThePortNameMovesThePageToAFreePort() {
        MainActivity activity = start(PHONE);
        TextView name = row(activity, 0).findViewById(R.id.pump_name);
        name.performClick();
        MaterialDialog dialog = latestDialog();
        // Picking the second entry in the port list moves the page from port 1 to port 6, and its
        // label follows.
        dialog.getRecyclerView().getChildAt(1).performClick();
        assertEquals(6, picker(activity).getDataList().get(0).getPortNumber());
        assertEquals("Cổng 6", name.getText().toString());

        // After four more pages, tapping the name shows the no_port_available toast instead of the
        // port list.
        for (int i = 0; i < 4; i++) {
            click(activity, R.id.button_increase);
        }
        name.performClick();
        assertEquals(activity.getString(R.string.no_port_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void immediateCommandCyclesAndTakesTypedValues() {
        MainActivity activity = start(PHONE);
        View page = row(activity, 0);
        PumpActionCommand command = picker(activity).getDataList().get(0).getPumpActionCommand();
        // One click on the switch must turn the command off.
        page.findViewById(R.id.switch_on_off).performClick();
        assertFalse(command.isTurnOn());
        TextView turnTime = page.findViewById(R.id.turn_time);
        TextView duration = page.findViewById(R.id.duration_text);
        // Each click advances the start time through its cycle, from "Ngay" to "Sau 5 phút", and
        // two duration clicks reach 2 minutes.
        turnTime.performClick();
        assertEquals("Ngay", turnTime.getText().toString());
        turnTime.performClick();
        assertEquals("Sau 5 phút", turnTime.getText().toString());
        duration.performClick();
        duration.performClick();
        assertEquals("Thời lượng: 2 phút", duration.getText().toString());

        // A long click opens the number dialog prefilled with the shown value; typing replaces it,
        // so 5 becomes 7 and 2 becomes 25.
        typeNumber(activity, turnTime, 5, 7);
        assertEquals("Sau 7 phút", turnTime.getText().toString());
        typeNumber(activity, duration, 2, 25);
        assertEquals("Thời lượng: 25 phút", duration.getText().toString());
    }

    @Test
    public void scheduleRunsAreAddedEditedAndDeletedWhileOpen() throws Exception {
        MainActivity activity = start(PHONE);
        View page = row(activity, 0);
        ColumnChartView chart = page.findViewById(R.id.chart);
        PumpConfiguration configuration = picker(activity).getDataList().get(0).getPumpConfiguration();
        // Touching chart columns stays off until the schedule is enabled from the page's popup
        // menu.
        assertFalse(chart.isValueTouchEnabled());
        popup(page).performIdentifierAction(R.id.schedule_enable, 0);
        assertTrue(chart.isValueTouchEnabled());

        popup(page).performIdentifierAction(R.id.add_schedule, 0);
        // Adding a run with duration 20 gives two runs and two chart columns.
        setTimeDialog(activity, "20");
        assertEquals(2, configuration.getSchedule().size());
        assertEquals(2, chart.getColumnChartData().getColumns().size());

        tapColumn(chart, 1).performIdentifierAction(R.id.edit_duration, 0);
        // An empty duration input leaves the run at 10 minutes.
        setTimeDialog(activity, "");
        assertEquals(10, configuration.getSchedule().get(1).getDuration());
        tapColumn(chart, 1).performIdentifierAction(R.id.edit_duration, 0);
        // A typed 12.5 is stored as 13.
        setTimeDialog(activity, "12.5");
        assertEquals(13, configuration.getSchedule().get(1).getDuration());
        tapColumn(chart, 1).performIdentifierAction(R.id.delete_command, 0);
        assertEquals(1, configuration.getSchedule().size());
        // Deleting the only remaining run is refused: the menu action reports false and the chart
        // keeps its single column.
        assertFalse(tapColumn(chart, 0).performIdentifierAction(R.id.delete_command, 0));
        assertEquals(1, chart.getColumnChartData().getColumns().size());
    }

    @Test
    public void schedulesAreSavedLoadedAndDeleted() throws Exception {
        MainActivity activity = start(PHONE);
        View page = row(activity, 0);
        PumpPage pumpPage = picker(activity).getDataList().get(0);
        popup(page).performIdentifierAction(R.id.schedule_enable, 0);
        popup(page).performIdentifierAction(R.id.save_schedule_as_new, 0);
        MaterialDialog dialog = latestDialog();
        // The save-as-new button stays disabled until a name is typed.
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getInputEditText().setText("Sáng");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // One saved entry confirms the save wrote a configuration under its integer key.
        HashMap<Integer, PumpConfiguration> saved = Utils.loadConfigurationList(activity);
        assertEquals(1, saved.size());

        pumpPage.getPumpConfiguration().setName("Khác");
        popup(page).performIdentifierAction(R.id.save_schedule, 0);
        // The key of the first saved entry is also the menu item id that loads it. Loading must
        // restore the name "Sáng" and the first run's start time, even though the page was renamed
        // meanwhile.
        int id = saved.keySet().iterator().next();
        String firstRun = pumpPage.getPumpConfiguration().getSchedule().get(0).getStartExcuseTimeText();
        assertTrue(popup(page).performIdentifierAction(id, 0));
        assertEquals("Sáng", pumpPage.getPumpConfiguration().getName());
        assertEquals(firstRun, pumpPage.getPumpConfiguration().getSchedule().get(0).getStartExcuseTimeText());

        popup(page).performIdentifierAction(R.id.delete_all, 0);
        // delete_all acts only after its confirmation dialog is accepted.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Utils.loadConfigurationList(activity).isEmpty());
    }

    @Test
    public void savedPagesComeBackOnTheNextStart() {
        MainActivity activity = start(PHONE);
        click(activity, R.id.button_increase);
        click(activity, R.id.device_save);
        // A fresh start with the same number reads back the five pages device_save stored.
        assertEquals(5, picker(start(PHONE)).getDataList().size());
    }

    @Test
    public void confirmedSendPutsOneSmsOnItsWayAndDeliveryMarksThePagesSent() throws Exception {
        // With SEND_SMS already granted, onCreate does not request it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // Robolectric has no SMS service, which divideMessage asks for the subscription
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", ReflectionHelpers.createNullProxy(ISms.class));
        MainActivity activity = start(PHONE);
        View page = row(activity, 0);
        page.findViewById(R.id.turn_time).performClick();
        page.findViewById(R.id.duration_text).performClick();
        page.findViewById(R.id.duration_text).performClick();
        // Page 0 is set through its views and pages 1 to 3 directly to next minute 0 and duration
        // 2. Opening every schedule makes each page add a schedule line after its action line.
        for (PumpPage pumpPage : picker(activity).getDataList().subList(1, 4)) {
            pumpPage.getPumpActionCommand().setNextMinute(0);
            pumpPage.getPumpActionCommand().setDuration(2);
        }
        for (PumpPage pumpPage : picker(activity).getDataList()) {
            pumpPage.getPumpConfiguration().toggleOpenSchedule();
        }
        click(activity, R.id.clockSynBtn);
        click(activity, R.id.submitBtn);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(PHONE, sms.getDestinationAddress());
        String text = TextUtils.join("", sms.getParts());
        // The clock line comes first, and each page's action line is followed by its schedule
        // line, the order sendSMSContent builds.
        assertTrue(text, text.startsWith("DONGHO "));
        assertTrue(text, text.contains("\nP1 BAT 2 0\nLICH P1 2 "));
        assertTrue(text, text.contains("\nP4 BAT 2 0\nLICH P4 2 "));
        // The message splits into two parts and only the last carries the delivery intent.
        assertEquals(Arrays.asList(null, sms.getDeliveryIntents().get(1)), sms.getDeliveryIntents());
        // Sending the delivery intent triggers the receiver; afterwards page 0's next minute reads
        // -1 and its start label shows "Không".
        sms.getDeliveryIntents().get(1).send();
        idle();
        assertEquals(-1, picker(activity).getDataList().get(0).getPumpActionCommand().getNextMinute());
        assertEquals("Không", ((TextView) row(activity, 0).findViewById(R.id.turn_time)).getText().toString());
    }

    @Test
    public void sendWithNothingToSendOrAnOverlappingScheduleSendsNothing() {
        MainActivity activity = start(PHONE);
        click(activity, R.id.submitBtn);
        // With nothing changed, submit shows the no_action toast and sends nothing.
        assertEquals(activity.getString(R.string.no_action), ShadowToast.getTextOfLatestToast());

        PumpConfiguration configuration = picker(activity).getDataList().get(0).getPumpConfiguration();
        configuration.toggleOpenSchedule();
        // A copy of the first run overlaps it exactly, so submit opens the error_schedule dialog
        // and no message is recorded.
        configuration.addOrUpdate(new ScheduleCommand(configuration.getSchedule().get(0)));
        click(activity, R.id.submitBtn);
        assertEquals(activity.getString(R.string.error_schedule), latestDialog().getTitleView().getText().toString());
        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    private static void typeNumber(MainActivity activity, View field, int shown, int typed) {
        // The long click opens the dialog tagged number_dialog; the value it shows is checked
        // before reset clears it and the new number is entered.
        field.performLongClick();
        idle();
        DialogFragment numberDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("number_dialog");
        NumberPicker numberPicker = numberDialog.getView().findViewById(R.id.number_picker);
        assertEquals(shown, numberPicker.getEnteredNumber().intValue());
        numberPicker.reset();
        numberPicker.setNumber(typed, null, null);
        numberDialog.getView().findViewById(R.id.done_button).performClick();
        idle();
    }

    private static MaterialDialog latestDialog() {
        // Idles first so a dialog opened by the previous click is already showing.
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static Menu popup(View page) throws Exception {
        View button = page.findViewById(R.id.popup_menu);
        button.performClick();
        Object listener = shadowOf(button).getOnClickListener();
        // getField finds only public fields, so popupMenu must be public on the listener's class.
        Field field = listener.getClass().getField("popupMenu");
        field.setAccessible(true);
        return ((PopupMenu) field.get(listener)).getMenu();
    }

    private static Menu tapColumn(ColumnChartView chart, int column) throws Exception {
        idle();
        ChartComputator computator = chart.getChartComputator();
        // Taps at the pixel for the column's index on the x axis and value 1 on the y axis.
        float x = computator.computeRawX(column);
        float y = computator.computeRawY(1);
        long time = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The popup menu sits in a private field of MyValueTouchListener, read from the chart's
        // current value-touch listener.
        Field field = MyValueTouchListener.class.getDeclaredField("popupMenu");
        field.setAccessible(true);
        return ((PopupMenu) field.get(chart.getOnValueTouchListener())).getMenu();
    }

    private static void setTimeDialog(MainActivity activity, String duration) {
        idle();
        // Fills the duration field of the time picker dialog and confirms it; an empty string
        // leaves the field blank.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timePickerDialogFragment");
        ((EditText) dialog.getView().findViewById(R.id.duration_input)).setText(duration);
        dialog.getView().findViewById(R.id.done_button).performClick();
        idle();
    }
}
