// Stand-in for Firebase Cloud Messaging's RemoteMessage: a received push and its data map. It is
// built from that map, so a test or the start command can hand the app a message as FCM would.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Built from a map here, while FCM's public constructor takes a Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
