/*
 * Forwards lot changes from the database to the view model's MediatorLiveData, except for the
 * first null.
 */
package by.dramebex.lot.addition;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import by.dramebex.Repository;
import by.dramebex.models.Lot;

import kotlin.jvm.internal.Ref;

final class LotChangeObserver implements Observer<Lot> {
    final MediatorLiveData liveData;
    final Ref.BooleanRef isFirst;
    final LotAdditionViewModel viewModel;

    LotChangeObserver(MediatorLiveData liveData, Ref.BooleanRef isFirst, LotAdditionViewModel viewModel) {
        this.liveData = liveData;
        this.isFirst = isFirst;
        this.viewModel = viewModel;
    }

    // The first null is not published; it triggers a repository call with the lot id instead.
    @Override
    public final void onChanged(Lot t) {
        // Once the flag is cleared, later nulls are published like any other value, as is every
        // non-null lot.
        if (t == null) {
            Ref.BooleanRef next = isFirst;
            if (next.element) {
                next.element = false;
                Repository.INSTANCE.subscribeChat(viewModel.getLotId());
                return;
            }
        }
        liveData.setValue(t);
    }
}
