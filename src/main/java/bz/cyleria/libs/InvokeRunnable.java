package bz.cyleria.libs;

final class InvokeRunnable implements Runnable {

		private final kotlin.x.c.a block;

		InvokeRunnable(kotlin.x.c.a block) {
			super();
			this.block = block;
		}

		@Override
		public final void run() {
			kotlin.x.d.j_2.a(block.invoke(), "invoke(...)");
		}
	}
