package by.dramebex;

import android.content.SharedPreferences;

import kotlin.x.d.b0;

/**
 * Reads and writes userProfileJson through SharedPrefsKt. The b() and i() methods give the same
 * name and signature as SharedPrefsKt.properties[0].
 */
final class UserProfileJsonProperty extends kotlin.x.d.l_2 {
    @Override
    public Object get() {
        return SharedPrefsKt.getUserProfileJson2((SharedPreferences) this.h);
    }

    @Override
    public void set(Object obj) {
        SharedPrefsKt.setUserProfileJson((SharedPreferences) this.h, (String) obj);
    }

    UserProfileJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String b() {
        return "userProfileJson";
    }

    @Override
    public kotlin.b0.e_2 g() {
        return b0.a(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String i() {
        return "getUserProfileJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
