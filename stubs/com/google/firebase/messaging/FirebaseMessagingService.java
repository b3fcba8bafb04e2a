// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase Messaging is not on the
// class path): the service base class whose onMessageReceived the app overrides. Nothing delivers
// messages here; a caller (a test) hands a RemoteMessage to onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
