/*
 * Checks connectivity synchronously and passes the answer to a callback instead of returning it.
 */
package app.brarizo.Hellper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.brarizo.CallBack.InternetAvailableCallback;

public class InternetConnectionUtils {

    /**
     * Reports at once, on the calling thread, whether the active network is connected.
     */
    public static void isInternetAvailable(Context context, InternetAvailableCallback callback) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both end up as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only a network that is already connected counts; one still connecting reports false.
        callback.onInternetAvailable(info != null && info.isConnected());
    }
}
