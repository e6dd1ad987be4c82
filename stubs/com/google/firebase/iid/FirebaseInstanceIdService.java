// Stand-in for Firebase Instance ID service (firebase-iid FirebaseInstanceIdService).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService: the service the app extends to hear of a new
 * token. Nothing calls onTokenRefresh here; the token never changes (see FirebaseInstanceId).
 */
public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
