/*
 * Empty-state block that reuses layout_empty_general: it hides the red button, sets the title from
 * empty_fav_title and the message from good_luck_finding, and makes the message tappable so it
 * starts MainActivity through EmptyGeneralClickListener. Parcelling carries only a presence
 * marker.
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

import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyGeneral extends BaseEmptyHost {

    @Override
    protected View createView(ViewGroup container) {
        Intrinsics.checkParameterIsNotNull(container, "container");
        // Inflated without attaching so the container supplies layout params; the explicit addView
        // is required because BaseEmptyHost never adds the returned view.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_empty_general, container, false);
        // A null inflate result ends in NullPointerException rather than a null return.
        if (view == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        container.addView(view);

        LinearLayout linearLayout = view.findViewById(ViewIds.emptyContent);
        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "view.emptyContent");
        ViewExtensionsKt.setMaterialShadow(linearLayout, AppUtilsKt.toDpF(16), AppUtilsKt.toDp(16), android.graphics.Color.LTGRAY);
        MaterialButton emptyRedBtn = view.findViewById(ViewIds.emptyRedBtn);
        Intrinsics.checkExpressionValueIsNotNull(emptyRedBtn, "view.emptyRedBtn");
        // The red button in this shared layout is hidden here, while EmptyMyLots shows it.
        AppUtilsKt.setVisibleBy(emptyRedBtn, false);

        TextView emptyTitle = view.findViewById(ViewIds.emptyTitle);
        Intrinsics.checkExpressionValueIsNotNull(emptyTitle, "view.emptyTitle");
        // The title goes through getString2, while the message below is set by resource id
        // directly.
        emptyTitle.setText(AppUtilsKt.getString2(R.string.empty_fav_title));

        TextView emptyText = view.findViewById(ViewIds.emptyText);
        emptyText.setText(R.string.good_luck_finding);
        // Sets 24 dp of bottom padding, in the same argument slot EmptyNotifications names
        // bottomPadding; the other three slots get null.
        AppUtilsKt.updatePadding(emptyText, null, null, null, Integer.valueOf(AppUtilsKt.toDp(24)));
        // Tapping the message text, not a button, is what navigates from this block.
        emptyText.setOnClickListener(EmptyGeneralClickListener.INSTANCE);

        return view;
    }


    public static final class EmptyGeneralCreator implements Parcelable.Creator {
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            boolean present = in.readInt() != 0;
            // Non-zero gives a new instance, zero gives null.
            return present ? new EmptyGeneral() : null;
        }

        public final Object[] newArray(int size) {
            return new EmptyGeneral[size];
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Writes 1 only, since the block holds no state to save.
        parcel.writeInt(1);
    }

    public static final Parcelable.Creator CREATOR = new EmptyGeneralCreator();
}
