/*
 * Reports a whole-star rating together with a comment, as the rate dialog sends them.
 */
package app.brarizo.CallBack;

public interface InstallTwoValueCallback {
    void onStatusDone(int rate, String comment);
}
