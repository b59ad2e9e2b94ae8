/*
 * Lets the user set up the pumps of one saved device and send the result as SMS through the
 * hosting activity. onCreate picks the device from the arguments or falls back to the first saved
 * one, and onCreateView gives it to the pump picker. On submit, the fragment turns the checkbox
 * and each picker page into preview lines and shows a confirm dialog. Pages with a modified but
 * invalid schedule block sending and show an error dialog instead. On agree, sending is delegated
 * to the host's sendSMSContent, and the picker is refreshed once delivery succeeds.
 */
package tbs.com.tuoitieu.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import tbs.com.tuoitieu.R;
import tbs.com.tuoitieu.adapter.Recycler_View_Adapter;
import tbs.com.tuoitieu.interfaces.OnDeliverSuccessListener;
import tbs.com.tuoitieu.interfaces.SavePreferenceManagement;
import tbs.com.tuoitieu.object.MyDevice;
import tbs.com.tuoitieu.object.PumpActionCommand;
import tbs.com.tuoitieu.object.PumpConfiguration;
import tbs.com.tuoitieu.object.PumpPage;
import tbs.com.tuoitieu.picker.PumpPicker;

/**
 * The fragment is itself the submit button's click listener and the clock checkbox's change
 * listener.
 */
public class PumpManagementFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Recycler_View_Adapter adapter;
    private List<MyDevice> mData;
    private MyDevice mMyDevice;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    RecyclerView recyclerView;
    private boolean mDisableRecylerView = true;
    private CheckBox clockSynBtn;
    /**
     * Mirrors the clock checkbox through onCheckedChanged, and bindData writes it back to the
     * checkbox each time the view is inflated.
     */
    private boolean mIsSynchLock = false;
    private PumpPicker mPumpPicker;

    /**
     * Only the two param strings are stored; no DEVICE_PHONE_NUMBER entry is added, so onCreate
     * looks up a null phone number unless the caller adds that key to the arguments.
     */
    public static PumpManagementFragment newInstance(String param1, String param2) {
        PumpManagementFragment fragment = new PumpManagementFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host context must implement SavePreferenceManagement, otherwise this cast throws
        // ClassCastException.
        SavePreferenceManagement savePreferenceManagement = (SavePreferenceManagement) getContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mParam1 = bundle.getString(ARG_PARAM1);
            mParam2 = bundle.getString(ARG_PARAM2);
            String devicePhoneNumber = bundle.getString("DEVICE_PHONE_NUMBER", null);
            mMyDevice = savePreferenceManagement.getMyDevice(devicePhoneNumber);
        }
        // Covers missing arguments and unknown phone numbers; the result can still be null, which
        // later code checks.
        if (mMyDevice == null) {
            mMyDevice = savePreferenceManagement.getFirstMyDevice(true);
        }
        if (mMyDevice != null) {
            // Runs before onCreateView hands the device to the picker.
            mMyDevice.initParams();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pump_management, container, false);

        clockSynBtn = view.findViewById(R.id.clockSynBtn);
        // The listener is set before bindData calls setChecked, so restoring the checkbox also
        // calls onCheckedChanged, which stores the same value again.
        clockSynBtn.setOnCheckedChangeListener(this);

        View submitBtn = view.findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);

        mPumpPicker = view.findViewById(R.id.pump_picker);
        if (mMyDevice != null) {
            mPumpPicker.setDevice(mMyDevice);
        }
        bindData();

        return view;
    }

    private void bindData() {
        clockSynBtn.setChecked(mIsSynchLock);
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onPumpFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time rather than when the
        // user submits.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is cleared, a confirm dialog still open after detach shows the try_again toast
        // instead of calling the old host.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submitBtn:
                displayConfirmCommands();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the preview as a header line (the port text) per page, followed by that page's lines.
     * For example, with the clock box checked, page 1 holding a validated action and page 2 a
     * modified, enabled but invalid schedule, the error list is the page 2 header and schedule
     * text, so only the error dialog appears and nothing is sent.
     */
    private void displayConfirmCommands() {
        List<String> commands = new ArrayList<>();

        if (clockSynBtn.isChecked()) {
            commands.add(getString(R.string.synclock));
        }

        List<String> errorCommands = new ArrayList<>();

        final List<PumpPage> pumpPages = mPumpPicker.getDataList();
        for (PumpPage pumpPage : pumpPages) {
            PumpActionCommand pumpActionCommand = pumpPage.getPumpActionCommand();
            List<String> pageCommands = new ArrayList<>();
            List<String> pageErrorCommands = new ArrayList<>();
            // An action that fails validation is left out silently and does not count as an error.
            if (pumpActionCommand.isValidated()) {
                pageCommands.add(pumpActionCommand.getCommandText(getContext()));
            }

            PumpConfiguration pumpConfiguration = pumpPage.getPumpConfiguration();
            // Unmodified configurations add nothing, and a disabled schedule yields the disable
            // line whatever its validation state.
            if (pumpConfiguration != null && pumpConfiguration.isModified()) {
                if (!pumpConfiguration.isOpenSchedule()) {
                    pageCommands.add(getString(R.string.schedule_disable));
                } else if (pumpConfiguration.isValidated()) {
                    pageCommands.add(pumpConfiguration.getScheduleText(getContext()));
                } else {
                    pageErrorCommands.add(pumpConfiguration.getScheduleText(getContext()));
                }
            }
            // A page gets its header only when it has at least one line, so untouched pages do not
            // appear.
            if (pageCommands.size() > 0) {
                commands.add(getString(R.string.device_name_render, pumpPage.getPortNumberText(getContext())));
                commands.addAll(pageCommands);
            }
            if (pageErrorCommands.size() > 0) {
                errorCommands.add(getString(R.string.device_name_render, pumpPage.getPortNumberText(getContext())));
                errorCommands.addAll(pageErrorCommands);
            }
        }

        // Any error blocks the whole send, including the clock sync.
        if (errorCommands.size() > 0) {
            String content = TextUtils.join("\n", errorCommands);
            new MaterialDialog.Builder(getContext())
                    .title(R.string.error_schedule)
                    .content(content)
                    .show();
            return;
        }

        // The list can hold only the sync-clock line when no page has changes.
        if (commands.size() > 0) {
            String content = TextUtils.join("\n", commands);
            new MaterialDialog.Builder(getContext())
                    .title(R.string.confirm_send_sms)
                    .content(content)
                    .positiveText(R.string.agree)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The dialog text is only a preview; the host builds the SMS from
                            // pumpPages and the checkbox state, which is read when the button is
                            // pressed.
                            if (mMyDevice != null) {
                                if (mListener != null) {
                                    OnDeliverSuccessListener listener = new OnDeliverSuccessListener() {
                                        @Override
                                        public void onDeliverSuccessListener(String smsBody, String phoneNumber) {
                                            // Refreshes the picker only after the host reports
                                            // delivery, not when the SMS is sent.
                                            mPumpPicker.notifyDataSetChanged();
                                        }
                                    };
                                    mListener.sendSMSContent(mMyDevice, pumpPages, clockSynBtn.isChecked(), listener);
                                } else {
                                    Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getContext(), R.string.device_not_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .show();
        } else {
            Toast.makeText(getContext(), R.string.no_action, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Keeps the field in step with the checkbox so bindData can restore it.
        mIsSynchLock = isChecked;
    }

    public interface OnFragmentInteractionListener {
        void onPumpFragmentInteraction(Uri uri);

        /**
         * Receives the page objects, not the preview strings, plus the clock flag and a callback
         * to run on delivery.
         */
        void sendSMSContent(MyDevice myDevice, List<PumpPage> pumpPageList, boolean isSynClock, OnDeliverSuccessListener onDeliverSuccessListener);
    }

    /**
     * Returns a new, empty mutable list on each call.
     */
    public List<MyDevice> fill_with_data() {
        List<MyDevice> data = new ArrayList<>();
        return data;
    }
}
