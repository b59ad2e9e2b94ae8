/*
 * When a chart column that carries a schedule command is selected, pops up a menu that either
 * opens a radial time-picker dialog to edit the command's time and duration or deletes the command
 * from the pump configuration's schedule. After either change the listener rebuilds the column
 * chart from the schedule and restarts the chart animation. Each command becomes one single-bar
 * column labelled with its duration and start time. The listener holds the chart, the chart's
 * context, the current configuration and a fixed colour used for every rebuilt bar.
 */
package tbs.com.tuoitieu.listener;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

import tbs.com.tuoitieu.R;
import tbs.com.tuoitieu.object.CommandSubcolumnValue;
import tbs.com.tuoitieu.object.PumpConfiguration;
import tbs.com.tuoitieu.object.ScheduleCommand;
import tbs.com.tuoitieu.picker.MyRadialTimePickerDialogFragment;

/**
 * Shows an edit/delete menu for the selected schedule column and redraws the chart afterwards.
 */
public class MyValueTouchListener implements ColumnChartOnValueSelectListener {

    private ColumnChartView mChart;
    private PumpConfiguration pumpConfiguration;
    /**
     * Fixed at construction and reused each time the chart is regenerated.
     */
    private final int color;
    /**
     * Taken from the chart; the edit dialog opens only if this is a FragmentActivity.
     */
    private Context mContext;

    private PopupMenu popupMenu;
    private static final String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";

    public MyValueTouchListener(ColumnChartView chart, PumpConfiguration pumpData, int color) {
        mChart = chart;
        this.pumpConfiguration = pumpData;
        this.color = color;
        mContext = chart.getContext();
    }

    @Override
    public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
        // Only bars built by generatePumpChartData carry a command, so selecting any other value
        // shows no menu.
        if (value instanceof CommandSubcolumnValue) {
            // Final so that the menu and dialog callbacks can capture it.
            final ScheduleCommand command = ((CommandSubcolumnValue) value).getCommand();

            popupMenu = new PopupMenu(mContext, mChart);
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                }
            });
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.edit_duration: {
                            showEditCommandConfiguration(command);
                            return true;
                        }
                        case R.id.delete_command: {
                            // Removes this command object from the live schedule list and flags
                            // the configuration as modified before the chart is rebuilt without
                            // it.
                            pumpConfiguration.getSchedule().remove(command);
                            pumpConfiguration.setModified(true);
                            refreshChart();
                            return true;
                        }
                        default:
                            return false;

                    }
                }
            });
            popupMenu.inflate(R.menu.command_menu);
            // Delete is disabled whenever canBeDelete returns false, while edit is always offered.
            popupMenu.getMenu().findItem(R.id.delete_command).setEnabled(pumpConfiguration.canBeDelete());

            popupMenu.show();
        }
    }

    public void showEditCommandConfiguration(final ScheduleCommand command) {
        // With any other context nothing is shown and the command stays unchanged.
        if (mContext instanceof FragmentActivity) {
            MyRadialTimePickerDialogFragment rtpd = new MyRadialTimePickerDialogFragment()
                    .setOnTimeDurationSetListener(new MyRadialTimePickerDialogFragment.OnTimeDurationSetListener() {
                        @Override
                        public void onTimeDurationSet(MyRadialTimePickerDialogFragment dialog, int hour, int minute, int duration) {
                            // The command is changed in place before addOrUpdate, so the rebuilt
                            // chart shows the picked hour, minute and duration.
                            command.setData(hour, minute, duration);
                            pumpConfiguration.addOrUpdate(command);
                            refreshChart();
                        }
                    })
                    .setData(command);

            rtpd.show(((FragmentActivity) mContext).getSupportFragmentManager(), FRAG_TAG_TIME_PICKER);

        }
    }

    @Override
    public void onValueDeselected() {

    }

    public void refreshChart() {
        refreshChart(mChart, pumpConfiguration, this);
    }

    /**
     * Rebinds the listener to pumpData before swapping in the new data, so later menu actions act
     * on that configuration.
     */
    public void refreshChart(final ColumnChartView chart, PumpConfiguration pumpData, MyValueTouchListener valueListener) {
        int color = valueListener.getColor();
        ColumnChartData data = generatePumpChartData(pumpData.getSchedule(), true, color);
        valueListener.setPumpConfiguration(pumpData);
        chart.setColumnChartData(data);
        chart.startDataAnimation();
    }

    public PumpConfiguration getPumpConfiguration() {
        return pumpConfiguration;
    }

    public void setPumpConfiguration(PumpConfiguration pumpConfiguration) {
        this.pumpConfiguration = pumpConfiguration;
    }

    public int getColor() {
        return color;
    }

    /**
     * Builds one column per command in list order: column i has a bar whose height is the
     * command's duration, and x-axis value i is labelled with its start-time text. For example,
     * durations 10 and 25 give bars labelled "10 phut" and "25 phut" at x=0 and x=1. A null list
     * yields data with no columns and only the axes.
     */
    public ColumnChartData generatePumpChartData(List<ScheduleCommand> commands, boolean animation, int color) {
        // Each command gets exactly one subcolumn, so the inner loop runs once per column.
        int numSubcolumns = 1;
        int numColumns = 0;

        if (commands != null) {
            numColumns = commands.size();
        }

        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        Axis xBottomAxis = new Axis();
        // Labels are added by hand so that each x position matches its command's index.
        xBottomAxis.setAutoGenerated(false);
        for (int i = 0; i < numColumns; ++i) {
            ScheduleCommand command = commands.get(i);
            values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < numSubcolumns; ++j) {
                int duration = command.getDuration();
                // The value keeps a reference to its command, which onValueSelected reads back.
                SubcolumnValue subcolumnValue = new CommandSubcolumnValue(duration, color, command, animation);
                subcolumnValue.setLabel(duration + " phut");
                values.add(subcolumnValue);
            }
            Column column = new Column(values);
            column.setHasLabels(true);
            columns.add(column);
            xBottomAxis.getValues().add(new AxisValue(i).setLabel(command.getStartExcuseTimeText()));
        }
        ColumnChartData data = new ColumnChartData(columns);
        data.setAxisXBottom(xBottomAxis);
        data.setAxisYLeft(new Axis().setHasLines(true));
        return data;
    }

}
