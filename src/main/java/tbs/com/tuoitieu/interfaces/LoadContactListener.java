/*
 * Callback that receives a retrieved contact's name and phone number.
 */
package tbs.com.tuoitieu.interfaces;

public interface LoadContactListener {
    void onContactRetrieve(String name, String phone);

}
