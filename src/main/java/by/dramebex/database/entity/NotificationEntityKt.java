/*
 * Wraps a Notification in a NotificationEntity keyed by its own id; a null notification throws.
 */
package by.dramebex.database.entity;

import by.dramebex.models.Notification;

public final class NotificationEntityKt {
    public static final NotificationEntity toEntity(Notification notification) {
        return new NotificationEntity(notification.getId(), notification);
    }
}
