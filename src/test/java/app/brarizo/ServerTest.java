/*
 * Shared base of the Robolectric tests: before each test the local server is started and reset
 * over HTTP, and the helpers send ConnectionManager requests, wait for their callbacks by idling
 * the main looper, and steer permission requests. Every wait in the subclasses goes through
 * waitUntil.
 */
package app.brarizo;

import android.app.Activity;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.brarizo.CallBack.CallbackConncation;
import retrofit2.Response;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the stand-in server runs on this machine and starts each test from its seed data. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    @Before
    public void resetServer() throws Exception {
        // LocalBroadcastManager's singleton outlives a test: drop the receivers of earlier tests' activities.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // With the static field null, the next getInstance builds a fresh manager.
        instance.set(null, null);
        StubServer.start();
        // Requiring a 200 keeps a test from running on data left by the previous one.
        assertEquals(200, stub("POST", "stub/reset"));
    }

    /** Calls one of the stand-in's test-only paths, e.g. "stub/transactions/mark_paid?transaction_id=1". */
    protected static int stub(String method, String path) throws Exception {
        // Loopback port 18080 is fixed here, so these calls reach the server only if StubServer
        // listens on it.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
        connection.setRequestMethod(method);
        return connection.getResponseCode();
    }

    /** PackageManager reports every permission that the app's manifest asks for as granted, unless it is taken out. */
    protected static void deny(String permission) {
        String[] requested = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).requestedPermissions;
        // Nulling the entry takes the permission out of the requested list; indexOf returns -1 for
        // a permission the manifest does not request, and the store then throws
        // ArrayIndexOutOfBoundsException.
        requested[Arrays.asList(requested).indexOf(permission)] = null;
    }

    /** Answers the screen's last permission request with every permission granted; returns what it asked for. */
    protected static String[] grantRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, the value of PackageManager.PERMISSION_GRANTED, so every
        // permission comes back granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        return request.requestedPermissions;
    }

    /** Sends one request through the app's ConnectionManager and returns the response its callback got. */
    protected static Response<?> callRaw(Consumer<CallbackConncation> request) {
        AtomicReference<Response<?>> response = new AtomicReference<>();
        // The callback only stores the Response; if it never comes, waitUntil fails after ten
        // seconds.
        request.accept(response::set);
        waitUntil(() -> response.get() != null);
        return response.get();
    }

    /** The same, returning the body of the response. */
    @SuppressWarnings("unchecked")
    protected static <T> T call(Consumer<CallbackConncation> request) {
        // Unchecked: T is whatever the caller assigns to, so a wrong response class fails with
        // ClassCastException at that assignment.
        return (T) callRaw(request).body();
    }

    /** Runs the main looper until the condition holds: replies arrive on the server's thread. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                android.widget.TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
                // The latest dialog's message is added to the failure, so an error dialog that
                // stopped the flow shows in the report.
                fail("condition not reached in time" + (message == null ? "" : "; dialog: " + message.getText()));
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs what was posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
