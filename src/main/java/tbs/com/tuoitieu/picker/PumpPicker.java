/*
 * Shows a device's pump pages as a vertical list whose selection is driven by the inherited number
 * picker: the picker value is an index into dataList, resetParam keeps its range matched to the
 * list size, and moving it scrolls the list to that row. Each row holds a two-page pager built by
 * PumpPagerAdapter: a manual action page (port, on/off, duration, next start) and a schedule chart
 * page whose popup menu edits, saves and swaps configurations. The plus button adds pages with a
 * free port, a right swipe removes a row, and the save button writes the list back to the device.
 * initViews creates dataList and the adapter, so it must have run before setDevice or setDataList.
 */
package tbs.com.tuoitieu.picker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.codetroopers.betterpickers.numberpicker.NumberPickerBuilder;
import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.github.brnunes.swipeablerecyclerview.SwipeableRecyclerViewTouchListener;
import com.google.firebase.crash.FirebaseCrash;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.jetbrains.annotations.NotNull;

import tbs.com.tuoitieu.R;
import tbs.com.tuoitieu.Utils;
import tbs.com.tuoitieu.interfaces.OnWarningListener;
import tbs.com.tuoitieu.listener.MyValueTouchListener;
import tbs.com.tuoitieu.object.MyDevice;
import tbs.com.tuoitieu.object.PumpActionCommand;
import tbs.com.tuoitieu.object.PumpConfiguration;
import tbs.com.tuoitieu.object.PumpPage;
import tbs.com.tuoitieu.object.ScheduleCommand;

public class PumpPicker extends ScrollableNumberPicker implements View.OnClickListener {
    /**
     * Limit checked by the save-as-new menu entry, which stays enabled while at most this many
     * configurations are stored: with 3 saved it is still enabled, with 4 it is not.
     */
    private static final int SAVE_CONFIGURATION_MAX = 3;
    /**
     * Upper bound on the number of pump pages the plus button will create; at the bound it shows
     * the port_number_limit message instead.
     */
    public static final int PORT_NUMBER_MAX = 16;
    private ImageButton mDeviceAction;
    /**
     * Backing list shared by the picker range, the recycler adapter and the save action; its
     * contents are replaced in place, and it is not reassigned after initViews.
     */
    private List<PumpPage> dataList;
    private RecyclerView mRecyclerView;
    private PumpRecyclerAdapter mAdapter;
    /**
     * Null until setDevice is called; while null, the save button only shows its toast.
     */
    private MyDevice device;

    public PumpPicker(Context context) {
        super(context);
    }

