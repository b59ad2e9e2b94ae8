/*
 * Robolectric tests of three custom views inside a running MainActivity, driven by synthetic
 * clicks and drags. They cover the action-command text and its time dialog, the switch, and the
 * preview column chart. JUnit makes a new instance for each test method, so every test gets a
 * freshly built activity. drag and idle feed touch gestures and then run queued main-looper work,
 * so the views' posted updates land before the asserts.
 */
package tbs.com.tuoitieu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tbs.com.tuoitieu.object.PumpActionCommand;
import tbs.com.tuoitieu.view.ActionCommandTextView;
import tbs.com.tuoitieu.view.MyPreviewColumnChartView;
import tbs.com.tuoitieu.view.MySwitchView;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Sends a down, five evenly spaced moves 20 ms apart and an up at 120 ms; dragging from 20 to
     * 280 passes through 72, 124, 176, 228 and 280.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * step, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickSpan(ActionCommandTextView view) {
        Spanned text = (Spanned) view.getText();
        // Clicks the first clickable span in the text; it throws if the view shows none.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    @Test
    public void actionCommandTextSetsASpecificStartTimeFromItsTimeDialog() {
        // The command starts three hours in the past, so the later hour assert shows the dialog
        // applied the current hour rather than keeping the command's own.
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.HOUR_OF_DAY, -3);
        PumpActionCommand command = new PumpActionCommand(1, earlier.getTime());
        ActionCommandTextView view = new ActionCommandTextView(activity, null);
        view.setParameters(command);
        assertEquals(activity.getString(R.string.touch_2_setup), view.getText().toString());
        // The first span click turns the prompt into the command text; the second opens the time
        // picker, whose fragment can only be found after an idle.
        clickSpan(view);
        assertEquals(activity.getString(R.string.action_command_text), view.getText().toString());
        clickSpan(view);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAG_TAG_ACTION_TIME_PICKER");
        dialog.getView().findViewById(R.id.done_button).performClick();
        assertTrue(command.isSpecificTime());
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), command.getStartExcuseHours());
        view.setParameters(command);
        assertEquals(activity.getString(R.string.action_command_text), view.getText().toString());
    }

    @Test
    public void switchIgnoresATapAndTogglesOnADrag() {
        MySwitchView view = new MySwitchView(activity, null);
        activity.setContentView(view);
        idle();
        // A 2-pixel move counts as a tap and must leave the switch off, while a 260-pixel drag
        // turns it on.
        drag(view, 20, 22, 30);
        assertFalse(view.isChecked());
        drag(view, 20, 280, 30);
        assertTrue(view.isChecked());
    }

    @Test
    public void previewWindowMovesWhenDraggedInsideAndTheChartMovesOtherwise() throws Exception {
        MyPreviewColumnChartView chart = new MyPreviewColumnChartView(activity);
        List<Column> columns = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            List<SubcolumnValue> values = new ArrayList<>();
            values.add(new SubcolumnValue(10));
            columns.add(new Column(values));
        }
        chart.setColumnChartData(new ColumnChartData(columns));
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 200);
        // Shows columns 5 to 15 of the 20, so the preview window covers only part of the strip and
        // a drag can start inside or outside it.
        chart.setCurrentViewport(new Viewport(5, 10, 15, 0));
        // previewComputator is private, so reflection reads the preview's viewport for comparison.
        Field field = MyPreviewColumnChartView.class.getDeclaredField("previewComputator");
        field.setAccessible(true);
        ChartComputator preview = (ChartComputator) field.get(chart);

        float windowLeft = preview.getCurrentViewport().left;
        float chartLeft = chart.getCurrentViewport().left;
        float windowX = preview.computeRawX(preview.getCurrentViewport().centerX());
        // Starting at the window's centre must move the window while leaving the chart's own
        // viewport alone.
        drag(chart, windowX, windowX + 60, 100);
        assertNotEquals(windowLeft, preview.getCurrentViewport().left, 0.01f);
        assertEquals(chartLeft, chart.getCurrentViewport().left, 0.01f);

        // A drag from x 390 to 300, outside the window, must scroll the chart instead.
        drag(chart, 390, 300, 100);
        assertNotEquals(chartLeft, chart.getCurrentViewport().left, 0.01f);
    }
}
