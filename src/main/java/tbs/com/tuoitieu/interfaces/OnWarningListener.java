/*
 * Callback with one method, run when a warning's confirming action is chosen.
 */
package tbs.com.tuoitieu.interfaces;

public interface OnWarningListener {
    void onYesAction();
}
