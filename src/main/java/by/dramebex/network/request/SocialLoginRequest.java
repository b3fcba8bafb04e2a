/*
 * Holds a login through one of three social services, plus identity, service token, referral code
 * and an emulator flag. Only the service is null-checked. The three strings are stored as given
 * and may be null.
 */
package by.dramebex.network.request;

import java.util.Objects;

public final class SocialLoginRequest {

    public enum Service {
        vkontakte, facebook, google
    }

    private final Service service;
    private final String identity;
    private final String serviceToken;
    private final String referralCode;
    private final boolean emulator;

    public boolean getEmulator() {
        return emulator;
    }

    public String getIdentity() {
        return identity;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public Service getService() {
        return service;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public SocialLoginRequest(Service service, String identity, String token, String referralCode, boolean emulator) {
        Objects.requireNonNull(service, "service");
        this.service = service;
        this.identity = identity;
        // The token parameter is stored in serviceToken, which is the name its getter exposes.
        this.serviceToken = token;
        this.referralCode = referralCode;
        this.emulator = emulator;
    }
}
