/*
 * Holds a refresh token string. Passing null makes construction fail with a NullPointerException
 * that names refreshToken.
 */
package by.dramebex.network.request;

import java.util.Objects;

public final class RefreshTokenRequest {

    private final String refreshToken;

    public String getRefreshToken() {
        return refreshToken;
    }

    public RefreshTokenRequest(String refreshToken) {
        Objects.requireNonNull(refreshToken, "refreshToken");
        this.refreshToken = refreshToken;
    }
}
