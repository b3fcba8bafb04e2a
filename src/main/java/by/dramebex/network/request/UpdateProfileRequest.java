/*
 * Holds optional profile changes: username, avatar, notification flags keyed by string, location,
 * distance, user params and excluded category ids. No argument is checked, so any of them may be
 * null. The no-argument constructor sets all seven to null. Distance is a boxed Integer, which
 * lets it be null like the other fields.
 */
package by.dramebex.network.request;

import by.dramebex.models.ImageData;
import by.dramebex.models.Location;
import by.dramebex.models.User;

import java.util.List;
import java.util.Map;

public final class UpdateProfileRequest {

    private final String username;
    private final ImageData avatar;
    private final Map<String, Boolean> notificationSettings;

    private final Location geo;
    private final Integer distance;

    private final User.Params params;
    private final List<Long> excludeCategories;

    public UpdateProfileRequest() {
        this(null, null, null, null, null, null, null);
    }

    public UpdateProfileRequest(String username, ImageData avatar, Map<String, Boolean> notificationSettings, Location geo, Integer distance, User.Params params, List<Long> excludeCategories) {
        this.username = username;
        this.avatar = avatar;
        // The map and the list are kept by reference and are not copied. Later changes to the
        // caller's collections therefore show through the getters.
        this.notificationSettings = notificationSettings;
        this.geo = geo;
        this.distance = distance;
        this.params = params;
        this.excludeCategories = excludeCategories;
    }

    public ImageData getAvatar() {
        return avatar;
    }

    public Integer getDistance() {
        return distance;
    }

    public List<Long> getExcludeCategories() {
        return excludeCategories;
    }

    public Location getGeo() {
        return geo;
    }

    public Map<String, Boolean> getNotificationSettings() {
        return notificationSettings;
    }

    public User.Params getParams() {
        return params;
    }

    public String getUsername() {
        return username;
    }
}
