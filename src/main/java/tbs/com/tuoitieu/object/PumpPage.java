/*
 * Groups one port's one-off action command and timed schedule under a page name, keeping the port
 * number in sync across all three. The constructor builds both for the current time. setPortNumber
 * pushes the port down to the two children, while getPortNumber pulls it back from the action
 * command when its own value is out of range. reset and backupConfig forward to the children.
 */
package tbs.com.tuoitieu.object;

import android.content.Context;

import java.util.Calendar;
import java.util.List;

import tbs.com.tuoitieu.R;
import tbs.com.tuoitieu.Utils;
import tbs.com.tuoitieu.picker.PumpPicker;

public class PumpPage {
    private int portNumber;
    private String name;
    private PumpActionCommand pumpActionCommand;
    private PumpConfiguration pumpConfiguration;


    public PumpPage(int availablePort) {
        Calendar calendar = Calendar.getInstance();
        this.portNumber = availablePort;
        this.name = "C\u00f4\u0309ng " + availablePort;
        this.pumpActionCommand = new PumpActionCommand(portNumber, calendar.getTime());
        List<ScheduleCommand> schedule = Utils.initScheduleCommands(calendar, availablePort);
        this.pumpConfiguration = new PumpConfiguration(availablePort, schedule);
    }


    public String getName() {
        return name;
    }

    public PumpConfiguration getPumpConfiguration() {
        return pumpConfiguration;
    }

    public PumpActionCommand getPumpActionCommand() {
        return pumpActionCommand;
    }

    public void setPumpConfiguration(PumpConfiguration pumpConfiguration) {
        this.pumpConfiguration = pumpConfiguration;
        // Adopting a configuration marks it modified and overwrites its port with this page's
        // port.
        initPumpConfigurationParams(true);
    }

    /**
     * Clearing the modified flag also drops any pending one-off action by returning its wait and
     * duration to -1.
     */
    public void setIsModified(boolean modified) {
        if (pumpConfiguration != null) {
            this.pumpConfiguration.setModified(modified);
        }
        if (!modified && pumpActionCommand != null) {
            pumpActionCommand.setNextMinute(-1);
            pumpActionCommand.setDuration(-1);
        }
    }

    public void reset() {
        if (pumpConfiguration != null) {
            pumpConfiguration.reset();
        }
        if (pumpActionCommand != null) {
            pumpActionCommand.reset();
        }
    }

    public void backupConfig() {
        if (pumpConfiguration != null) {
            pumpConfiguration.backupSchedule();
        }
    }

    /**
     * Resets the action command, which also clamps its port, then marks the configuration
     * unmodified with this page's port.
     */
    public void initParams() {
        if (pumpActionCommand != null) {
            pumpActionCommand.reset();
        }
        initPumpConfigurationParams(false);
    }

    private void initPumpConfigurationParams(boolean modified) {
        if (pumpConfiguration != null) {
            this.pumpConfiguration.setPortNumber(portNumber);
            this.pumpConfiguration.setModified(modified);
        }
    }

    public int getPortNumber() {
        // An out-of-range page port is replaced by the action command's port and spread to both
        // children, for example 0 with an action port of 3 makes all three 3.
        if ((portNumber <= 0 || portNumber > PumpPicker.PORT_NUMBER_MAX) && pumpActionCommand != null) {
            setPortNumber(pumpActionCommand.getPortNumber());
        }
        return portNumber;
    }

    public String getPortNumberText(Context context) {
        int port = getPortNumber();
        // Still shows invalid_port when neither the page nor the action command holds a port in
        // range.
        return (port > 0 && port <= PumpPicker.PORT_NUMBER_MAX) ?
                context.getString(R.string.port_name, port) :
                context.getString(R.string.invalid_port);
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
        if (pumpConfiguration != null) {
            this.pumpConfiguration.setPortNumber(this.portNumber);
        }
        if (pumpActionCommand != null) {
            this.pumpActionCommand.setPortNumber(this.portNumber);
        }
    }
}
