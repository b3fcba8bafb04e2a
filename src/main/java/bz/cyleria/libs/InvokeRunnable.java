/*
 * Adapts a Kotlin Function0 to Runnable; run invokes the block and throws NullPointerException if
 * the block returns null.
 */
package bz.cyleria.libs;

final class InvokeRunnable implements Runnable {

		private final kotlin.jvm.functions.Function0 block;

		InvokeRunnable(kotlin.jvm.functions.Function0 block) {
			super();
			this.block = block;
		}

		@Override
		public final void run() {
			kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(block.invoke(), "invoke(...)");
		}
	}
