/*
 * Wraps one push token string, which the constructor rejects when null and the getter returns
 * unchanged.
 */
package by.dramebex.network.request;

import kotlin.jvm.internal.Intrinsics;

public final class PushTokenRequest {

  private final String pushToken;

  public PushTokenRequest(String pushToken) {
    Intrinsics.checkNotNullParameter(pushToken, "pushToken");
    this.pushToken = pushToken;
  }

  public final String getPushToken() {
    return this.pushToken;
  }
}
