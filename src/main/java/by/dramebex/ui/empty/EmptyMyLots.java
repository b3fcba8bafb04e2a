/*
 * Empty-state block on layout_empty_general with title and message from the empty_my_lots
 * resources; it turns the red button into a give_things action with the ic_plus icon that opens
 * lot creation. Like the other marker-only blocks, it writes nothing but a presence flag when
 * parcelled.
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

public final class EmptyMyLots extends BaseEmptyHost {

    @Override
    protected View createView(ViewGroup container) {
        Intrinsics.checkParameterIsNotNull(container, "container");

        // Not attached on inflate so the container provides layout params; attached by addView
        // below, which BaseEmptyHost depends on.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_empty_general, container, false);

        if (view == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        container.addView(view);

        LinearLayout linearLayout = view.findViewById(ViewIds.emptyContent);
        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "view.emptyContent");
        ViewExtensionsKt.setMaterialShadow(linearLayout, AppUtilsKt.toDpF(16), AppUtilsKt.toDp(16), android.graphics.Color.LTGRAY);
        ((TextView) view.findViewById(ViewIds.emptyTitle)).setText(R.string.empty_my_lots_title);
        ((TextView) view.findViewById(ViewIds.emptyText)).setText(R.string.empty_my_lots_message);

        MaterialButton materialButton = view.findViewById(ViewIds.emptyRedBtn);
        // Of the blocks shown, only this one makes the red button visible; EmptyGeneral hides it
        // in the same layout.
        AppUtilsKt.setVisibleBy(materialButton, true);
        materialButton.setText(R.string.give_things);
        materialButton.setIconResource(R.drawable.ic_plus);
        // Opens lot creation, passing "my_empty_list" where the feed button passes "empty_list".
        materialButton.setOnClickListener(EmptyMyLotsClickListener.INSTANCE);

        return view;
    }


    public static final class EmptyMyLotsCreator implements Parcelable.Creator {
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");

            // Zero restores null, any other value a new instance.
            boolean present = in.readInt() != 0;

            return present ? new EmptyMyLots() : null;
        }


        public final Object[] newArray(int size) {
            return new EmptyMyLots[size];
        }
    }

    public int describeContents() {
        return 0;
    }


    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");

        // Writes just 1; nothing else is stored.
        parcel.writeInt(1);
    }

    public static final Parcelable.Creator CREATOR = new EmptyMyLotsCreator();
}
