/*
 * Contract for saving and loading a list of credential hashes, checking or updating a password,
 * and looking up or removing stored devices, one of them by phone number.
 */
package tbs.com.tuoitieu.interfaces;

import java.util.List;

import tbs.com.tuoitieu.object.MyDevice;

public interface SavePreferenceManagement {
    void saveCredentials(List<String> hashList);

    boolean updatePassword(String password);

    List<String> loadCredentials();

    boolean isPasswordValid(String password);

    boolean isPassAuthenticate(String password);

    MyDevice getFirstMyDevice(boolean validData);

    MyDevice getMyDevice(String phoneNumber);

    boolean remove(MyDevice myDevice);
}
