/*
 * Empty-state block showing one caller-supplied string in layout_empty_simply, or the empty_simple
 * resource text by default. Unlike the other blocks it parcels real data: the text is written as a
 * string and read back into a new instance.
 */
package by.dramebex.ui.empty;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dramebex.ViewIds;
import by.dramebex.app.R;
import bz.cyleria.libs.AppUtilsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EmptySimple extends BaseEmptyHost {
    public static final Parcelable.Creator CREATOR = new EmptySimpleCreator();
    /**
     * Never null, because the constructor rejects null.
     */
    private final String text;

    public EmptySimple(String text) {
        super();
        Intrinsics.checkParameterIsNotNull(text, "text");
        this.text = text;
    }

    @Override
    protected View createView(ViewGroup container) {
        Intrinsics.checkParameterIsNotNull(container, "container");

        // Inflated detached so layout params come from the container, then added, since
        // BaseEmptyHost does not do it.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_empty_simply, container, false);

        container.addView(view);

        Intrinsics.checkExpressionValueIsNotNull(view, "view");

        TextView emptyText = view.findViewById(ViewIds.emptyText);
        Intrinsics.checkExpressionValueIsNotNull(emptyText, "view.emptyText");
        emptyText.setText(this.text);

        return view;
    }

    // Бит 1 маски означает текст по умолчанию
    public EmptySimple() {
        this(null, 1, null);
    }

    public EmptySimple(String text, int mask, DefaultConstructorMarker marker) {
        // Example: mask 1 gives 1 & 1 = 1, so the default text is used and text is ignored; mask 0
        // gives 0 and keeps the given text.
        this((mask & 1) != 0 ? AppUtilsKt.getString2(R.string.empty_simple) : text);
    }

    public static final class EmptySimpleCreator implements Parcelable.Creator {

        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");

            // A null string read here fails the constructor's null check.
            return new EmptySimple(in.readString());
        }

        public final Object[] newArray(int size) {
            return new EmptySimple[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // The text written here is what createFromParcel reads back.
        parcel.writeString(this.text);
    }

}
