package by.dramebex;

import android.content.SharedPreferences;

import kotlin.x.d.b0;

/**
 * Reads and writes locationJson through SharedPrefsKt. The b() and i() methods give the same name
 * and signature as SharedPrefsKt.properties[1].
 */
final class LocationJsonProperty extends kotlin.x.d.l_2 {
    @Override
    public Object get() {
        return SharedPrefsKt.getLocationJson2((SharedPreferences) this.h);
    }

    @Override
    public void set(Object obj) {
        SharedPrefsKt.setLocationJson((SharedPreferences) this.h, (String) obj);
    }

    LocationJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String b() {
        return "locationJson";
    }

    @Override
    public kotlin.b0.e_2 g() {
        return b0.a(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String i() {
        return "getLocationJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
