package by.dramebex;

import android.content.SharedPreferences;

import kotlin.x.d.b0;

/**
 * Wraps the feedUpdateInfoJson preference. The name from b() and the signature from i() equal
 * those of entry 7 in SharedPrefsKt.properties.
 */
final class FeedUpdateInfoJsonProperty extends kotlin.x.d.l_2 {
    @Override
    public Object get() {
        return SharedPrefsKt.getFeedUpdateInfoJson2((SharedPreferences) this.h);
    }

    @Override
    public void set(Object obj) {
        SharedPrefsKt.setFeedUpdateInfoJson((SharedPreferences) this.h, (String) obj);
    }

    FeedUpdateInfoJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String b() {
        return "feedUpdateInfoJson";
    }

    @Override
    public kotlin.b0.e_2 g() {
        return b0.a(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String i() {
        return "getFeedUpdateInfoJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
