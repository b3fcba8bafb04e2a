/*
 * Immutable pair of a lot id and an integer karma value, set in the constructor and read through
 * two getters.
 */
package by.dramebex.network.request;

public final class AutoUpRequest {

  private final long lotId;

  private final int autoUpKarma;

  public AutoUpRequest(long lotId, int autoUpKarma) {
    this.lotId = lotId;
    this.autoUpKarma = autoUpKarma;
  }

  public final int getAutoUpKarma() {
    return autoUpKarma;
  }

  public final long getLotId() {
    return lotId;
  }
}
