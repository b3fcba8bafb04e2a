/*
 * Empty-state block built on layout_empty_general with texts from the empty_notifications
 * resources; its message gets extra top and bottom padding and, when tapped, starts MainActivity
 * through EmptyNotificationsClickListener. The red button is left as the layout defines it.
 * Parcelling stores only a presence marker.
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

public final class EmptyNotifications extends BaseEmptyHost {

    @Override
    protected View createView(ViewGroup container) {
        Intrinsics.checkParameterIsNotNull(container, "container");
        // Inflated detached so layout params come from the container, then added explicitly,
        // because BaseEmptyHost does not add it.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_empty_general, container, false);
        // A null view causes a NullPointerException, never a null return.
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
        emptyTitle.setText(AppUtilsKt.getString2(R.string.empty_notifications_title));
        TextView emptyText = view.findViewById(ViewIds.emptyText);
        emptyText.setText(AppUtilsKt.getString2(R.string.empty_notifications_message));
        // Both paddings are converted from dp: 24 for the bottom and 12 for the top.
        Integer bottomPadding = AppUtilsKt.toDp(24);
        Integer topPadding = AppUtilsKt.toDp(12);
        // Argument order follows the variable names: the second slot is top and the fourth is
        // bottom, while the first and third get null.
        AppUtilsKt.updatePadding(emptyText, null, topPadding, null, bottomPadding);
        emptyText.setOnClickListener(EmptyNotificationsClickListener.INSTANCE);

        return view;
    }


    public static final class EmptyNotificationsCreator implements Parcelable.Creator {
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Non-zero gives a new instance, zero gives null.
            boolean present = in.readInt() != 0;
            return present ? new EmptyNotifications() : null;
        }

        public final Object[] newArray(int size) {
            return new EmptyNotifications[size];
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Always 1, so reading back always builds an instance.
        parcel.writeInt(1);
    }

    public static final Parcelable.Creator CREATOR = new EmptyNotificationsCreator();
}
