package by.dramebex.lot.addition;

import androidx.lifecycle.f0;
import androidx.lifecycle.i0;

import by.dramebex.Repository;
import by.dramebex.models.Lot;

import kotlin.x.d.x;

/**
 * Passes database lot changes on to the view model's live data.
 */
final class LotChangeObserver implements i0<Lot> {
    final f0 liveData;
    final x isFirst;
    final LotAdditionViewModel viewModel;

    LotChangeObserver(f0 liveData, x isFirst, LotAdditionViewModel viewModel) {
        this.liveData = liveData;
        this.isFirst = isFirst;
        this.viewModel = viewModel;
    }

    // The first null is not published; it triggers a repository call with the lot id instead.
    @Override
    public final void onChanged(Lot t) {
        // Any null after the first, and every lot, falls through to the last line.
        if (t == null) {
            x next = isFirst;
            if (next.g) {
                next.g = false;
                Repository.INSTANCE.subscribeChat(viewModel.getLotId());
                return;
            }
        }
        liveData.b(t);
    }
}
