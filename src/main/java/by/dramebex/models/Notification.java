/*
 * Immutable notification holding its own id, a lot id, a user id, message text, an image string, a
 * type string and a creation time. The string constants are named values kept beside the type
 * field, and the constructor accepts any non-null type. The companion object carries no state.
 */
package by.dramebex.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Notification {
	/**
	 * Each constant's value equals its name except NOTIFICATION, whose value is lowercase.
	 */
	public static final String CHAT_NEW_MESSAGE = "CHAT_NEW_MESSAGE";
	public static final Companion Companion;
	public static final String KARMA_MOVEMENT = "KARMA_MOVEMENT";
	public static final String LOT_BET_INTERRUPTED = "LOT_BET_INTERRUPTED";
	public static final String LOT_BLOCKED = "LOT_BLOCKED";
	public static final String LOT_CHANGE_WINNER = "LOT_CHANGE_WINNER";
	public static final String LOT_FINISH = "LOT_FINISH";
	public static final String LOT_FINISH_NO_MONEY = "LOT_FINISH_NO_MONEY";
	public static final String LOT_FIRST_BET = "LOT_FIRST_BET";
	public static final String LOT_INFO = "LOT_INFO";
	public static final String LOT_OWNER_TRIGGER = "LOT_OWNER_TRIGGER";
	public static final String LOT_PROMO_NOTIFICATION = "LOT_PROMO_NOTIFICATION";
	public static final String LOT_REQUIREMENT = "LOT_REQUIREMENT";
	public static final String LOT_RESTORE = "LOT_RESTORE";
	public static final String LOT_WINNER_TRIGGER = "LOT_WINNER_TRIGGER";
	public static final String NOTIFICATION = "notification";
	public static final String USER_INFO = "USER_INFO";
	public static final String USER_REVIEW = "USER_REVIEW";
	private final long id;
	/**
	 * Plain longs, so there is no null to mark a missing lot or user.
	 */
	private final long lotId;
	private final long userId;
	private final String message;
	private final String image;
	private final String type;
	private final int createdAt;

	/**
	 * Message, image and type throw on null, so every notification carries an image string.
	 */
	public Notification(long id, long lotId, long userId, String message, String image, String type, int createdAt) {
		Intrinsics.checkParameterIsNotNull(message, "message");
		Intrinsics.checkParameterIsNotNull(image, "image");
		Intrinsics.checkParameterIsNotNull(type, "type");
		this.id = id;
		this.lotId = lotId;
		this.userId = userId;
		this.message = message;
		this.image = image;
		this.type = type;
		this.createdAt = createdAt;
	}

	public final int getCreatedAt() {
		return this.createdAt;
	}

	public final long getId() {
		return this.id;
	}

	public final String getImage() {
		return this.image;
	}

	public final long getLotId() {
		return this.lotId;
	}

	public final String getMessage() {
		return this.message;
	}

	public final String getType() {
		return this.type;
	}

	public final long getUserId() {
		return this.userId;
	}

	static {
		// Builds the single stateless companion when the class loads.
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
