/*
 * Immutable bet: its id, an integer amount and the user who placed it.
 */
package by.dramebex.models;

import kotlin.jvm.internal.Intrinsics;

public final class LotBet {
	private final long id;
	private final int amount;
	private final User user;

	public LotBet(long id, int amount, User user) {
		// User throws on null; amount is stored with no range check.
		Intrinsics.checkParameterIsNotNull(user, "user");
		this.id = id;
		this.amount = amount;
		this.user = user;
	}

	public final int getAmount() {
		return this.amount;
	}

	public final long getId() {
		return this.id;
	}

	public final User getUser() {
		return this.user;
	}
}
