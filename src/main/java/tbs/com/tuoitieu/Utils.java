/*
 * Static helpers for pump pages, schedule commands and confirmation dialogs. Named pump
 * configurations are stored as Gson JSON in a private preference file keyed by an integer id.
 * saveConfiguration, loadConfigurationList and deleteAllConfiguration all work on that one file.
 */
package tbs.com.tuoitieu;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tbs.com.tuoitieu.interfaces.OnWarningListener;
import tbs.com.tuoitieu.object.PumpConfiguration;
import tbs.com.tuoitieu.object.PumpPage;
import tbs.com.tuoitieu.object.ScheduleCommand;

public class Utils {
    private static final int DEFAULT_PORT_COUNT = 4;
    public static final int DEFAULT_DURATION = 10;
    private static final String CONFIGURATION_PREFERENCES = "CONFIGURATIONS";

    /**
     * Builds four fresh pages numbered 1 to 4.
     */
    public static List<PumpPage> getDummyPumpData() {
        List<PumpPage> pumpPages = new ArrayList<>();
        for (int port = 1; port <= DEFAULT_PORT_COUNT; port++) {
            pumpPages.add(new PumpPage(port));
        }
        return pumpPages;
    }

    public static void sortScheduleByTime(List<ScheduleCommand> schedule) {
        // Ordering rests entirely on the sign minutesAfter returns; the list is sorted in place
        // and Collections.sort keeps equal entries in their existing order.
        Collections.sort(schedule, new Comparator<ScheduleCommand>() {
            @Override
            public int compare(ScheduleCommand command1, ScheduleCommand command2) {
                return command1.minutesAfter(command2);
            }
        });
    }

    public static List<ScheduleCommand> initScheduleCommands(Calendar calendar, int port) {
        List<ScheduleCommand> schedule = new ArrayList<>();
        // A single run at the calendar's time with the default 10-minute duration.
        schedule.add(new ScheduleCommand(port, calendar.getTime(), DEFAULT_DURATION));
        return schedule;
    }

    public static ScheduleCommand getNewScheduleCommand(int port) {
        return new ScheduleCommand(port, Calendar.getInstance().getTime(), DEFAULT_DURATION);
    }

    public static String formatFloat2String(float value) {
        // Whole values drop the fraction: 3.0f gives "3", while 2.5f gives "2.5".
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    public static void saveConfiguration(PumpConfiguration configuration, Context context) {
        SharedPreferences settings = context.getSharedPreferences(CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
        // The id from convertString2IntValue is the key, so saving a configuration whose id is
        // already stored replaces that entry.
        settings.edit().putString(String.valueOf(configuration.convertString2IntValue()),
                new Gson().toJson(configuration)).commit();
    }

    public static HashMap<Integer, PumpConfiguration> loadConfigurationList(Context context) {
        SharedPreferences settings = context.getSharedPreferences(CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE);
        HashMap<Integer, PumpConfiguration> configurations = new HashMap<>();
        Gson gson = new Gson();
        for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
            // Each key is parsed as a decimal integer and each value cast to a JSON string, the
            // forms saveConfiguration writes; any other entry in this file throws here.
            configurations.put(Integer.valueOf(entry.getKey()),
                    gson.fromJson((String) entry.getValue(), PumpConfiguration.class));
        }
        return configurations;
    }

    public static void deleteAllConfiguration(Context context) {
        context.getSharedPreferences(CONFIGURATION_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static MaterialDialog.Builder confirmAction(int titleRes, final OnWarningListener listener, Context context) {
        // Returns the builder without showing it, so the caller must call show(); only the agree
        // button runs the listener, and a null listener is skipped.
        return new MaterialDialog.Builder(context)
                .title(titleRes)
                .positiveText(R.string.agree)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (listener != null) {
                            listener.onYesAction();
                        }
                    }
                });
    }
}
