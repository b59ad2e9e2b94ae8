/*
 * Callback for viewing a device or removing it, reporting whether removal succeeded.
 */
package tbs.com.tuoitieu.interfaces;

import tbs.com.tuoitieu.object.MyDevice;

public interface DeviceActionListener {
    void viewDevice(MyDevice myDevice);

    boolean remove(MyDevice myDevice);
}
