/*
 * Reads and writes a list of Long ids in a Bundle under the key "ids", stored as a Serializable.
 * getIds2 returns null when nothing is stored under that key. A stored value that is not an
 * ArrayList throws ClassCastException.
 */
package by.dramebex.feed.settings;

import android.os.Bundle;

import java.util.ArrayList;

@SuppressWarnings("UnusedReceiverParameter")
public final class FeedSettingsArgs {
    public static final ArrayList<Long> getIds2(Bundle is) {
        return readIds(is);
    }

    public static final void setIds(Bundle is, ArrayList<Long> arrayList) {
        writeIds(is, arrayList);
    }

    private static final ArrayList<Long> readIds(final Bundle b) {
        //noinspection unchecked
        return (ArrayList<Long>) b.getSerializable("ids");
    }

    private static final void writeIds(final Bundle b, final ArrayList<Long> val) {
        b.putSerializable("ids", val);
    }
}
