// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: no push service can be reached here,
// so the token request fails as a device without one does, and success listeners never run.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Needs no initialized FirebaseApp here, unlike Firebase, whose getInstance throws when the
     * default app is not initialized.
     */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
