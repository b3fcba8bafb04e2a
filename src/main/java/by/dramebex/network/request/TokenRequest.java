/*
 * Holds one token string that the constructor checks for null and getToken returns unchanged.
 */
package by.dramebex.network.request;

import kotlin.jvm.internal.Intrinsics;

public final class TokenRequest {

  private final String token;

  public TokenRequest(String token) {
    Intrinsics.checkNotNullParameter(token, "token");
    this.token = token;
  }

  public final String getToken() {
    return token;
  }
}
