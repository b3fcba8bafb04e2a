/*
 * Exposes one shared PushTopics whose methods pass topic subscribe, unsubscribe and
 * unsubscribe-all calls straight to the client it captured when it was created.
 */
package by.dramebex.push;

import runtime.DefaultConstructorMarker;
import runtime.Intrinsics;

public final class PushService extends PushManager {

	public final static class PushTopics {

		private final PushClient manager;

		private PushTopics() {
			// Read once at construction, so shared keeps this reference even if client is later
			// reassigned.
			manager = client;
		}

		public PushTopics(DefaultConstructorMarker marker) {
			this();
		}

		public void unsubscribeAll() {
			manager.unsubscribeAll();
		}

		public void subscribe(String topic) {
			Intrinsics.e(topic, "topic");
			manager.subscribe(topic);
		}

		public void unsubscribe(String topic) {
			Intrinsics.e(topic, "topic");
			manager.unsubscribe(topic);
		}
	}

	public static final PushTopics shared = new PushTopics();

}
