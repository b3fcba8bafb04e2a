/*
 * Holds a login result: an access token, a refresh token and the user's profile. All three are
 * required. The constructor checks them in the order access token, refresh token, user, and throws
 * NullPointerException naming the first one that is null.
 */
package by.dramebex.network.response;

import by.dramebex.models.UserProfile;

import java.util.Objects;

public final class LoginResponse {

    private final String accessToken;
    private final String refreshToken;
    private final UserProfile user;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public UserProfile getUser() {
        return user;
    }

    public LoginResponse(String accessToken, String refreshToken, UserProfile user) {
        Objects.requireNonNull(accessToken, "accessToken");
        Objects.requireNonNull(refreshToken, "refreshToken");
        Objects.requireNonNull(user, "user");
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.user = user;
    }
}
