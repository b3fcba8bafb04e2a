/*
 * Stands in for the server side of the app's Firestore data: every document the server writes and
 * the app reads (realtime/Realtime.kt) is written here through the Firestore API, so a server in
 * the app's JVM feeds the Firestore stand-in. Off when the server runs alone (no Android classes,
 * nobody reads Firestore): then every call returns at once.
 */
package stub.server;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

final class RealtimeSync {

    /** The root of every path, "dev" or "prod" as the app's build reads it. */
    static volatile String env = "dev";
    private static volatile boolean active;

    private RealtimeSync() {
    }

    static void setActive(boolean on) {
        active = on && present("android.os.Looper") && present("com.google.firebase.firestore.FirebaseFirestore");
    }

    private static boolean present(String name) {
        try {
            Class.forName(name, false, RealtimeSync.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    static void appConfig(String baseUrl) {
        Map<String, Object> c = new HashMap<>();
        c.put("show_sku4", false);
        c.put("show_onboarding", true);
        c.put("analytics_full", false);
        c.put("show_sale_label", false);
        c.put("new_version", 137L);
        c.put("min_version", 0L);
        c.put("base_share_url", baseUrl);
        c.put("share_domain", "127.0.0.1");
        c.put("giver_default_tab_id", 0L);
        c.put("default_tab_id", 0L);
        c.put("start_tab_id", 0L);
        c.put("low_karma_screen_version", 0L);
        write("app_config", c, true);
    }

    static void profile(long userId, int karma, int hold) {
        Map<String, Object> p = new HashMap<>();
        p.put("karma", (long) karma);
        p.put("karma_hold", (long) hold);
        write("user/" + userId + "/profile", p, true);
    }

    /** new_message / new_notification on the user's profile document. */
    static void flag(long userId, String field, boolean value) {
        Map<String, Object> p = new HashMap<>();
        p.put(field, value);
        write("user/" + userId + "/profile", p, true);
    }

    static void push(long userId, String type, String title, String message, String image, long lotId,
                     long otherUserId, long chatId) {
        Map<String, Object> data = new HashMap<>();
        data.put("image", image);
        data.put("lot_id", lotId);
        data.put("user_id", otherUserId);
        data.put("chat_id", chatId);
        Map<String, Object> p = new HashMap<>();
        p.put("created_at", (double) System.currentTimeMillis());
        p.put("type", type);
        p.put("title", title);
        p.put("message", message);
        p.put("data", data);
        write("user/" + userId + "/last_push", p, false);
    }

    static void message(long chatId, long id, int createdAt, long sender, String data, boolean read, String type) {
        Map<String, Object> m = new HashMap<>();
        m.put("created_at", (long) createdAt);
        m.put("sender", sender);
        m.put("data", data);
        m.put("read", read);
        m.put("type", type);
        write("chat/" + chatId + "/data/message/" + id, m, false);
    }

    static void read(long chatId, long id) {
        Map<String, Object> m = new HashMap<>();
        m.put("read", true);
        write("chat/" + chatId + "/data/message/" + id, m, true);
    }

    static void chatState(long chatId, String status) {
        Map<String, Object> s = new HashMap<>();
        s.put("status", status);
        write("chat/" + chatId + "/state", s, true);
    }

    /** The given-lots count the app shows in its "given" dialog. */
    static void givenCount(int count) {
        Map<String, Object> c = new HashMap<>();
        c.put("count", (long) count);
        write("lot/0/data", c, true);
    }

    private static void write(String path, Map<String, Object> data, boolean merge) {
        if (!active) return;
        try {
            DocumentReference ref = FirebaseFirestore.getInstance().document(env + "/" + path);
            if (merge) {
                ref.set(data, SetOptions.merge());
            } else {
                ref.set(data);
            }
        } catch (RuntimeException | LinkageError e) {
            // Outside an Android runtime the stand-in can't run: the server goes on without it.
            active = false;
            System.err.println("RealtimeSync off: " + e);
        }
    }
}
