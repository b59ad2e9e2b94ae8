/*
 * Adds a duration field to the radial time picker, so one confirmation reports both the chosen
 * time and a whole-number duration. setData seeds the start time and mDuration. onCreateView
 * inflates the duration input into the inherited dialog view and shows mDuration. The listener
 * registered by setOnTimeDurationSetListener routes the base time-set event into finishPicker,
 * which reads the field and calls the duration listener. setData has to run before the view is
 * created for its duration to be displayed.
 */
package tbs.com.tuoitieu.picker;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import tbs.com.tuoitieu.R;
import tbs.com.tuoitieu.Utils;
import tbs.com.tuoitieu.object.ScheduleCommand;

public class MyRadialTimePickerDialogFragment extends RadialTimePickerDialogFragment {
    private OnTimeDurationSetListener mCallback;

    private EditText mDurationInput;
    private int mDuration;

    public MyRadialTimePickerDialogFragment setData(ScheduleCommand scheduleCommand) {
        if (scheduleCommand != null) {
            super.setStartTime(scheduleCommand.getStartExcuseHours(), scheduleCommand.getStartExcuseMinute());
            mDuration = scheduleCommand.getDuration();
        }
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated into the inherited root view, which this cast requires to be a ViewGroup, so
        // that duration_input can then be found from it.
        inflater.inflate(R.layout.my_radial_time_picker_dialog, (ViewGroup) view);
        mDurationInput = view.findViewById(R.id.duration_input);
        mDurationInput.setText(Utils.formatFloat2String(mDuration));
        mDurationInput.setSingleLine();
        mDurationInput.setMaxLines(1);
        mDurationInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});

        return view;
    }

    /**
     * Runs only when a duration listener is set. The typed text is parsed and rounded, e.g. "12.6"
     * gives 13, while empty or non-numeric text throws and falls back to Utils.DEFAULT_DURATION.
     */
    protected void finishPicker(int hourOfDay, int minute) {
        if (mCallback != null) {
            // get duration now
            try {
                mDuration = Math.round(Float.parseFloat(mDurationInput.getText().toString()));
            } catch (Exception e) {
                mDuration = Utils.DEFAULT_DURATION;
            }
            mCallback.onTimeDurationSet(this, hourOfDay, minute, mDuration);
        }
    }


    public MyRadialTimePickerDialogFragment setOnTimeDurationSetListener(OnTimeDurationSetListener callback) {
        mCallback = callback;
        setOnTimeSetListener(new OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                finishPicker(hourOfDay, minute);
            }
        });
        return this;
    }

    public interface OnTimeDurationSetListener {
        void onTimeDurationSet(MyRadialTimePickerDialogFragment dialog, int hourOfDay, int minute, int duration);
    }
}
