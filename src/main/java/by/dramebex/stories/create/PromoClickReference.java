/*
 * Wraps a SelectPromoFragment as a one-argument function: invoke unboxes the Number argument to a
 * long, hands it to forwardClick on the receiver and returns Unit.
 */
package by.dramebex.stories.create;

import lang.Unit;

import functions.Function1;

import runtime.FunctionReferenceImpl;

final class PromoClickReference extends FunctionReferenceImpl implements Function1 {

	PromoClickReference(Object receiver) {
		super(1, receiver, SelectPromoFragment.class, "click", "click(J)V", 0);
	}

	@Override
	public Object invoke(Object p0) {
		click2(((Number) p0).longValue());
		return Unit.INSTANCE;
	}

	public final void click2(long p0) {
		SelectPromoFragment.forwardClick((SelectPromoFragment) this.receiver, p0);
	}
}
