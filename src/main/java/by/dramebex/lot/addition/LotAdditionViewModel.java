/*
 * Holds the lot being edited in the lot-addition flow. It reads the lot id from the arguments
 * Bundle and exposes the database's live lot through a MediatorLiveData that LotChangeObserver
 * feeds. It also checks a lot description.
 */
package by.dramebex.lot.addition;

import android.os.Bundle;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import by.dramebex.Repository;
import by.dramebex.SharedPrefsKt;
import by.dramebex.app.R;
import by.dramebex.database.AppDatabase;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.models.Lot;

import bz.cyleria.libs.AppUtilsKt;

import kotlin.jvm.internal.Ref;

public final class LotAdditionViewModel extends ViewModel {
    private final long lotId;
    private final MediatorLiveData<Lot> lotLiveData;

    public LotAdditionViewModel(Bundle args) {
        lotId = ExtKt.getLotId(args);
        MediatorLiveData<Lot> liveData = new MediatorLiveData<>();
        // The flag is shared with the observer so that only the very first null from the database
        // is held back.
        Ref.BooleanRef isFirst = new Ref.BooleanRef();
        isFirst.element = true;
        liveData.addSource(AppDatabase.getInstance().dao().observeLot(lotId), new LotChangeObserver(liveData, isFirst, this));
        lotLiveData = liveData;
    }

    public final long getLotId() {
        return lotId;
    }

    public final MediatorLiveData<Lot> getLotLiveData() {
        return lotLiveData;
    }

    /**
     * Returns a warning for empty text. Otherwise, when isTrusted() is false, it returns the
     * repository's validation result. Non-empty text with isTrusted() true yields null.
     */
    public final CharSequence formatDescription(String text) {
        if (text.length() == 0) {
            return AppUtilsKt.getString(R.string.warn_empty_lot_description);
        }
        if (!SharedPrefsKt.getSettings().isTrusted()) {
            return Repository.INSTANCE.validateMessage(text);
        }
        return null;
    }
}
