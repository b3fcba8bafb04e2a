/*
 * Describes one lot: ids, a user, description, media, coordinates, timing values, status code,
 * bidding state, promotion details, tags, up count and an attached review. Nearly every field is
 * final and set once by the constructor. Only liked, likes and review have setters, so likes and a
 * review can change on an existing instance. Status is an int code and type a string; each has
 * named constants that this class keeps but never compares against. The companion object carries
 * no state.
 */
package by.dramebex.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Lot {
	public static final Companion Companion;
	/**
	 * Int codes for the status field; the set has gaps, and the constructor stores any int without
	 * checking it.
	 */
	public static final int STATUS_CLOSED = 3;
	public static final int STATUS_FINISH_PARTICIPANT = 6;
	public static final int STATUS_IDLE = 1;
	public static final int STATUS_MEETING = 2;
	public static final int STATUS_MODERATION = 11;
	public static final int STATUS_REMOVED = 0;
	public static final int STATUS_WHILE_KARM = 4;
	/**
	 * Type strings; the type field may be null, since the constructor does not check it.
	 */
	public static final String TYPE_AUCTION = "auction";
	public static final String TYPE_PROMOTION = "promotion";
	public static final String TYPE_VIRAL = "viral";
	private final long id;
	private final long categoryId;
	private final String description;
	/**
	 * Boxed so each may be null; unboxing a null one into an int throws NullPointerException.
	 */
	private final Integer expiredAt;
	private final Integer karma;
	private final Integer karmaHold;
	private final int meetingTime;
	private final int status;
	/**
	 * Must be non-null but may be empty; getMedia returns this same array.
	 */
	private final MediaItem[] media;
	private final double lat;
	private final double lon;
	private final User user;
	private final boolean isPickup;
	private final boolean buttonActive;
	/**
	 * Latest bet, or null when none was passed.
	 */
	private final LotBet lastBet;
	private final Long chatId;
	/**
	 * Plain int, so it has no null state, unlike expiredAt.
	 */
	private final int lifetime;
	private final boolean nextBet;
	private final String finishMessage;
	private final boolean isPromo;
	private final int distance;
	/**
	 * May be null even when isPromo is true; the constructor does not tie the two together.
	 */
	private final PromoParams promoParams;
	private final String type;
	/**
	 * Mutable through setLiked and setLikes; the two setters are independent, so keeping flag and
	 * count in step is up to the caller.
	 */
	private boolean liked;
	private int likes;
	private final String[] tags;
	private final boolean upEnable;
	private final int upCount;
	private final boolean isFinish;
	/**
	 * Nullable and mutable; setReview replaces it on this instance.
	 */
	private Review review;

	public Lot(long id, long categoryId, String description, Integer expiredAt, Integer karma, Integer karmaHold,
			int meetingTime, int status, MediaItem[] media, double lat, double lon, User user, boolean isPickup,
			boolean buttonActive, LotBet lastBet, Long chatId, int lifetime, boolean nextBet, String finishMessage,
			boolean isPromo, int distance, PromoParams promoParams, String type, boolean liked, int likes,
			String[] tags, boolean upEnable, int upCount, boolean isFinish, Review review) {
		// Only description, media and user throw on null; every other reference argument may be
		// null.
		Intrinsics.checkParameterIsNotNull(description, "description");
		Intrinsics.checkParameterIsNotNull(media, "media");
		Intrinsics.checkParameterIsNotNull(user, "user");
		this.id = id;
		this.categoryId = categoryId;
		this.description = description;
		this.expiredAt = expiredAt;
		this.karma = karma;
		this.karmaHold = karmaHold;
		this.meetingTime = meetingTime;
		this.status = status;
		this.media = media;
		this.lat = lat;
		this.lon = lon;
		this.user = user;
		this.isPickup = isPickup;
		this.buttonActive = buttonActive;
		this.lastBet = lastBet;
		this.chatId = chatId;
		this.lifetime = lifetime;
		this.nextBet = nextBet;
		this.finishMessage = finishMessage;
		this.isPromo = isPromo;
		this.distance = distance;
		this.promoParams = promoParams;
		this.type = type;
		this.liked = liked;
		this.likes = likes;
		this.tags = tags;
		this.upEnable = upEnable;
		this.upCount = upCount;
		this.isFinish = isFinish;
		this.review = review;
	}

	public final boolean getButtonActive() {
		return this.buttonActive;
	}

	public final long getCategoryId() {
		return this.categoryId;
	}

	public final Long getChatId() {
		return this.chatId;
	}

	public final String getDescription() {
		return this.description;
	}

	public final int getDistance() {
		return this.distance;
	}

	public final Integer getExpiredAt() {
		return this.expiredAt;
	}

	public final String getFinishMessage() {
		return this.finishMessage;
	}

	public final long getId() {
		return this.id;
	}

	public final Integer getKarma() {
		return this.karma;
	}

	public final Integer getKarmaHold() {
		return this.karmaHold;
	}

	public final LotBet getLastBet() {
		return this.lastBet;
	}

	public final double getLat() {
		return this.lat;
	}

	public final int getLifetime() {
		return this.lifetime;
	}

	public final boolean getLiked() {
		return this.liked;
	}

	public final int getLikes() {
		return this.likes;
	}

	public final double getLon() {
		return this.lon;
	}

	public final MediaItem[] getMedia() {
		return this.media;
	}

	public final int getMeetingTime() {
		return this.meetingTime;
	}

	public final boolean getNextBet() {
		return this.nextBet;
	}

	public final PromoParams getPromoParams() {
		return this.promoParams;
	}

	public final Review getReview() {
		return this.review;
	}

	public final int getStatus() {
		return this.status;
	}

	/**
	 * May return null.
	 */
	public final String[] getTags() {
		return this.tags;
	}

	public final String getType() {
		return this.type;
	}

	public final int getUpCount() {
		return this.upCount;
	}

	public final boolean getUpEnable() {
		return this.upEnable;
	}

	public final User getUser() {
		return this.user;
	}

	public final boolean isFinish() {
		return this.isFinish;
	}

	public final boolean isPickup() {
		return this.isPickup;
	}

	public final boolean isPromo() {
		return this.isPromo;
	}

	public final void setLiked(boolean liked) {
		this.liked = liked;
	}

	public final void setLikes(int likes) {
		this.likes = likes;
	}

	public final void setReview(Review review) {
		this.review = review;
	}

	static {
		// Builds the single stateless companion when the class loads; the marker is ignored.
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
