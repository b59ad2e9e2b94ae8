/*
 * Hosts the pump management screen and backs it with SharedPreferences storage and SMS sending.
 * onCreate asks for SEND_SMS and, on a first launch only, adds the fragment with the device phone
 * number from the launching intent. Device pages are stored as Gson JSON lists in one preference
 * file, keyed by phone number. Password digests are stored as a JSON list in another file.
 * sendSMSContent turns a list of pages into one newline-joined message and sends it in parts. On
 * the delivery broadcast it marks those pages as sent and notifies the caller.
 */
package tbs.com.tuoitieu;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tbs.com.tuoitieu.fragment.PumpManagementFragment;
import tbs.com.tuoitieu.interfaces.OnDeliverSuccessListener;
import tbs.com.tuoitieu.interfaces.SavePreferenceManagement;
import tbs.com.tuoitieu.object.MyDevice;
import tbs.com.tuoitieu.object.PumpActionCommand;
import tbs.com.tuoitieu.object.PumpConfiguration;
import tbs.com.tuoitieu.object.PumpPage;

public class MainActivity extends AppCompatActivity implements SavePreferenceManagement,
        PumpManagementFragment.OnFragmentInteractionListener {
    public static final String DEVICE_PHONE_NUMBER = "DEVICE_PHONE_NUMBER";
    private static final String PUMP_PAGES_PREFERENCES = "PUMPPAGES";
    private static final String CREDENTIAL_PREFERENCES = "CREDENTIALS";
    private static final String CREDENTIAL_KEY = "HASH_LIST";
    private static final String SMS_DELIVERED = "tbs.com.tuoitieu.SMS_DELIVERED";
    private static final int SEND_SMS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            // The request runs asynchronously and onCreate continues at once, so the fragment is
            // added whether or not the grant arrives.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, SEND_SMS_REQUEST);
        }
        // Skipped on recreation because the fragment manager restores the earlier fragment; adding
        // again would stack a second one in the container.
        if (savedInstanceState == null) {
            PumpManagementFragment fragment = PumpManagementFragment.newInstance(null, null);
            // The extra is null when the intent carries no phone number, and that null is passed
            // on unchanged.
            fragment.getArguments().putString(DEVICE_PHONE_NUMBER, getIntent().getStringExtra(DEVICE_PHONE_NUMBER));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    private SharedPreferences getPumpPagesPreferences() {
        return getSharedPreferences(PUMP_PAGES_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public MyDevice getFirstMyDevice(boolean validData) {
        // Returns the device for whichever key the preference map yields first, or null when no
        // device is stored; the map imposes no ordering, so with several devices the choice is not
        // fixed.
        for (String phoneNumber : getPumpPagesPreferences().getAll().keySet()) {
            return getMyDevice(phoneNumber);
        }
        return null;
    }

    @Override
    public MyDevice getMyDevice(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        // Both the name and the phone number are the stored key.
        MyDevice myDevice = new MyDevice(phoneNumber, phoneNumber, null);
        // For a number with no stored entry getString returns null and Gson yields null, so the
        // device comes back with null pages rather than an empty list.
        List<PumpPage> pumpPages = new Gson().fromJson(getPumpPagesPreferences().getString(phoneNumber, null),
                new TypeToken<List<PumpPage>>() {
                }.getType());
        myDevice.setPumpPages(pumpPages);
        return myDevice;
    }

    @Override
    public boolean remove(MyDevice myDevice) {
        // commit writes synchronously and returns whether the write succeeded, which becomes the
        // result.
        return getPumpPagesPreferences().edit().remove(myDevice.getPhoneNumber()).commit();
    }

    @Override
    public void saveCredentials(List<String> hashList) {
        getSharedPreferences(CREDENTIAL_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(CREDENTIAL_KEY, new Gson().toJson(hashList)).commit();
    }

    @Override
    public List<String> loadCredentials() {
        List<String> hashList = new Gson().fromJson(getSharedPreferences(CREDENTIAL_PREFERENCES, Context.MODE_PRIVATE)
                .getString(CREDENTIAL_KEY, null), new TypeToken<List<String>>() {
        }.getType());
        // Gson yields null when nothing is stored, so callers always get a list, empty before any
        // password is set.
        return hashList != null ? hashList : new ArrayList<String>();
    }

    @Override
    public boolean updatePassword(String password) {
        if (!isPasswordValid(password)) {
            return false;
        }
        // Replaces the whole stored list with the single new digest, so any earlier password stops
        // authenticating.
        List<String> hashList = new ArrayList<>();
        hashList.add(hash(password));
        saveCredentials(hashList);
        return true;
    }

    @Override
    public boolean isPasswordValid(String password) {
        return !TextUtils.isEmpty(password);
    }

    @Override
    public boolean isPassAuthenticate(String password) {
        // Only digests are stored, so the candidate is hashed the same way and looked up; an empty
        // store accepts nothing.
        return loadCredentials().contains(hash(password));
    }

    private static String hash(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // BigInteger with signum 1 reads the 32-byte digest as non-negative but drops leading
            // zero bytes; %064x pads back to 64 hex digits, so a digest beginning 0x00 0x0f prints
            // as 000f... rather than f....
            return String.format("%064x", new BigInteger(1, digest.digest(password.getBytes(Charset.forName("UTF-8")))));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required algorithm on the Java platform, so this only rewraps an
            // unexpected failure as unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onPumpFragmentInteraction(Uri uri) {
    }

    @Override
    public void sendSMSContent(MyDevice myDevice, final List<PumpPage> pumpPageList, boolean isSynClock,
                               final OnDeliverSuccessListener onDeliverSuccessListener) {
        List<String> commands = new ArrayList<>();
        // The clock-sync line, stamped with the phone's current time, goes first so it precedes
        // every pump command in the message.
        if (isSynClock) {
            commands.add(getString(R.string.synclock_command, new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(new Date())));
        }
        for (PumpPage pumpPage : pumpPageList) {
            PumpActionCommand pumpActionCommand = pumpPage.getPumpActionCommand();
            // For each page the action command comes before the configuration line; a page adds
            // nothing when neither part qualifies.
            if (pumpActionCommand.isValidated()) {
                commands.add(pumpActionCommand.getCommandSmsText(this));
            }
            PumpConfiguration pumpConfiguration = pumpPage.getPumpConfiguration();
            // An unmodified configuration is left out entirely; a modified one with the schedule
            // closed sends the lock command, and an open one is sent only when it validates.
            if (pumpConfiguration != null && pumpConfiguration.isModified()) {
                if (!pumpConfiguration.isOpenSchedule()) {
                    commands.add(pumpConfiguration.getScheduleLockCommandText(this));
                } else if (pumpConfiguration.isValidated()) {
                    commands.add(pumpConfiguration.getScheduleSmsText(this));
                }
            }
        }
        final String smsBody = TextUtils.join("\n", commands);
        final String phoneNumber = myDevice.getPhoneNumber();
        // The receiver is registered before sending so the delivery broadcast cannot arrive
        // unheard; it unregisters itself on the first broadcast, so each send handles one
        // delivery.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unregisterReceiver(this);
                // Only the pages passed to this call are marked unmodified and backed up, and only
                // after delivery, so an undelivered message leaves them marked modified.
                for (PumpPage pumpPage : pumpPageList) {
                    pumpPage.setIsModified(false);
                    pumpPage.backupConfig();
                }
                onDeliverSuccessListener.onDeliverSuccessListener(smsBody, phoneNumber);
            }
        }, new IntentFilter(SMS_DELIVERED));
        PendingIntent deliveredIntent = PendingIntent.getBroadcast(this, 0, new Intent(SMS_DELIVERED), 0);
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(smsBody);
        // The delivery intent goes on the last part only: for three parts the list is [null, null,
        // intent], so the receiver fires once per message rather than once per part.
        ArrayList<PendingIntent> deliveredIntents = new ArrayList<>(Collections.nCopies(parts.size() - 1, null));
        deliveredIntents.add(deliveredIntent);
        smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, deliveredIntents);
    }
}
