/*
 * Callback taking an SMS body and phone number when delivery succeeds.
 */
package tbs.com.tuoitieu.interfaces;

public interface OnDeliverSuccessListener {
    void onDeliverSuccessListener(String smsBody, String phoneNumber);
}
