/*
 * Receives whether the active network was connected at the moment it was checked.
 */
package app.brarizo.CallBack;

public interface InternetAvailableCallback {
    void onInternetAvailable(boolean isAvailable);
}
