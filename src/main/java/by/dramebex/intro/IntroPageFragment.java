/*
 * Displays one intro page's title. The page's Data (a title and an image resource) travels to the
 * fragment as a Parcelable in its arguments bundle under the key "data". newInstance writes it,
 * and onViewCreated reads it back and fills the title view. The image resource is not displayed
 * here. Views are cached per view lifecycle and the cache is emptied in onDestroyView.
 */
package by.dramebex.intro;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import by.dramebex.ViewIds;
import by.dramebex.app.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class IntroPageFragment extends Fragment {
    /**
     * Static factory holder; newInstance is the way to create pages that carry their Data.
     */
    public static final Companion Companion = new Companion(null);
    private HashMap viewCache;

    public static final class Companion {
        static final KProperty[] $$delegatedProperties;

        // Metadata of the "data" property delegated to the arguments bundle
        static {
            PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "data", "getData(Landroid/os/Bundle;)Lby/dramebex/intro/IntroPageFragment$Data;");
            Reflection.property1(property);
            $$delegatedProperties = new KProperty[]{property};
        }

        private Companion() {
        }

        public static final Data access$readData(Companion companion, Bundle bundle) {
            return companion.readData(bundle);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Throws if data is null. Storing Data in the arguments rather than a field lets the
         * fragment manager restore it when the fragment is recreated.
         */
        public final IntroPageFragment newInstance(Data data) {
            Intrinsics.checkParameterIsNotNull(data, "data");
            IntroPageFragment introPageFragment = new IntroPageFragment();
            Bundle bundle = new Bundle();
            writeData(bundle, data);
            introPageFragment.setArguments(bundle);
            return introPageFragment;
        }

        private final Data readData(Bundle bundle) {
            // Returns null when the bundle has no "data" entry, so callers must check the result.
            return (Data) bundle.getParcelable("data");
        }

        private final void writeData(Bundle bundle, Data data) {
            bundle.putParcelable("data", data);
        }
    }

    /**
     * Parcelable value of one page. writeToParcel writes the title and then the image resource,
     * and createFromParcel reads them back in the same order. Changing either side requires
     * changing the other.
     */
    public static final class Data implements Parcelable {
        public static final Parcelable.Creator CREATOR = new ParcelCreator();
        private final int imageRes;
        private final String title;

        public static final class ParcelCreator implements Parcelable.Creator {
            @Override
            public final Data createFromParcel(Parcel parcel) {
                Intrinsics.checkParameterIsNotNull(parcel, "in");
                // If the parcel holds a null string, the Data constructor rejects it by throwing
                // on the null title.
                return new Data(parcel.readString(), parcel.readInt());
            }

            @Override
            public final Data[] newArray(int size) {
                return new Data[size];
            }
        }

        public Data(String title, int imageRes) {
            Intrinsics.checkParameterIsNotNull(title, "title");
            this.title = title;
            this.imageRes = imageRes;
        }

        @Override
        public int describeContents() {
            // Zero means the parcel carries no file descriptors.
            return 0;
        }

        public final int getImageRes() {
            return this.imageRes;
        }

        public final String getTitle() {
            return this.title;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            parcel.writeString(this.title);
            parcel.writeInt(this.imageRes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.fragment_intro_page, viewGroup, false);
        if (inflate == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        Companion companion = Companion;
        Bundle arguments = getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(arguments, "arguments!!");
        Data data = Companion.access$readData(companion, arguments);
        if (data == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        TextView textView = (TextView) getCachedView$app_GiveAwayRelease(ViewIds.title);
        Intrinsics.checkExpressionValueIsNotNull(textView, "title");
        textView.setText(data.getTitle());
    }

    /**
     * Returns null without caching anything while the fragment has no view. Once a view exists,
     * each id is looked up in that view once and then served from the cache.
     */
    public View getCachedView$app_GiveAwayRelease(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Drops the cached views so a later view hierarchy is not served views from the destroyed one.
     */
    public void clearCachedViews() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedViews();
    }
}
