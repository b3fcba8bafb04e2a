package by.dramebex;

import android.content.SharedPreferences;

import kotlin.x.d.b0;

/**
 * Property handle for answersJson. The set method casts its argument to String and throws
 * ClassCastException otherwise. The b() and i() methods match SharedPrefsKt.properties[5].
 */
final class AnswersJsonProperty extends kotlin.x.d.l_2 {
    @Override
    public Object get() {
        return SharedPrefsKt.getAnswersJson2((SharedPreferences) this.h);
    }

    @Override
    public void set(Object obj) {
        SharedPrefsKt.setAnswersJson((SharedPreferences) this.h, (String) obj);
    }

    AnswersJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String b() {
        return "answersJson";
    }

    @Override
    public kotlin.b0.e_2 g() {
        return b0.a(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String i() {
        return "getAnswersJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
