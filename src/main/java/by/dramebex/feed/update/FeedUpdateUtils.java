/*
 * Decides per category whether the feed has new lots, using three per-category maps in
 * FeedUpdateInfo and its check time; a missing entry in any map means no new lots.
 */
package by.dramebex.feed.update;

import by.dramebex.models.FeedUpdateInfo;

public final class FeedUpdateUtils {
    public static final boolean hasNewLots(FeedUpdateInfo info, long categoryId) {
        Long updatedTimeValue = (Long) info.getUpdatedTimeByCategoryId().get(categoryId);
        if (updatedTimeValue == null) {
            return false;
        }
        long updatedTime = updatedTimeValue;
        Long updatedFirstLotIdValue = (Long) info.getUpdatedFirstLotIdByCategoryId().get(categoryId);
        if (updatedFirstLotIdValue == null) {
            return false;
        }
        long updatedFirstLotId = updatedFirstLotIdValue;
        Long checkFirstLotIdValue = (Long) info.getCheckFirstLotIdByCategoryId().get(categoryId);
        if (checkFirstLotIdValue == null) {
            return false;
        }
        long checkFirstLotId = checkFirstLotIdValue;
        // Example: update time 100, check time 150, updated first lot 7 versus checked 5 gives
        // true; equal lot ids, or an update time at or after the check time, give false.
        return updatedTime < info.getCheckUpdateTime() && updatedFirstLotId != checkFirstLotId;
    }
}
