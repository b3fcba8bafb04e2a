package by.dramebex.lot.bet;

import android.view.ViewGroup;

import cyleria.libs.ui.ListAdapter;

/**
 * Has one view type: every item is built as a LotBetViewHolder.
 */
public final class LotBetsAdapter extends ListAdapter {
    public LotBetsAdapter() {
        super(null, 1, null);
    }

    @Override
    public ListAdapter.ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LotBetViewHolder(parent);
    }
}
