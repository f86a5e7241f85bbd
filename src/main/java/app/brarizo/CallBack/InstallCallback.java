/*
 * Reports one string from a dialog: a status such as "yes", or typed text.
 */
package app.brarizo.CallBack;

public interface InstallCallback {
    void onStatusDone(String status);
}
