/*
 * Empty-state block for the feed: inflates layout_empty_feed into the container, shades its
 * content panel and wires three buttons to shared listeners for the lots filter, inviting friends
 * and lot creation. As a Parcelable it holds no data, so writing and reading only pass a presence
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

public final class EmptyFeed extends BaseEmptyHost {

    @Override
    protected View createView(ViewGroup container) {
        Intrinsics.checkParameterIsNotNull(container, "container");
        // Passing the container with attachToRoot false gives the view layout params for that
        // container type; it is then added explicitly below, which BaseEmptyHost relies on.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_empty_feed, container, false);
        // throwNpe throws here, so createView never returns null.
        if (view == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        container.addView(view);

        LinearLayout linearLayout = view.findViewById(ViewIds.emptyFeedContent);
        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "view.emptyFeedContent");
        // The shadow helper gets 16 dp twice, once as float and once as int, plus light gray.
        ViewExtensionsKt.setMaterialShadow(linearLayout, AppUtilsKt.toDpF(16), AppUtilsKt.toDp(16), android.graphics.Color.LTGRAY);

        ((TextView) view.findViewById(ViewIds.filterBtn)).setOnClickListener(FilterClickListener.INSTANCE);
        ((MaterialButton) view.findViewById(ViewIds.inviteBtn)).setOnClickListener(InviteClickListener.INSTANCE);
        ((MaterialButton) view.findViewById(ViewIds.addLotBtn)).setOnClickListener(AddLotClickListener.INSTANCE);

        return view;
    }


    public static final class EmptyFeedCreator implements Parcelable.Creator {
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Any non-zero int restores a fresh instance; 0 yields null.
            boolean present = in.readInt() != 0;
            return present ? new EmptyFeed() : null;
        }

        public final Object[] newArray(int size) {
            return new EmptyFeed[size];
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Always writes 1, so the creator above always returns a new instance.
        parcel.writeInt(1);
    }

    public static final Parcelable.Creator CREATOR = new EmptyFeedCreator();
}
