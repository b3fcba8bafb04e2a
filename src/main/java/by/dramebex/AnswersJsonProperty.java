package by.dramebex;

import android.content.SharedPreferences;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/**
 * Property handle for answersJson. The set method casts its argument to String and throws
 * ClassCastException otherwise. The getName() and getSignature() methods match SharedPrefsKt.properties[5].
 */
final class AnswersJsonProperty extends MutablePropertyReference0 {
    @Override
    public Object get() {
        return SharedPrefsKt.getAnswersJson2((SharedPreferences) this.receiver);
    }

    @Override
    public void set(Object obj) {
        SharedPrefsKt.setAnswersJson((SharedPreferences) this.receiver, (String) obj);
    }

    AnswersJsonProperty(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String getName() {
        return "answersJson";
    }

    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release");
    }

    @Override
    public String getSignature() {
        return "getAnswersJson(Landroid/content/SharedPreferences;)Ljava/lang/String;";
    }
}
