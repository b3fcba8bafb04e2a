/*
 * Immutable promotion settings: link, description, random link, count, purchased count,
 * instruction and promotion code. No argument is checked, so every string may be null.
 */
package by.dramebex.models;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PromoParams {
	private final String link;
	private final String description;
	private final String randomLink;
	private final int count;
	/**
	 * Independent of count; nothing here keeps it at or below count.
	 */
	private final int purchasedCount;
	private final String instruction;
	private final String promotionCode;

	public PromoParams(String link, String description, String randomLink, int count, int purchasedCount,
			String instruction, String promotionCode) {
		this.link = link;
		this.description = description;
		this.randomLink = randomLink;
		this.count = count;
		this.purchasedCount = purchasedCount;
		this.instruction = instruction;
		this.promotionCode = promotionCode;
	}

	// Uses the default value for every argument whose bit is set in mask.
	public PromoParams(String link, String description, String randomLink, int count, int purchasedCount,
			String instruction, String promotionCode, int mask, DefaultConstructorMarker marker) {
		// Link and description have no mask bits and always pass through; bits 4 to 64 reset the
		// rest to null or 0. For example, mask 24 (bits 8 and 16) zeroes count and purchasedCount
		// and keeps every string.
		this(link, description, (mask & 4) != 0 ? null : randomLink, (mask & 8) != 0 ? 0 : count,
				(mask & 16) != 0 ? 0 : purchasedCount, (mask & 32) != 0 ? null : instruction,
				(mask & 64) != 0 ? null : promotionCode);
	}

	public final int getCount() {
		return count;
	}

	public final String getDescription() {
		return description;
	}

	public final String getInstruction() {
		return instruction;
	}

	public final String getLink() {
		return link;
	}

	public final String getPromotionCode() {
		return promotionCode;
	}

	public final int getPurchasedCount() {
		return purchasedCount;
	}

	public final String getRandomLink() {
		return randomLink;
	}
}
