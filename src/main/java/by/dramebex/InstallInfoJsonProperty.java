package by.dramebex;

import android.content.SharedPreferences;

import kotlin.x.d.b0;

/**
 * Property handle for installInfoJson that forwards to SharedPrefsKt. The b() and i() methods
 * match properties[6] there, and set accepts only a String.
 */
final class InstallInfoJsonProperty extends kotlin.x.d.l_2 {
    @Override
    public Object get() {
        return SharedPrefsKt.getInstallInfoJson2((SharedPreferences) this.h);
    }

    @Override
    public void set(Object obj) {
        SharedPrefsKt.setInstallInfoJson((SharedPreferences) this.h, (String) obj);
    }

    InstallInfoJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String b() {
        return "installInfoJson";
    }

    @Override
    public kotlin.b0.e_2 g() {
        return b0.a(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String i() {
        return "getInstallInfoJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
