/*
 * Wraps a single long id, fixed at construction and read through getId.
 */
package by.dramebex.network.request;

public final class IdRequest {

  private final long id;

  public IdRequest(long id) {
    this.id = id;
  }

  public final long getId() {
    return id;
  }
}
