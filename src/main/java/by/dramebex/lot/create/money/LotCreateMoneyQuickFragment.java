/*
 * Builds the quick money-lot creation screen on top of LotCreateBaseFragment. onViewCreated wires
 * the toolbar to scrolling, the tooltip and link clicks, and the giveaway switch. It then binds
 * six section controllers to the view model and keeps the switch in step with the view model's
 * state. Views come through findCachedView. The id cache and the lazily built controller list both
 * belong to one view and are reset in onDestroyView.
 */
package by.dramebex.lot.create.money;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import by.dramebex.app.R;
import by.dramebex.lot.create.LotCreateBaseFragment;
import by.dramebex.lot.create.LotCreateState;
import by.dramebex.ui.Tooltip;
import by.dramebex.ui.tags.TagsView;

import clicks.ClickDebounce;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import common.ViewIds;

import controllers.CategoriesController;
import controllers.DescriptionController;
import controllers.GeoController;
import controllers.ImagesController;
import controllers.LotCreateController;
import controllers.PromoteController;

import extensions.ViewExtensions;

import ie.j_2;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import pricing.PriceController;

import views.ImageLoader;

public final class LotCreateMoneyQuickFragment extends LotCreateBaseFragment {

	/**
	 * Maps ids to views found in the current root. Only successful lookups are stored, and
	 * onDestroyView empties it.
	 */
	public Map<Integer, View> viewCache = new LinkedHashMap<>();

	private final int layoutResId = R.layout.fragment_lot_create_money_quick;
	/**
	 * Built on the first getBlocks call, which comes in onViewCreated after super, when the stubs
	 * and containers can be found. Later calls return the same controllers until onDestroyView,
	 * which starts a new set for the next view.
	 */
	private final Function0 blocksFactory = new Function0() {
		@Override
		public final List<LotCreateController> invoke() {
			// Each controller gets the current view lifecycle owner and its stub or container. The
			// geo, images and categories controllers also get a handler that calls back into this
			// fragment.
			return j_2.j(
					new PromoteController(getViewLifecycleOwner(), (ViewStub) findCachedView(ViewIds.promoteStub)),
					new PriceController(getViewLifecycleOwner(), (ViewStub) findCachedView(ViewIds.priceStub)),
					new GeoController(getViewLifecycleOwner(), (ViewStub) findCachedView(ViewIds.geoStub), new LocationClickHandler(LotCreateMoneyQuickFragment.this)),
					new ImagesController(getViewLifecycleOwner(), (MaterialCardView) findCachedView(ViewIds.imagesContainer), new AddImageClickHandler(LotCreateMoneyQuickFragment.this)),
					new CategoriesController(getViewLifecycleOwner(), findCachedView(ViewIds.categories), new CategoryClickHandler(LotCreateMoneyQuickFragment.this)),
					new DescriptionController(getViewLifecycleOwner(), (EditText) findCachedView(ViewIds.editDesc))
			);
		}
	};
	/**
	 * Not final, because onDestroyView swaps in a fresh lazy over the same factory.
	 */
	private Lazy blocks = LazyKt.lazy(blocksFactory);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(view, "view");
		super.onViewCreated(view, savedInstanceState);

		ImageLoader.bindToolbarToScroll((NestedScrollView) findCachedView(ViewIds.scrollView), (LinearLayout) findCachedView(ViewIds.toolbar));

		// Mask 1: the click delay keeps its default value
		ClickDebounce.setOnClick$default((ImageButton) findCachedView(ViewIds.tagsInfoBtn), 0L, new Function1() {
			public final void invoke(View it) {
				Intrinsics.checkNotNullParameter(it, "it");

				// Anchors the tooltip to the create chip when the tags view has one, and otherwise
				// to the tags view itself.
				final View anchor = getTagsView().findViewById(R.id.chipCreate);
				// The horizontal offset is 0 for the tags view. For the chip, the offset is half
				// of its width minus 32dp: if dpToPx(32) gives 64, a 200px chip gets (200 - 64) /
				// 2 = 68.
				final View anchor1 = anchor == null ? getTagsView() : anchor;

				// Mask 8: the vertical offset keeps its default value
				Tooltip.show$default(Tooltip.INSTANCE, anchor1, getString(R.string.add_keyword_hint), anchor1 == getTagsView() ? 0 : (anchor1.getWidth() - ViewExtensions.dpToPx(32)) / 2, 0, 8, null);
			}

			@Override
			public Object invoke(Object p1) {
				invoke((View) p1);
				return Unit.INSTANCE;
			}
		}, 1, null);
		((SwitchMaterial) findCachedView(ViewIds.sellOnGiveawaySwitch)).setOnCheckedChangeListener((button, checked) -> onSellOnGiveawaysChanged(LotCreateMoneyQuickFragment.this, button, checked));

