/*
 * Empty-state block for reviews built on layout_empty_general; the mine flag picks between two
 * title and two message strings when the block is built. Nothing in it is tappable, and the red
 * button is left as the layout has it. Only a presence marker is parcelled, so the flag is lost
 * across parcelling.
 */
package by.dramebex.ui.empty;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.dramebex.ViewIds;
import by.dramebex.analytics.ViewExtensionsKt;
import by.dramebex.app.R;
import bz.cyleria.libs.AppUtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyReviews extends BaseEmptyHost {
    /**
     * Read only in createView, so setMine must be called before the block is first built; later
     * changes show only after the block is rebuilt on the next detach and show.
     */
    private boolean mine;

    public final void setMine(boolean mine) {
        this.mine = mine;
    }


    @Override
    protected View createView(ViewGroup container) {
        Intrinsics.checkParameterIsNotNull(container, "container");
        // Inflated detached so the container supplies layout params, then added because
        // BaseEmptyHost never attaches it.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_empty_general, container, false);
        if (view == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        container.addView(view);

        LinearLayout linearLayout = view.findViewById(ViewIds.emptyContent);
        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "view.emptyContent");
        ViewExtensionsKt.setMaterialShadow(linearLayout, AppUtilsKt.toDpF(16), AppUtilsKt.toDp(16), android.graphics.Color.LTGRAY);
        TextView emptyTitle = view.findViewById(ViewIds.emptyTitle);
        Intrinsics.checkExpressionValueIsNotNull(emptyTitle, "view.emptyTitle");
        // mine true picks empty_reviews_my_title and false picks empty_reviews_title; the message
        // below follows the same choice.
        emptyTitle.setText(AppUtilsKt.getString2(mine ? R.string.empty_reviews_my_title : R.string.empty_reviews_title));
        TextView emptyText = view.findViewById(ViewIds.emptyText);
        Intrinsics.checkExpressionValueIsNotNull(emptyText, "view.emptyText");
        emptyText.setText(AppUtilsKt.getString2(mine ? R.string.empty_reviews_my_message : R.string.empty_reviews_message));
        TextView emptyText2 = view.findViewById(ViewIds.emptyText);
        Intrinsics.checkExpressionValueIsNotNull(emptyText2, "view.emptyText");
        // Only the bottom padding is set, to 24 dp.
        AppUtilsKt.updatePadding(emptyText2, null, null, null, Integer.valueOf(AppUtilsKt.toDp(24)));
        return view;
    }


    public static final class EmptyReviewsCreator implements Parcelable.Creator {

        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            boolean present = in.readInt() != 0;
            // A restored instance has mine false, since the flag is not read from the parcel.
            return present ? new EmptyReviews() : null;
        }

        public final Object[] newArray(int size) {
            return new EmptyReviews[size];
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Writes 1 only; mine is not stored.
        parcel.writeInt(1);
    }

    public static final Parcelable.Creator CREATOR = new EmptyReviewsCreator();
}
