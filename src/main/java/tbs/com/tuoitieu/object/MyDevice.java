/*
 * Holds a device's name, phone number and code together with its list of pump pages.
 * saveConfiguration persists the pages as JSON in shared preferences under the phone number, and
 * initParams normalises them before use. Gson skips the transient page list when a MyDevice is
 * itself serialised, so the pages are stored only through saveConfiguration.
 */
package tbs.com.tuoitieu.object;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

import tbs.com.tuoitieu.Utils;

public class MyDevice {
    protected String name;
    protected String phoneNumber;
    protected String deviceCode;

    protected transient List<PumpPage> pumpPages;

    public MyDevice(String name, String phoneNumber, String deviceCode) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.deviceCode = deviceCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public List<PumpPage> getPumpPages() {
        return pumpPages;
    }

    public void setPumpPages(List<PumpPage> pumpPages) {
        this.pumpPages = pumpPages;
    }

    /**
     * Writes the current page list as one JSON string into the "PUMPPAGES" preferences file, keyed
     * by the phone number, so two devices with the same number overwrite each other; Gson writes a
     * null list as the text "null".
     */
    public void saveConfiguration(Context context) {
        SharedPreferences settings = context.getSharedPreferences("PUMPPAGES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        List<PumpPage> pumpPages = getPumpPages();

        Gson gson = new Gson();
        String contentSave = gson.toJson(pumpPages);
        editor.putString(getPhoneNumber(), contentSave);
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();
    }

    /**
     * Falls back to Utils.getDummyPumpData when the list is missing or empty, resets every page's
     * action command and configuration, then keeps only the first page for each port.
     */
    public void initParams() {
        if (pumpPages == null || pumpPages.size() <= 0) {
            pumpPages = Utils.getDummyPumpData();
        }
        for (int i = 0; i < pumpPages.size(); i++) {
            PumpPage pumpPage = pumpPages.get(i);
            pumpPage.initParams();
        }
        // Drop later pages that reuse the port of an earlier page
        for (int i = pumpPages.size() - 1; i > 0; i--) {
            // Walking from the end keeps the indexes below i stable after a removal; for example,
            // ports [1,2,1,2] lose index 3 (matches j=1) and then index 2 (matches j=0), leaving
            // [1,2].
            int portNumber = pumpPages.get(i).getPumpActionCommand().getPortNumber();
            for (int j = 0; j < i; j++) {
                if (portNumber == pumpPages.get(j).getPumpActionCommand().getPortNumber()) {
                    pumpPages.remove(i);
                    break;
                }
            }
        }
    }
}