    public PumpPicker(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PumpPicker(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void initViews() {
        // Set before super.initViews() so the value is already in place when the inherited setup
        // runs.
        mEnableScaleButton = false;
        super.initViews();
        mDeviceAction = findViewById(R.id.device_save);
        mDeviceAction.setOnClickListener(this);
        // Routes the plus button's clicks to this class; onClick handles them under
        // R.id.button_increase.
        mPlusButton.setOnClickListener(this);
        dataList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.pump_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new PumpRecyclerAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // A right swipe deletes a row; a left swipe is never allowed.
        SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(mRecyclerView, new SwipeableRecyclerViewTouchListener.SwipeListener() {
                    @Override
                    public boolean canSwipeLeft(int position) {
                        return false;
                    }

                    @Override
                    public boolean canSwipeRight(int position) {
                        // Only a row whose pager is on its first (action) page can be swiped, so a
                        // row showing its schedule chart page cannot be dismissed this way.
                        PumpViewHolder holder = (PumpViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                        return holder.viewPager.getCurrentItem() <= 0;
                    }

                    @Override
                    public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                    }

                    @Override
                    public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        // Each removal shifts later rows down, so positions must be handled from
                        // highest to lowest, the order this array is named for.
                        for (int position : reverseSortedPositions) {
                            mAdapter.removeByPosition(position);
                        }
                        // Full refresh after the per-item removals, so the remaining rows rebind
                        // to their new positions.
                        notifyDataSetChanged();
                    }
                });
        mRecyclerView.addOnItemTouchListener(swipeTouchListener);
    }

    /**
     * device must not be null; its pump pages are copied into dataList.
     */
    public void setDevice(MyDevice device) {
        this.device = device;
        setDataList(device.getPumpPages());
    }

    /**
     * Copies the entries into the picker's own list, so later adds and removals here leave the
     * caller's list object unchanged, while the PumpPage objects themselves are shared.
     */
    public void setDataList(List<PumpPage> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        resetParam();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Maps picker values one-to-one to list indices: with 3 pages the range is 0..2 in steps of 1,
     * and with an empty list the maximum becomes -1.
     */
    private void resetParam() {
        setMaxValue(dataList.size() - 1);
        setMinValue(0);
        setStepSize(1);
    }

    /**
     * After the inherited update, the value is used only when it indexes an existing page; then
     * the list scrolls to that row and the page name is shown as a toast.
     */
    @Override
    protected void setValue() {
        super.setValue();
        int value = getValue();
        if (dataList != null && dataList.size() > value) {
            PumpPage pumpPage = dataList.get(value);
            mRecyclerView.getLayoutManager().smoothScrollToPosition(mRecyclerView, null, value);
            Toast.makeText(getContext(), pumpPage.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_save:
                Toast.makeText(getContext(), "save", Toast.LENGTH_SHORT).show();

                // Hands the current list to the device before it saves, so pages added, removed or
                // edited here are what gets written.
                if (device != null) {
                    device.setPumpPages(dataList);
                    device.saveConfiguration(getContext());
                }

                break;
            case R.id.button_increase:
                // The new page's port is the lowest free one in 1..8; e.g. pages on ports 1, 2 and
                // 4 give port 3. Once 1..8 are all taken, it falls back to size + 1, so 8 pages
                // give port 9.
                if (dataList.size() < PORT_NUMBER_MAX) {
                    List<Integer> portAvailableList = getAvailablePorts();
                    int port;
                    if (portAvailableList.size() > 0) {
                        port = portAvailableList.get(0);
                    } else {
                        port = dataList.size() + 1;
                    }
                    dataList.add(new PumpPage(port));
                    resetParam();
                    // Selects the new page's index, the last in the list, only after resetParam
                    // has widened the range to include it.
                    setValue(dataList.size() - 1);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.port_number_limit, PORT_NUMBER_MAX), Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Checks only ports 1..8 and returns, in ascending order, those not used by any page; the
     * inner loop stops at the first page using port i.
     */
    private List<Integer> getAvailablePorts() {
        List<Integer> portAvailableList = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            boolean duplicate = false;
            for (int j = 0; j < dataList.size(); j++) {
                PumpPage pumpPage = dataList.get(j);
                duplicate = (i == pumpPage.getPortNumber());
                if (duplicate) {
                    break;
                }
            }
            if (!duplicate) {
                portAvailableList.add(i);
            }
        }
        return portAvailableList;
    }

    public List<PumpPage> getDataList() {
        return dataList;
    }

    /**
     * Funnels adapter refreshes through a catch that prints the exception and reports it to
     * Firebase Crash instead of letting it propagate.
     */
    public void notifyDataSetChanged() {
        try {
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
    }

    /**
     * Reads the outer dataList directly, so the item count and bindings follow the picker's list.
     */
    private class PumpRecyclerAdapter extends RecyclerView.Adapter<PumpViewHolder> {


        public PumpRecyclerAdapter() {
        }

        /**
         * Removes the entry from the shared list and notifies only that row's removal.
         */
        public void removeByPosition(int position) {
            dataList.remove(position);
            notifyItemRemoved(position);

        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public PumpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pump_row_layout, parent, false);
            PumpViewHolder holder = new PumpViewHolder(itemView);

            return holder;
        }

        /**
         * Each bind builds a fresh two-page adapter for the page at this position, so a recycled
         * row does not keep the previous page's adapter.
         */
        @Override
        public void onBindViewHolder(PumpViewHolder holder, int position) {
            PumpPage pumpPage = dataList.get(position);
            PumpPagerAdapter adapter = new PumpPagerAdapter(pumpPage);
            holder.viewPager.setAdapter(adapter);
        }
    }

    private class PumpViewHolder extends RecyclerView.ViewHolder {
        private final ViewPager viewPager;

        public PumpViewHolder(View itemView) {
            super(itemView);

            viewPager = itemView.findViewById(R.id.pump_pager);

        }
    }

    /**
     * Two fixed pages per pump row: index 0 is the manual action page and index 1 the schedule
     * chart; each page view is tagged with its PumpPage.
     */
    private class PumpPagerAdapter extends PagerAdapter {

        private PumpPage pumpPage;
        private final LayoutInflater mLayoutInflater;
        private Context mContext;


        public PumpPagerAdapter(PumpPage pumpPage) {
            this.pumpPage = pumpPage;
            // Uses the picker's context for inflation and dialogs; the long-press number dialogs
            // further down also need it to be a FragmentActivity.
            mLayoutInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mContext = getContext();
        }

        public void setPumpPage(PumpPage pumpPage) {
            this.pumpPage = pumpPage;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "pager " + position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Mirrors instantiateItem, which adds the view to the container and returns it.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return o == view;
        }


        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // A position other than 0 or 1 leaves itemView null, so nothing is added and null is
            // returned.
            View itemView = null;
            int layoutId;
            switch (position) {
                case 0:
                    layoutId = R.layout.pump_action_layout;
                    itemView = mLayoutInflater.inflate(layoutId, container, false);
                    itemView.setTag(pumpPage);
                    final TextView pumpName = itemView.findViewById(R.id.pump_name);
                    pumpName.setText(pumpPage.getPortNumberText(mContext));
                    pumpName.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recomputed on each tap, so the dialog lists only ports not taken by
                            // any page; this same captured list is what which indexes into on
                            // selection.
                            final List<Integer> ports = getAvailablePorts();
                            if (ports.size() > 0) {
                                new MaterialDialog.Builder(mContext)
                                        .cancelable(true)
                                        .title(R.string.set_port)
                                        .items(ports)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                // which is the index in the shown list, e.g. ports
                                                // [3, 5, 6] with which = 1 sets port 5; the label is
                                                // then redrawn from the page.
                                                pumpPage.setPortNumber(ports.get(which));
                                                pumpName.setText(pumpPage.getPortNumberText(mContext));
                                            }
                                        })
                                        .show();
                            } else {
                                Toast.makeText(mContext, R.string.no_port_available, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    TextView durationText = itemView.findViewById(R.id.duration_text);
                    TextView turnTimeText = itemView.findViewById(R.id.turn_time);
                    StickySwitch aSwitch = itemView.findViewById(R.id.switch_on_off);
                    // Wires the switch and the duration and next-start labels to the page's own
                    // PumpActionCommand, so edits land directly in that object.
                    initActionCommands(pumpPage.getPumpActionCommand(), aSwitch, durationText, turnTimeText);
                    break;
                case 1:
                    layoutId = R.layout.pump_schedule_layout;
                    itemView = mLayoutInflater.inflate(layoutId, container, false);
                    itemView.setTag(pumpPage);
                    ColumnChartView chart = itemView.findViewById(R.id.chart);

                    chart.setVisibility(View.VISIBLE);
                    ImageButton popupMenuButton = itemView.findViewById(R.id.popup_menu);

                    popupMenuButton.setVisibility(View.VISIBLE);
                    // position is 1 in this branch, so the chart colour below is
                    // ChartUtils.COLORS[1] for every row.
                    initScheduleChart(pumpPage, chart, popupMenuButton, position);
                    break;
            }

            if (itemView != null) {
                container.addView(itemView);
            }

            return itemView;
        }

        /**
         * Registers this chart with the page's configuration, then builds column data from its
         * schedule through MyValueTouchListener. That listener also supplies the configuration
         * used by the save entries and redraws the chart when another configuration is chosen.
         */
        private void initScheduleChart(final PumpPage pumpPage, final ColumnChartView chart, ImageButton popupMenuButton, int position) {
            final PumpConfiguration pumpConfiguration = pumpPage.getPumpConfiguration();
            pumpConfiguration.setReferenceView(chart);
            int chartColor = ChartUtils.COLORS[position % ChartUtils.COLORS.length];
            final MyValueTouchListener valueListener = new MyValueTouchListener(chart, pumpConfiguration, chartColor);
            chart.setOnValueTouchListener(valueListener);
            List<ScheduleCommand> scheduleCommands = pumpConfiguration.getSchedule();
            //  make data
            ColumnChartData data = valueListener.generatePumpChartData(scheduleCommands, false, chartColor);

            // set data to chart
            chart.setColumnChartData(data);
            // init chart
            chart.setValueTouchEnabled(pumpConfiguration.isOpenSchedule());
            // Zoom and scroll are horizontal only, letting the chart move sideways inside its
            // container; value touches were enabled above only while the schedule is open.
            chart.setZoomEnabled(true);
            chart.setZoomType(ZoomType.HORIZONTAL);
            chart.setScrollEnabled(true);
            chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);



            // Everything is rebuilt on each tap: saved configurations are reloaded, the menu is
            // inflated fresh, and enable states follow the current open-schedule flag.
            popupMenuButton.setOnClickListener(new OnClickListener() {
                public PopupMenu popupMenu;

                @Override
                public void onClick(View view) {
                    // Map from configuration id to saved configuration; its keys become menu item
                    // ids, so the selection handler looks entries up by item id in this same map.
                    final HashMap<Integer, PumpConfiguration> pumpConfigurations = Utils.loadConfigurationList(getContext());
                    popupMenu = new PopupMenu(mContext, view);
                    popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(PopupMenu menu) {
                        }
                    });
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.schedule_enable:
                                    // Only flips the flag; the menu text and enable states reflect
                                    // it the next time the menu is built.
                                    pumpConfiguration.toggleOpenSchedule();
                                    break;
                                case R.id.add_schedule:

                                    // Opens the command editor with a new schedule command for
                                    // this configuration's port.
                                    valueListener.showEditCommandConfiguration(Utils.getNewScheduleCommand(pumpConfiguration.getPortNumber()));
                                    break;
                                case R.id.save_schedule:
                                    Utils.saveConfiguration(valueListener.getPumpConfiguration(), getContext());
                                    break;
                                case R.id.save_schedule_as_new:
                                    Utils.confirmAction(R.string.reset_current, null, mContext)
                                            .content(R.string.new_name)
                                            .input(R.string.name_hint, 0, false, new MaterialDialog.InputCallback() {
                                                @Override
                                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                                    // Empty names are ignored; otherwise the listener's
                                                    // configuration is renamed and saved.
                                                    if (input.toString().length() > 0) {
                                                        valueListener.getPumpConfiguration().setName(input.toString());
                                                        Utils.saveConfiguration(valueListener.getPumpConfiguration(), getContext());
                                                    }
                                                }
                                            }).show();
                                    break;
                                case R.id.delete_all:
                                    // Deletes all stored configurations only after the user
                                    // confirms.
                                    Utils.confirmAction(R.string.delete_all_confirm, new OnWarningListener() {
                                        @Override
                                        public void onYesAction() {
                                            Utils.deleteAllConfiguration(getContext());
                                        }
                                    }, mContext).show();

                                    break;
                                default:
                                    // Saved-configuration entries carry their map key as item id;
                                    // choosing one replaces the page's configuration and redraws
                                    // the chart. Any other item is reported as unhandled by
                                    // returning false.
                                    switch (item.getGroupId()) {
                                        case R.id.configuration_group:
                                            PumpConfiguration aPumpConfiguration = pumpConfigurations.get(item.getItemId());
                                            pumpPage.setPumpConfiguration(aPumpConfiguration);
                                            valueListener.refreshChart(chart, pumpPage.getPumpConfiguration(), valueListener);
                                            return true;
                                        default:
                                            return false;
                                    }
                            }

                            return true;
                        }
                    });


                    boolean isOpen = pumpConfiguration.isOpenSchedule();
                    popupMenu.inflate(R.menu.popup_menu);
                    Menu menu = popupMenu.getMenu();
                    // Dynamic entries get orders counting up from 100 in map iteration order and
                    // ids equal to their map keys, and are enabled only while the schedule is
                    // open.
                    int i = 100;
                    for (int cId : pumpConfigurations.keySet()) {
                        PumpConfiguration configuration = pumpConfigurations.get(cId);
                        MenuItem item = menu.add(R.id.configuration_group, cId, i++, configuration.getName());
                        item.setEnabled(isOpen);
                    }

                    menu.findItem(R.id.save_schedule).setEnabled(isOpen);
                    // Save-as-new needs an open schedule and at most SAVE_CONFIGURATION_MAX
                    // stored, e.g. 3 stored enables it and 4 disables it; add needs an open
                    // schedule and canBeMore().
                    menu.findItem(R.id.save_schedule_as_new).setEnabled(isOpen && (pumpConfigurations.size() <= SAVE_CONFIGURATION_MAX));
                    menu.findItem(R.id.delete_all).setEnabled(isOpen);
                    menu.findItem(R.id.add_schedule).setEnabled(isOpen && pumpConfiguration.canBeMore());
                    // The toggle entry offers the opposite of the current state: disable while
                    // open, enable while closed.
                    String enable_disable = pumpConfiguration.isOpenSchedule() ? mContext.getString(R.string.schedule_disable): mContext.getString(R.string.schedule_enable);
                    menu.findItem(R.id.schedule_enable).setTitle(enable_disable);
                    popupMenu.show();
                }
            });
        }

        /**
         * Binds the manual controls to a PumpActionCommand: the switch sets on or off, a tap steps
         * duration or next minute through the command's increase methods, and a long press opens a
         * number dialog for typing the value. Each change redraws the matching label.
         */
        private void initActionCommands(final PumpActionCommand pumpActionCommand, StickySwitch aSwitch, final TextView durationText, final TextView turnTimeText) {

            aSwitch.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
                @Override
                public void onSelectedChange(@NotNull StickySwitch.Direction direction, @NotNull String s) {
                    // LEFT means on and RIGHT off; the same mapping sets the initial direction
                    // below.
                    pumpActionCommand.setTurnOn(direction == StickySwitch.Direction.LEFT);
                }
            });

            aSwitch.setDirection(pumpActionCommand.isTurnOn() ? StickySwitch.Direction.LEFT : StickySwitch.Direction.RIGHT);

            pumpActionCommand.setDurationText(mContext, durationText);
            pumpActionCommand.setNextMinuteText(mContext, turnTimeText);
            final OnClickListener turnOnOffTimeSetting = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.duration_text:
                            pumpActionCommand.increaseDuration();
                            pumpActionCommand.setDurationText(mContext, durationText);
                            break;
                        case R.id.turn_time:
                            pumpActionCommand.increaseNextMinute();
                            pumpActionCommand.setNextMinuteText(mContext, turnTimeText);
                            break;
                    }
                }
            };

            durationText.setOnClickListener(turnOnOffTimeSetting);
            turnTimeText.setOnClickListener(turnOnOffTimeSetting);
            OnLongClickListener turnOnOffTimeSettingLongPress = new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    switch (v.getId()) {
                        case R.id.duration_text:
                            // The dialog needs a support fragment manager, so without a
                            // FragmentActivity context the long press does nothing.
                            if (mContext instanceof FragmentActivity) {
                                NumberPickerBuilder npb = new NumberPickerBuilder()
                                        .setFragmentManager(((FragmentActivity) mContext).getSupportFragmentManager())
                                        .addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandlerV2() {
                                            @Override
                                            public void onDialogNumberSet(int reference, BigInteger number, double decimal,
                                                                          boolean isNegative, BigDecimal fullNumber) {
                                                // intValue drops any fraction, e.g. 12.9 becomes 12.
                                                pumpActionCommand.setDuration(fullNumber.intValue());
                                                pumpActionCommand.setDurationText(mContext, durationText);
                                            }
                                        })
                                        .setStyleResId(R.style.BetterPickersDialogFragment);
                                npb.setCurrentNumber(pumpActionCommand.getDuration());
                                npb.show();
                            }
                            break;
                        case R.id.turn_time:
                            if (mContext instanceof FragmentActivity) {
                                NumberPickerBuilder npb = new NumberPickerBuilder()
                                        .setFragmentManager(((FragmentActivity) mContext).getSupportFragmentManager())
                                        .addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandlerV2() {
                                            @Override
                                            public void onDialogNumberSet(int reference, BigInteger number, double decimal,
                                                                          boolean isNegative, BigDecimal fullNumber) {
                                                // Clears the specific-time flag before storing the
                                                // typed minute count, which also drops its fraction.
                                                pumpActionCommand.setSpecificTime(false);
                                                pumpActionCommand.setNextMinute(fullNumber.intValue());
                                                pumpActionCommand.setNextMinuteText(mContext, turnTimeText);
                                            }
                                        })
                                        .setStyleResId(R.style.BetterPickersDialogFragment);
                                npb.setCurrentNumber(pumpActionCommand.getNextMinute());
                                npb.show();
                            }
                            break;

                    }
                    // Returning false leaves the long press unconsumed as far as the framework is
                    // concerned.
                    return false;
                }
            };

            turnTimeText.setOnLongClickListener(turnOnOffTimeSettingLongPress);
            durationText.setOnLongClickListener(turnOnOffTimeSettingLongPress);

        }
    }
}
