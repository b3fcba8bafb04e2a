/*
 * Callback with a single no-argument notice that the feed was updated.
 */
package by.dramebex.feed.update;

public interface FeedUpdateObserver {
    void onFeedUpdated();
}
