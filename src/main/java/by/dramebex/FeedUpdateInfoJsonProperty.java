/*
 * Bound, mutable property handle for feedUpdateInfoJson: it holds one SharedPreferences as
 * receiver and forwards get and set to SharedPrefsKt, where feedUpdateInfoDelegate does the work
 * with properties[7], whose name and signature match getName() and getSignature() here.
 */
package by.dramebex;

import android.content.SharedPreferences;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class FeedUpdateInfoJsonProperty extends MutablePropertyReference0 {
    @Override
    public Object get() {
        return SharedPrefsKt.getFeedUpdateInfoJson2((SharedPreferences) this.receiver);
    }

    @Override
    public void set(Object obj) {
        // A non-String value throws ClassCastException; null passes the cast.
        SharedPrefsKt.setFeedUpdateInfoJson((SharedPreferences) this.receiver, (String) obj);
    }

    FeedUpdateInfoJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String getName() {
        return "feedUpdateInfoJson";
    }

    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String getSignature() {
        return "getFeedUpdateInfoJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
