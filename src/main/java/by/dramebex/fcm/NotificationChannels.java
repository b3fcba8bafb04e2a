/*
 * Defines three notification channels (general, messages, lot), each with a name from string
 * resources, an id of the package name plus a fixed suffix, and an importance. The channels are
 * registered with the system lazily, on the first createBuilder call. createBuilder returns a
 * NotificationCompat.Builder bound to the chosen channel's id. The specs are static fields built
 * when the class loads, so AppAccessor must already hold the application before this class is
 * first touched.
 */
package by.dramebex.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import by.dramebex.app.R;

import bz.cyleria.libs.AppAccessor;
import bz.cyleria.libs.AppUtilsKt;

public final class NotificationChannels {

    /**
     * Set after the first createBuilder call, so registration is attempted only once per process.
     */
    private static boolean channelsCreated;

    public static final NotificationChannels INSTANCE = new NotificationChannels();

    /**
     * For a package "a.b" the id is "a.b.CHANNEL_1"; the messages and lot channels use the
     * suffixes _2 and _3, and their higher importance lets them alert more prominently.
     */
    private static final ChannelSpec generalChannel = new ChannelSpec(
        AppUtilsKt.getString2(R.string.general),
        AppAccessor.getApplication().getPackageName() + ".CHANNEL_1",
        NotificationManager.IMPORTANCE_DEFAULT
    );

    private static final ChannelSpec messagesChannel = new ChannelSpec(
        AppUtilsKt.getString2(R.string.messages),
        AppAccessor.getApplication().getPackageName() + ".CHANNEL_2",
        NotificationManager.IMPORTANCE_HIGH
    );

    private static final ChannelSpec lotChannel = new ChannelSpec(
        AppUtilsKt.getString2(R.string.lot_notifications),
        AppAccessor.getApplication().getPackageName() + ".CHANNEL_3",
        NotificationManager.IMPORTANCE_HIGH
    );

    private NotificationChannels() { }

    private final void createChannels() {
        // Channels exist only from Android O (API 26) on; below that the builder's channel id is
        // ignored and nothing needs registering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager notificationManager = AppAccessor.getApplication().getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            // Each spec becomes a platform NotificationChannel with the same id, name and
            // importance, so builders created with getId() post to these channels.
            for (ChannelSpec channel : new ChannelSpec[] { generalChannel, messagesChannel, lotChannel }) {
                notificationManager.createNotificationChannel(
                    new NotificationChannel(channel.getId(), channel.getName(), channel.getImportance())
                );
            }
        }
    }

    public final ChannelSpec getGeneralChannel() {
        return generalChannel;
    }

    public final ChannelSpec getMessagesChannel() {
        return messagesChannel;
    }

    public final ChannelSpec getLotChannel() {
        return lotChannel;
    }

    /**
     * Registers the channels on the first call, then returns a builder for the given channel;
     * callers pick one through the getters above.
     */
    public static final NotificationCompat.Builder createBuilder(Context context, ChannelSpec channel) {
        if (!channelsCreated) {
            INSTANCE.createChannels();
            channelsCreated = true;
        }
        return new NotificationCompat.Builder(context, channel.getId());
    }

    /**
     * Immutable description of a channel: a user-visible name, the id used as the channel key, and
     * a NotificationManager importance constant.
     */
    public static final class ChannelSpec {
        private final String name;
        private final String id;
        private final int importance;

        public ChannelSpec(String name, String id, int importance) {
            this.name = name;
            this.id = id;
            this.importance = importance;
        }

        public final String getId() {
            return id;
        }

        public final int getImportance() {
            return importance;
        }

        public final String getName() {
            return name;
        }
    }
}
