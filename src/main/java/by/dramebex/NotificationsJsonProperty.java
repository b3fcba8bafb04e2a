package by.dramebex;

import android.content.SharedPreferences;

import kotlin.x.d.b0;

/**
 * Wraps the notificationsJson preference. The name from b() and the signature from i() equal those
 * of entry 3 in SharedPrefsKt.properties.
 */
final class NotificationsJsonProperty extends kotlin.x.d.l_2 {
    @Override
    public Object get() {
        return SharedPrefsKt.getNotificationsJson2((SharedPreferences) this.h);
    }

    @Override
    public void set(Object obj) {
        SharedPrefsKt.setNotificationsJson((SharedPreferences) this.h, (String) obj);
    }

    NotificationsJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String b() {
        return "notificationsJson";
    }

    @Override
    public kotlin.b0.e_2 g() {
        return b0.a(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String i() {
        return "getNotificationsJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
