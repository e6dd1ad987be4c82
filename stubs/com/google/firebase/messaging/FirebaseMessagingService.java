// Stand-in for Firebase Cloud Messaging service (firebase-messaging FirebaseMessagingService).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService, with the callbacks the app overrides:
 * onNewToken(String) and onDeletedMessages(). Tests hand a RemoteMessage to onMessageReceived, as
 * the push service would.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /** Messages deleted on the server. */
    public void onDeletedMessages() {
    }
}
