/*
 * Callback reporting a successful delivery with a name and phone number.
 */
package tbs.com.tuoitieu.interfaces;

public interface DeliveredListener {
    void onDeliverSuccess(String name, String phone);

}
