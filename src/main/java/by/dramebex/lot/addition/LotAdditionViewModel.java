package by.dramebex.lot.addition;

import android.os.Bundle;

import androidx.lifecycle.f0;
import androidx.lifecycle.q0;

import by.dramebex.Repository;
import by.dramebex.SharedPrefsKt;
import by.dramebex.app.R;
import by.dramebex.database.AppDatabase;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.models.Lot;

import bz.cyleria.libs.AppUtilsKt;

import kotlin.x.d.x;

public final class LotAdditionViewModel extends q0 {
    private final long lotId;
    private final f0<Lot> lotLiveData;

    /**
     * The lot id comes from args. The database lot stream reaches lotLiveData only through
     * LotChangeObserver.
     */
    public LotAdditionViewModel(Bundle args) {
        lotId = ExtKt.getLotId(args);
        f0<Lot> liveData = new f0<>();
        // Starts true and is shared with the observer, so only one null from the database is held
        // back.
        x isFirst = new x();
        isFirst.g = true;
        liveData.a(AppDatabase.companion.getInstance().dao().observeLot(lotId), new LotChangeObserver(liveData, isFirst, this));
        lotLiveData = liveData;
    }

    public final long getLotId() {
        return lotId;
    }

    public final f0<Lot> getLotLiveData() {
        return lotLiveData;
    }

    /**
     * Empty text gives a warning string. Untrusted users get the repository's check result.
     * Non-empty text from a trusted user gives null.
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
