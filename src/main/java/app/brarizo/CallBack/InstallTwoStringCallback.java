/*
 * Reports two strings at once, such as a video link and its description.
 */
package app.brarizo.CallBack;

public interface InstallTwoStringCallback {
    void onStatusDone(String status, String desc);
}
