/*
 * Runs a three-page intro carousel: a ViewPager of IntroPageFragment pages, a page indicator, one
 * shared image view and a next button. Each page's title comes from the matching entry in pages.
 * Its image is loaded with Picasso into the activity's own image view whenever the selected page
 * changes. The next button moves forward one page. On the last page it records that the intro was
 * shown, opens LoginActivity and finishes this activity. View lookups go through a lazily built
 * id-to-view cache.
 */
package by.dramebex.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import by.dramebex.SharedPrefsKt;
import by.dramebex.ViewIds;
import by.dramebex.activity.BaseActivity;
import by.dramebex.app.R;
import by.dramebex.login.LoginActivity;
import by.dramebex.ui.PageIndicatorView;
import by.dramebex.ui.TabsPagerAdapter;

import bz.cyleria.libs.AppUtilsKt;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.MemoryPolicy;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IntroActivity extends BaseActivity {
    /**
     * Static handle used by other screens to launch this activity through start.
     */
    public static final Companion companion = new Companion(null);

    /**
     * Page titles are resolved when the activity object is constructed. Index order here must
     * match pageItems and the indices passed to loadPageImage.
     */
    private final IntroPageFragment.Data[] pages = {
            new IntroPageFragment.Data(AppUtilsKt.getString2(R.string.intro_title_1), R.drawable.intro_1),
            new IntroPageFragment.Data(AppUtilsKt.getString2(R.string.intro_title_2), R.drawable.intro_2),
            new IntroPageFragment.Data(AppUtilsKt.getString2(R.string.intro_title_3), R.drawable.intro_3)
    };
    /**
     * One adapter item per page. Each factory builds a new IntroPageFragment from the pages entry
     * at the same index every time it is invoked, and its length decides which page counts as the
     * last.
     */
    private final TabsPagerAdapter.TabItem[] pageItems = {
            new TabsPagerAdapter.TabItem(null, new Function0<IntroPageFragment>() {
                @Override
                public final IntroPageFragment invoke() {
                    return IntroPageFragment.Companion.newInstance(IntroActivity.access$getPages$p(IntroActivity.this)[0]);
                }
            }, 1, null),
            new TabsPagerAdapter.TabItem(null, new Function0<IntroPageFragment>() {
                @Override
                public final IntroPageFragment invoke() {
                    return IntroPageFragment.Companion.newInstance(IntroActivity.access$getPages$p(IntroActivity.this)[1]);
                }
            }, 1, null),
            new TabsPagerAdapter.TabItem(null, new Function0<IntroPageFragment>() {
                @Override
                public final IntroPageFragment invoke() {
                    return IntroPageFragment.Companion.newInstance(IntroActivity.access$getPages$p(IntroActivity.this)[2]);
                }
            }, 1, null)
    };
    /**
     * Maps view ids to the views found for them; it stays null until the first lookup.
     */
    private HashMap viewCache;

    public IntroActivity() {
        super();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Throws if context is null and starts the activity with a plain explicit intent and no
         * flags.
         */
        public final void start(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            context.startActivity(new Intent(context, IntroActivity.class));
        }
    }

    /**
     * Static accessors that let the anonymous listener and factory classes reach this activity's
     * private fields and methods.
     */
    public static final IntroPageFragment.Data[] access$getPages$p(IntroActivity introActivity) {
        return introActivity.pages;
    }

    public static final TabsPagerAdapter.TabItem[] access$getPageItems$p(IntroActivity introActivity) {
        return introActivity.pageItems;
    }

    public static final void access$goNext(IntroActivity introActivity) {
        introActivity.goNext();
    }

    /**
     * The index i must be 0 to 2, or reading pages throws. fit() scales the image to the image
     * view's measured size. The two memory policies skip both reading from and writing to
     * Picasso's memory cache, so each page change decodes the drawable again.
     */
    private final void loadPageImage(int i) {
        RequestCreator requestCreator = Picasso.get().load(this.pages[i].getImageRes());
        requestCreator.fit();
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        requestCreator.into((ImageView) getCachedView$app_GiveAwayRelease(ViewIds.image));
    }

    /**
     * The listener pads the inner content view by the system window insets on all four sides. This
     * keeps the content clear of the bars while the root draws behind them. The insets are
     * returned unchanged, so they are not marked as consumed.
     */
    private final void setupWindowInsets() {
        FrameLayout frameLayout = (FrameLayout) getCachedView$app_GiveAwayRelease(ViewIds.root);
        Intrinsics.checkExpressionValueIsNotNull(frameLayout, "root");
        // Lay the content out behind the status and navigation bars
        frameLayout.setSystemUiVisibility(1792);
        ((FrameLayout) getCachedView$app_GiveAwayRelease(ViewIds.root)).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                FrameLayout frameLayout2 = (FrameLayout) IntroActivity.this.getCachedView$app_GiveAwayRelease(ViewIds.content);
                Intrinsics.checkExpressionValueIsNotNull(frameLayout2, "content");
                Intrinsics.checkExpressionValueIsNotNull(windowInsets, "insets");
                AppUtilsKt.updatePadding(frameLayout2, Integer.valueOf(windowInsets.getSystemWindowInsetLeft()), Integer.valueOf(windowInsets.getSystemWindowInsetTop()), Integer.valueOf(windowInsets.getSystemWindowInsetRight()), Integer.valueOf(windowInsets.getSystemWindowInsetBottom()));
                return windowInsets;
            }
        });
    }

    /**
     * With three items the last index is 2. At page 2 the intro flag is saved, login is started
     * and the activity finishes. At page 0 the pager moves to page 1. The early return keeps the
     * pager from advancing after finish.
     */
    private final void goNext() {
        ViewPager viewPager = (ViewPager) getCachedView$app_GiveAwayRelease(ViewIds.viewPager);
        Intrinsics.checkExpressionValueIsNotNull(viewPager, "viewPager");
        int currentItem = viewPager.getCurrentItem();
        TabsPagerAdapter.TabItem[] tabItems = this.pageItems;
        if (currentItem == tabItems.length - 1) {
            SharedPrefsKt.getSettings().setIntroShown(true);
            LoginActivity.companion.start(this);
            finish();
            return;
        }
        Intrinsics.checkExpressionValueIsNotNull(viewPager, "viewPager");
        viewPager.setCurrentItem(currentItem + 1);
    }

    /**
     * Static hook called from the page-selection callback; it only reloads the shared image for
     * page i.
     */
    public static final void onPageChanged(IntroActivity introActivity, int i) {
        introActivity.loadPageImage(i);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_intro);
        setupWindowInsets();
        ((MaterialButton) getCachedView$app_GiveAwayRelease(ViewIds.btnNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                IntroActivity.access$goNext(IntroActivity.this);
            }
        });
        ViewPager viewPager = (ViewPager) getCachedView$app_GiveAwayRelease(ViewIds.viewPager);
        Intrinsics.checkExpressionValueIsNotNull(viewPager, "viewPager");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "supportFragmentManager");
        // The adapter receives pageItems, so the pager has exactly as many pages as that array.
        viewPager.setAdapter(new TabsPagerAdapter(supportFragmentManager, this.pageItems));
        PageIndicatorView pageIndicatorView = (PageIndicatorView) getCachedView$app_GiveAwayRelease(ViewIds.pagerIndicator);
        ViewPager viewPager2 = (ViewPager) getCachedView$app_GiveAwayRelease(ViewIds.viewPager);
        Intrinsics.checkExpressionValueIsNotNull(viewPager2, "viewPager");
        // The indicator is bound after the adapter is set, so it is tied to the pager that now
        // holds the three pages.
        pageIndicatorView.setViewPager(viewPager2);
        ViewPager viewPager3 = (ViewPager) getCachedView$app_GiveAwayRelease(ViewIds.viewPager);
        Intrinsics.checkExpressionValueIsNotNull(viewPager3, "viewPager");
        // The last page shows "start" instead of "next"; each page loads its own image
        AppUtilsKt.onPageSelected(viewPager3, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer page) {
                ((MaterialButton) IntroActivity.this.getCachedView$app_GiveAwayRelease(ViewIds.btnNext))
                        .setText(page == IntroActivity.access$getPageItems$p(IntroActivity.this).length - 1 ? R.string.start
                        : R.string.next);
                IntroActivity.onPageChanged(IntroActivity.this, page);
                return Unit.INSTANCE;
            }
        });
        // The first page's image is loaded directly here. Later images are loaded by the selection
        // callback.
        loadPageImage(0);
    }

    /**
     * A lookup that finds nothing stores null. Because a null entry reads back as a miss, the next
     * call for that id searches again instead of returning a stale miss.
     */
    public View getCachedView$app_GiveAwayRelease(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
