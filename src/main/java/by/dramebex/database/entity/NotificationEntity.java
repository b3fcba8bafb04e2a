/*
 * Holds a Notification with its id in final fields. NotificationEntityKt.toEntity takes that id
 * from the notification, so the two always match there.
 */
package by.dramebex.database.entity;

import by.dramebex.models.Notification;

/**
 * Entity representing a Notification
 */
public final class NotificationEntity {
    private final long id;
    private final Notification notification;

    public NotificationEntity(long id, Notification notification) {
        this.id = id;
        this.notification = notification;
    }

    public final long getId() {
        return id;
    }

    public final Notification getNotification() {
        return notification;
    }
}
