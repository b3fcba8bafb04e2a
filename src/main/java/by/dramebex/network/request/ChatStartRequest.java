/*
 * Immutable request holding a lot id, a message and an optional companion id, all set once in the
 * constructor.
 */
package by.dramebex.network.request;

public final class ChatStartRequest {

  private final long lotId;

  private final String message;

  /**
   * Boxed Long, so it may be null; neither it nor message is null-checked in the constructor.
   */
  private final Long companionId;

  public ChatStartRequest(long lotId, String message, Long companionId) {
    this.lotId = lotId;
    this.message = message;
    this.companionId = companionId;
  }

  public final Long getCompanionId() {
    return this.companionId;
  }

  public final long getLotId() {
    return this.lotId;
  }

  public final String getMessage() {
    return this.message;
  }
}
