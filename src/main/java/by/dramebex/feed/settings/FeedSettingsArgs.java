package by.dramebex.feed.settings;

import android.os.Bundle;

import app.prefs.g_2;

import java.util.ArrayList;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

@SuppressWarnings("UnusedReceiverParameter")
public final class FeedSettingsArgs {
    public static final ArrayList getIds2(Bundle is) {
        return readIds(is);
    }

    public static final void setIds(Bundle is, ArrayList arrayList) {
        writeIds(is, arrayList);
    }

    private final static g_2 idsDelegate = new g_2();

    /**
     * The cast is unchecked, and elements are not checked here.
     */
    private static final ArrayList<Long> readIds(final Bundle b) {
        //noinspection unchecked
        return (ArrayList<Long>) idsDelegate.a(b, idsProperties[0]);
    }

    private static final void writeIds(final Bundle b, final ArrayList<Long> val) {
        //noinspection unchecked
        idsDelegate.a(b, idsProperties[0], val);
    }

    static final KProperty[] idsProperties;

    static {
        // This property is the key the delegate is given. Its getter takes a Bundle and returns an
        // ArrayList. It is the only entry, and both readIds and writeIds use it.
        PropertyReference1Impl idsProperty = new PropertyReference1Impl(
                Reflection.getOrCreateKotlinPackage(FeedSettingsArgs.class, "GiveAway-2.3.137_release"), "ids",
                "getIds(Landroid/os/Bundle;)Ljava/util/ArrayList;");
        Reflection.property1(idsProperty);
        idsProperties = new KProperty[] {idsProperty};
    }
}
