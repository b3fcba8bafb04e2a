/*
 * Bound, mutable property handle for notificationsJson: it holds one SharedPreferences as receiver
 * and forwards get and set to SharedPrefsKt, where notificationsDelegate works with properties[3],
 * whose name and signature match those here.
 */
package by.dramebex;

import android.content.SharedPreferences;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class NotificationsJsonProperty extends MutablePropertyReference0 {
    @Override
    public Object get() {
        return SharedPrefsKt.getNotificationsJson2((SharedPreferences) this.receiver);
    }

    @Override
    public void set(Object obj) {
        // A non-String value throws ClassCastException; null passes the cast.
        SharedPrefsKt.setNotificationsJson((SharedPreferences) this.receiver, (String) obj);
    }

    /**
     * Stores the preferences as the receiver.
     */
    NotificationsJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String getName() {
        return "notificationsJson";
    }

    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String getSignature() {
        return "getNotificationsJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
