/*
 * Request data for creating a story, where most fields are fixed by the constructor and type is
 * always the literal "image". countryCode and data are left null by the constructor and are filled
 * in afterwards through their setters. Callers that need those two values must set them before the
 * object is read.
 */
package by.dramebex.network.request;

import by.dramebex.models.ImageData;

import kotlin.jvm.internal.Intrinsics;

public final class StoryCreateRequest {

  private final Long id;

  private final String button;

  private final String action;

  private final int lifetime;

  private final int distance;

  private final double lat;

  private final double lon;

  /**
   * Not final and not set by the constructor, so it stays null until setCountryCode is called.
   */
  private String countryCode;

  /**
   * Also mutable and null until setData supplies the image data.
   */
  private ImageData data;

  private final String type;

  /**
   * Marked transient, so serializers that honor the modifier skip it and the media URI is kept out
   * of the serialized request.
   */
  private final transient String mediaUri;

  public StoryCreateRequest(Long id, String button, String action, int lifetime, int distance,
      double lat, double lon, String mediaUri) {
    // Only mediaUri is null-checked; id, button and action may arrive as null and are stored as
    // they are.
    Intrinsics.checkNotNullParameter(mediaUri, "mediaUri");
    this.id = id;
    this.button = button;
    this.action = action;
    this.lifetime = lifetime;
    this.distance = distance;
    this.lat = lat;
    this.lon = lon;
    this.mediaUri = mediaUri;

    // type is not a constructor parameter, so every instance gets this same value.
    this.type = "image";
  }

  public final String getAction() {
    return this.action;
  }

  public final String getButton() {
    return this.button;
  }

  public final String getCountryCode() {
    return this.countryCode;
  }

  public final ImageData getData() {
    return this.data;
  }

  public final int getDistance() {
    return this.distance;
  }

  public final Long getId() {
    return this.id;
  }

  public final double getLat() {
    return this.lat;
  }

  public final int getLifetime() {
    return this.lifetime;
  }

  public final double getLon() {
    return this.lon;
  }

  public final String getMediaUri() {
    return this.mediaUri;
  }

  public final String getType() {
    return this.type;
  }

  public final void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public final void setData(ImageData data) {
    this.data = data;
  }
}
