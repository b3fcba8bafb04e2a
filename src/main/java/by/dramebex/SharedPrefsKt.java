/*
 * Gives static access to eight string values kept in SharedPreferences, each through its own
 * StringPrefDelegate. A public getXJson2 or setXJson call forwards to a private read or write
 * method, which hands the delegate the preferences as receiver plus the matching entry of
 * properties. Delegates and properties pair by index, from userProfileJson at 0 to
 * feedUpdateInfoJson at 7, and the bound property handle classes call the same public methods. It
 * also holds a Gson Type for string-to-boolean maps and hands out the shared Settings instance.
 */
package by.dramebex;

import android.content.SharedPreferences;

import app.prefs.StringPrefDelegate;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;

import com.google.gson.reflect.TypeToken;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SharedPrefsKt {

    /**
     * One delegate per stored value, each handed only its own properties entry: index 0 here, up
     * to 7 for feedUpdateInfoDelegate. A new value needs its delegate, array slot and read/write
     * pair on one shared index.
     */
    private static final StringPrefDelegate userProfileDelegate = new StringPrefDelegate(null, null, 3, null);
    private static final StringPrefDelegate locationDelegate = new StringPrefDelegate(null, null, 3, null);
    private static final StringPrefDelegate lotLocationDelegate = new StringPrefDelegate(null, null, 3, null);
    private static final StringPrefDelegate notificationsDelegate = new StringPrefDelegate(null, null, 3, null);
    private static final StringPrefDelegate categoriesDelegate = new StringPrefDelegate(null, null, 3, null);
    private static final StringPrefDelegate answersDelegate = new StringPrefDelegate(null, null, 3, null);
    private static final StringPrefDelegate installInfoDelegate = new StringPrefDelegate(null, null, 3, null);
    private static final StringPrefDelegate feedUpdateInfoDelegate = new StringPrefDelegate(null, null, 3, null);

    /**
     * TypeToken is subclassed anonymously so the generic type HashMap<String, Boolean> survives
     * erasure; getBooleanMapType returns this one Type, which can be passed to Gson to parse or
     * write such maps.
     */
    private static final Type booleanMapType = new TypeToken<HashMap<String, Boolean>>() {
    }.getType();

    static {
        new TypeToken<HashSet<Long>>() {
        }.getType();
    }

    /**
     * Filled once by the static block below before any read or write method can run, since class
     * initialization completes first; the read and write methods index into it without checks.
     */
    static final KProperty[] properties;

    static {
        // Eight slots, one per delegate; the order must match the indices used by the read and
        // write methods.
        KProperty[] references = new KProperty[8];
        // The name and signature here equal those returned by UserProfileJsonProperty.getName() and getSignature().
        MutablePropertyReference1Impl userProfileReference = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release"), "userProfileJson",
                "getUserProfileJson(Landroid/content/SharedPreferences;)Ljava/lang/String;");
        // The result of Reflection.mutableProperty1 is not kept; the array holds the reference
        // built above.
        Reflection.mutableProperty1(userProfileReference);
        // Slot 0: userProfileJson, used by readUserProfileJson and writeUserProfileJson.
        references[0] = userProfileReference;
        // Each reference has the SharedPrefsKt package as owner, plus the Kotlin name and JVM
        // getter signature of one value; the matching handle class returns the same three.
        MutablePropertyReference1Impl locationReference = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release"), "locationJson",
                "getLocationJson(Landroid/content/SharedPreferences;)Ljava/lang/String;");
        Reflection.mutableProperty1(locationReference);
        // Slot 1: locationJson, read and written by readLocationJson and writeLocationJson.
        references[1] = locationReference;
        MutablePropertyReference1Impl lotLocationReference = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release"), "lotLocationJson",
                "getLotLocationJson(Landroid/content/SharedPreferences;)Ljava/lang/String;");
        Reflection.mutableProperty1(lotLocationReference);
        // Slot 2: lotLocationJson.
        references[2] = lotLocationReference;
        MutablePropertyReference1Impl notificationsReference = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release"), "notificationsJson",
                "getNotificationsJson(Landroid/content/SharedPreferences;)Ljava/lang/String;");
        Reflection.mutableProperty1(notificationsReference);
        // Slot 3: notificationsJson.
        references[3] = notificationsReference;
        MutablePropertyReference1Impl categoriesReference = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release"), "categoriesJson",
                "getCategoriesJson(Landroid/content/SharedPreferences;)Ljava/lang/String;");
        Reflection.mutableProperty1(categoriesReference);
        // Slot 4: categoriesJson.
        references[4] = categoriesReference;
        MutablePropertyReference1Impl answersReference = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release"), "answersJson",
                "getAnswersJson(Landroid/content/SharedPreferences;)Ljava/lang/String;");
        Reflection.mutableProperty1(answersReference);
        // Slot 5: answersJson.
        references[5] = answersReference;
        MutablePropertyReference1Impl installInfoReference = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release"), "installInfoJson",
                "getInstallInfoJson(Landroid/content/SharedPreferences;)Ljava/lang/String;");
        Reflection.mutableProperty1(installInfoReference);
        // Slot 6: installInfoJson.
        references[6] = installInfoReference;
        MutablePropertyReference1Impl feedUpdateInfoReference = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinPackage(SharedPrefsKt.class, "GiveAway-2.3.137_release"), "feedUpdateInfoJson",
                "getFeedUpdateInfoJson(Landroid/content/SharedPreferences;)Ljava/lang/String;");
        Reflection.mutableProperty1(feedUpdateInfoReference);
        // Slot 7, the last of the eight: feedUpdateInfoJson.
        references[7] = feedUpdateInfoReference;
        // Published only after all eight slots are set; if any constructor above throws, class
        // initialization fails and later use of SharedPrefsKt raises NoClassDefFoundError.
        properties = references;
    }

    /**
     * Returns the shared Settings instance on each call. LastLocationObserver saves the GPS
     * location through it.
     */
    public static final Settings getSettings() {
        return Settings.COMPANION.getInstance();
    }

    /**
     * Public entry point used by UserProfileJsonProperty.get; the preferences pass unchanged as
     * the delegate's receiver.
     */
    public static final String getUserProfileJson2(SharedPreferences preferences) {
        return readUserProfileJson(preferences);
    }

    /**
     * Paired with getUserProfileJson2; both reach userProfileDelegate with properties[0].
     */
    public static final void setUserProfileJson(SharedPreferences preferences, String value) {
        writeUserProfileJson(preferences, value);
    }

    /**
     * Same forwarding as the user profile pair, for locationJson with properties[1];
     * LocationJsonProperty calls this pair.
     */
    public static final String getLocationJson2(SharedPreferences preferences) {
        return readLocationJson(preferences);
    }

    public static final void setLocationJson(SharedPreferences preferences, String value) {
        writeLocationJson(preferences, value);
    }

    /**
     * Forwarding pair for lotLocationJson, reaching lotLocationDelegate with properties[2].
     */
    public static final String getLotLocationJson2(SharedPreferences preferences) {
        return readLotLocationJson(preferences);
    }

    public static final void setLotLocationJson(SharedPreferences preferences, String value) {
        writeLotLocationJson(preferences, value);
    }

    /**
     * Forwarding pair for notificationsJson with properties[3].
     */
    public static final String getNotificationsJson2(SharedPreferences preferences) {
        return readNotificationsJson(preferences);
    }

    public static final void setNotificationsJson(SharedPreferences preferences, String value) {
        writeNotificationsJson(preferences, value);
    }

    /**
     * Forwarding pair for categoriesJson with properties[4].
     */
    public static final String getCategoriesJson2(SharedPreferences preferences) {
        return readCategoriesJson(preferences);
    }

    public static final void setCategoriesJson(SharedPreferences preferences, String value) {
        writeCategoriesJson(preferences, value);
    }

    /**
     * Forwarding pair for answersJson with properties[5].
     */
    public static final String getAnswersJson2(SharedPreferences preferences) {
        return readAnswersJson(preferences);
    }

    public static final void setAnswersJson(SharedPreferences preferences, String value) {
        writeAnswersJson(preferences, value);
    }

    /**
     * Forwarding pair for installInfoJson with properties[6].
     */
    public static final String getInstallInfoJson2(SharedPreferences preferences) {
        return readInstallInfoJson(preferences);
    }

    public static final void setInstallInfoJson(SharedPreferences preferences, String value) {
        writeInstallInfoJson(preferences, value);
    }

    /**
     * Forwarding pair for feedUpdateInfoJson with properties[7].
     */
    public static final String getFeedUpdateInfoJson2(SharedPreferences preferences) {
        return readFeedUpdateInfoJson(preferences);
    }

    public static final void setFeedUpdateInfoJson(SharedPreferences preferences, String value) {
        writeFeedUpdateInfoJson(preferences, value);
    }

    /**
     * Always the same Type object, built once during class initialization.
     */
    public static final Type getBooleanMapType() {
        return booleanMapType;
    }

    /**
     * Hands the preferences as receiver and properties[0] as the property to the delegate, which
     * returns the String it reads.
     */
    private static final String readUserProfileJson(SharedPreferences preferences) {
        return userProfileDelegate.getValue(preferences, properties[0]);
    }

    /**
     * Uses the same delegate and properties[0] as readUserProfileJson.
     */
    private static final void writeUserProfileJson(SharedPreferences preferences, String value) {
        userProfileDelegate.setValue(preferences, properties[0], value);
    }

    /**
     * Index 1 must stay equal to the one in writeLocationJson and to the slot holding
     * locationJson.
     */
    private static final String readLocationJson(SharedPreferences preferences) {
        return locationDelegate.getValue(preferences, properties[1]);
    }

    private static final void writeLocationJson(SharedPreferences preferences, String value) {
        locationDelegate.setValue(preferences, properties[1], value);
    }

    /**
     * Index 2 pairs this read with writeLotLocationJson.
     */
    private static final String readLotLocationJson(SharedPreferences preferences) {
        return lotLocationDelegate.getValue(preferences, properties[2]);
    }

    private static final void writeLotLocationJson(SharedPreferences preferences, String value) {
        lotLocationDelegate.setValue(preferences, properties[2], value);
    }

    private static final String readNotificationsJson(SharedPreferences preferences) {
        return notificationsDelegate.getValue(preferences, properties[3]);
    }

    private static final void writeNotificationsJson(SharedPreferences preferences, String value) {
        notificationsDelegate.setValue(preferences, properties[3], value);
    }

    private static final String readCategoriesJson(SharedPreferences preferences) {
        return categoriesDelegate.getValue(preferences, properties[4]);
    }

    private static final void writeCategoriesJson(SharedPreferences preferences, String value) {
        categoriesDelegate.setValue(preferences, properties[4], value);
    }

    private static final String readAnswersJson(SharedPreferences preferences) {
        return answersDelegate.getValue(preferences, properties[5]);
    }

    private static final void writeAnswersJson(SharedPreferences preferences, String value) {
        answersDelegate.setValue(preferences, properties[5], value);
    }

    /**
     * Index 6 here and in writeInstallInfoJson matches slot 6, installInfoJson.
     */
    private static final String readInstallInfoJson(SharedPreferences preferences) {
        return installInfoDelegate.getValue(preferences, properties[6]);
    }

    private static final void writeInstallInfoJson(SharedPreferences preferences, String value) {
        installInfoDelegate.setValue(preferences, properties[6], value);
    }

    /**
     * The last pair, index 7, matching the final slot of properties.
     */
    private static final String readFeedUpdateInfoJson(SharedPreferences preferences) {
        return feedUpdateInfoDelegate.getValue(preferences, properties[7]);
    }

    private static final void writeFeedUpdateInfoJson(SharedPreferences preferences, String value) {
        feedUpdateInfoDelegate.setValue(preferences, properties[7], value);
    }

}
