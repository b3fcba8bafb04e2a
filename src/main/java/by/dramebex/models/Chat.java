/*
 * Holds one chat: its id, a user, a lot, the latest message, update time, unread count, disabled
 * flag and status string. Id, user, lot, flag and status are fixed at construction. Message,
 * updatedAt and unreadMessages have setters, so an existing instance can be changed in place. The
 * companion object carries no state.
 */
package by.dramebex.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Chat {
	/**
	 * Named status strings; the constructor stores any status and never checks it against them.
	 */
	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_CANCEL = "cancel";
	public static final String STATUS_FINISH = "finish";
	public static final Companion Companion;
	private final long id;
	private final User user;
	private ChatMessage message;
	private int updatedAt;
	private int unreadMessages;
	private final boolean isDisabled;
	private final Lot lot;
	private final String status;

	/**
	 * Throws if user, lot or status is null; message may be null, so getMessage can return null.
	 */
	public Chat(long id, User user, ChatMessage message, int updatedAt, int unreadMessages, boolean isDisabled, Lot lot,
			String status) {
		Intrinsics.checkParameterIsNotNull(user, "user");
		Intrinsics.checkParameterIsNotNull(lot, "lot");
		Intrinsics.checkParameterIsNotNull(status, "status");
		this.id = id;
		this.user = user;
		this.message = message;
		this.updatedAt = updatedAt;
		this.unreadMessages = unreadMessages;
		this.isDisabled = isDisabled;
		this.lot = lot;
		this.status = status;
	}

	public final long getId() {
		return this.id;
	}

	public final Lot getLot() {
		return this.lot;
	}

	public final ChatMessage getMessage() {
		return this.message;
	}

	public final String getStatus() {
		return this.status;
	}

	public final int getUnreadMessages() {
		return this.unreadMessages;
	}

	public final int getUpdatedAt() {
		return this.updatedAt;
	}

	public final User getUser() {
		return this.user;
	}

	public final boolean isDisabled() {
		return this.isDisabled;
	}

	public final void setMessage(ChatMessage message) {
		this.message = message;
	}

	public final void setUnreadMessages(int unreadMessages) {
		this.unreadMessages = unreadMessages;
	}

	public final void setUpdatedAt(int updatedAt) {
		this.updatedAt = updatedAt;
	}

	static {
		// Builds the single companion when the class loads; the marker argument is ignored.
		Companion = new Companion((DefaultConstructorMarker) null);
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

}