		ClickDebounce.setOnClick$default((ImageButton) findCachedView(ViewIds.sellOnGiveawayInfo), 0L, OpenInfoLinkClick.INSTANCE, 1, null);
		ClickDebounce.setOnClick$default((TextView) findCachedView(ViewIds.btnRules), 0L, OpenRulesLinkClick.INSTANCE, 1, null);

		for (LotCreateController block : getBlocks()) {
			block.bind(getViewModel());
		}

		// State updates drive the switch. setChecked fires the change listener only when the value
		// differs, so writing back to state does not loop.
		ViewExtensions.observe(getViewModel().getStateData(), getViewLifecycleOwner(), new Function1() {
			public final void invoke(LotCreateState it) {
				Intrinsics.checkNotNullParameter(it, "it");

				((SwitchMaterial) findCachedView(ViewIds.sellOnGiveawaySwitch)).setChecked(it.getSellOnGiveaways());
			}

			@Override
			public Object invoke(Object p1) {
				invoke((LotCreateState) p1);
				return Unit.INSTANCE;
			}
		});

		// Caps the title at screen width minus 160dp: if dpToPx(160) gives 480, a 1080px screen
		// leaves 600px.
		final int offset = ViewExtensions.dpToPx(160);
		((TextView) findCachedView(ViewIds.sellOnGiveawayTitle)).setMaxWidth(ViewExtensions.getScreenWidth(requireActivity()) - offset);
	}

	private final List<LotCreateController> getBlocks() {
		// The lazy runs the factory at most once per lazy instance and holds the resulting list.
		return (List) blocks.getValue();
	}

	/**
	 * Writes the switch value into the object from getState(). The observer in onViewCreated
	 * handles the reverse direction.
	 */
	private static final void onSellOnGiveawaysChanged(LotCreateMoneyQuickFragment fragment, CompoundButton button, boolean checked) {
		Intrinsics.checkNotNullParameter(fragment, "this$0");

		fragment.getState().setSellOnGiveaways(checked);
	}

	@Override
	protected TagsView getTagsView() {
		TagsView v = (TagsView) findCachedView(ViewIds.tagsView);
		// Throws instead of returning null when the view is not in the current root.
		// getActionButton follows the same rule.
		Intrinsics.checkNotNull(v);
		return v;
	}

	@Override
	protected MaterialButton getActionButton() {
		MaterialButton v = (MaterialButton) findCachedView(ViewIds.actionButton);
		Intrinsics.checkNotNull(v);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Clearing the cache and replacing the lazy make the next onViewCreated look up the new
		// root's views. It also builds controllers with the new lifecycle owner, instead of
		// reusing ones tied to the destroyed view.
		clearViewCache();
		blocks = LazyKt.lazy(blocksFactory);
	}

	@Override
	public void clearViewCache() {
		viewCache.clear();
	}

	// Looks a view up in the fragment's root once and keeps it by id
	@Override
	public View findCachedView(int id) {
		Map<Integer, View> cache = this.viewCache;
		Object value = cache.get(Integer.valueOf(id));
		if (value == null) {
			View root = this.getView();
			View found = root == null ? null : root.findViewById(id);
			// Misses return null without caching, including when getView is null before creation
			// or after destruction, so a later call tries again.
			if (found == null) {
				return null;
			} else {
				Integer key = Integer.valueOf(id);
				cache.put(key, found);
				value = found;
			}
		}

		return (View) value;
	}

	@Override
	protected int getStubLayoutRes() {
		return this.layoutResId;
	}
}
