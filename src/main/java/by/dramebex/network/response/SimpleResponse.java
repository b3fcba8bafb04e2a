/*
 * Wraps a single boolean result set at construction and read back through getResult.
 */
package by.dramebex.network.response;

public final class SimpleResponse {

  private final boolean result;

  public SimpleResponse(boolean result) {
    this.result = result;
  }

  public final boolean getResult() {
    return this.result;
  }
}
