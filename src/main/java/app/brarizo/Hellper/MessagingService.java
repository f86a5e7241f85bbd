/*
 * Relays push data payloads into the app as a local broadcast, so only receivers registered inside
 * this process get them.
 */
package app.brarizo.Hellper;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the pushes and hands each to the open screen as the local broadcast
 * "app.brarizo_FCM-MESSAGE": its "title" and "body", and "type" and "ref_id", what it refers to.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent("app.brarizo_FCM-MESSAGE");
        for (String key : new String[]{"title", "body", "type", "ref_id"}) {
            // Only the data payload is read. A key missing from it is put as a null extra, which
            // receivers must handle.
            intent.putExtra(key, remoteMessage.getData().get(key));
        }
        // LocalBroadcastManager delivers nothing if no screen has registered for this action at
        // that moment.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
