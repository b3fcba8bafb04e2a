/*
 * Turns each incoming Firebase message's data map into a Push and hands it to PushHandler. The
 * "data" entry is parsed into Push.Data with the Gson from AppRetrofit; a parse failure leaves it
 * null. "created_at" becomes a double, and "type", "title" and "message" pass through as they are.
 * The push is tagged with the source "fcm".
 */
package by.dramebex.fcm;

import android.util.Log;

import by.dramebex.models.Push;
import by.dramebex.network.AppRetrofit;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kotlin.text.StringsKt;

public final class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d("rom", "onMessageReceived:\n" + data);
        Push.Data dataData = null;
        try {
            // Any exception from parsing is swallowed, so a bad payload still produces a Push,
            // just with null data.
            dataData = AppRetrofit.Companion.getGson().fromJson(data.get("data"), Push.Data.class);
        } catch (Exception ex) {
            // an unparsable payload leaves the push without data
        }
        String createdAtText = data.get("created_at");
        // A missing or non-numeric value falls back to 0.0: "12.5" gives 12.5, while "abc" or an
        // absent key gives 0.0.
        Double createdAtValue = createdAtText != null ? StringsKt.toDoubleOrNull(createdAtText) : null;
        double createdAt = createdAtValue != null ? createdAtValue : 0.0;
        Push push = new Push(
            createdAt,
            data.get("type"),
            data.get("title"),
            data.get("message"),
            dataData,
            "fcm"
        );
        PushHandler.INSTANCE.onPush(push);
    }
}
