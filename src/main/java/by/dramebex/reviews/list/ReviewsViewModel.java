/*
 * Holds the review list state for one user. A loader running in the view model's coroutine scope
 * supplies the review items, the pagination loading state and whether any reviews exist. Because
 * it runs in that scope, its work is cancelled when the view model is cleared. The review count
 * comes separately from the user record observed in the app database.
 */
package by.dramebex.reviews.list;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import by.dramebex.database.AppDatabase;
import by.dramebex.ui.progress.LoadingLiveData;

import bz.cyleria.libs.ui.recycler.TaggedValue;

import java.util.List;

public final class ReviewsViewModel extends ViewModel {
    private final long userId;
    private final ReviewsLoader lotsController;
    private final MutableLiveData<List<TaggedValue>> reviews;
    private final LoadingLiveData paginator;
    private final LiveData<Boolean> hasReviews;
    private final LiveData<Integer> reviewsCount;

    public ReviewsViewModel(long userId) {
        this.userId = userId;
        lotsController = new ReviewsLoader(ViewModelKt.getViewModelScope(this), this.userId);
        reviews = lotsController.getReviewsLiveData();
        paginator = lotsController.getReviewsLoadingLiveData();
        hasReviews = lotsController.getReviewsAvailable();
        // Transformations.map runs the mapper again each time the stored user changes, so the
        // count follows the database rather than the loaded pages.
        reviewsCount = Transformations.map(AppDatabase.Companion.getInstance().dao().observeUser(this.userId),
                ReviewsCountMapper.INSTANCE);
    }

    public final MutableLiveData<List<TaggedValue>> getReviews() {
        return reviews;
    }

    public final LoadingLiveData getPaginator() {
        return paginator;
    }

    public final LiveData<Boolean> getHasReviews() {
        return hasReviews;
    }

    public final LiveData<Integer> getReviewsCount() {
        return reviewsCount;
    }
}
