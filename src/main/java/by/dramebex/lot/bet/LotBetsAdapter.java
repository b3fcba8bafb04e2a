/*
 * List adapter for lot bets that returns a LotBetViewHolder for every view type.
 */
package by.dramebex.lot.bet;

import android.view.ViewGroup;

import bz.cyleria.libs.ui.recycler.ListAdapter;

public final class LotBetsAdapter extends ListAdapter {
    public LotBetsAdapter() {
        super(null);
    }

    @Override
    public ListAdapter.ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LotBetViewHolder(parent);
    }
}
