/*
 * Binds one LotBet row: user name, a 40 dp avatar and the bet amount. Name and amount are drawn in
 * fake bold when the bet is the user's own. Tapping an own bet shakes the user name. Tapping any
 * other bet opens that bettor's profile, with the launch path chosen by the hosting activity.
 * Child views are found through a per-holder cache keyed by view id.
 */
package by.dramebex.lot.bet;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dramebex.ViewIds;
import by.dramebex.activity.MainActivity;
import by.dramebex.activity.NavigationPointKt;
import by.dramebex.analytics.ViewExtensionsKt;
import by.dramebex.app.R;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.models.LotBet;
import by.dramebex.profile.AnotherProfileActivity;

import bz.cyleria.libs.AppUtilsKt;
import bz.cyleria.libs.ui.recycler.ListAdapter;
import bz.cyleria.libs.ui.recycler.TaggedValue;
import cyleria.libs.ui.CircleImageView;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

final class LotBetViewHolder extends ListAdapter.ViewHolder<LotBet> {
    /**
     * Created on first lookup; maps view ids to views under this holder's item view and is never
     * cleared, which works because a holder keeps the same item view.
     */
    private HashMap cachedViews;

    public LotBetViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_list_user_bet, null);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The bet is read at click time through getData(), so a recycled holder acts on
                // whatever bet it is currently bound to.
                if (ExtKt.isOwnBet(LotBetViewHolder.this.getData())) {
                    TextView userName = (TextView) LotBetViewHolder.this.findCachedView(ViewIds.userName);
                    Intrinsics.checkNotNullExpressionValue(userName, "userName");
                    AppUtilsKt.shakeAnimate(userName, false);
                } else {
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    // Inside MainActivity the profile intent goes through
                    // startWithNavigationPoint; any other host starts the profile screen directly
                    // through the companion's start.
                    if (AppUtilsKt.getActivity(view) instanceof MainActivity) {
                        Context context = view.getContext();
                        Intrinsics.checkNotNullExpressionValue(context, "it.context");
                        AnotherProfileActivity.Companion profileCompanion = AnotherProfileActivity.Companion;
                        Context profileContext = view.getContext();
                        Intrinsics.checkNotNullExpressionValue(profileContext, "it.context");
                        NavigationPointKt.startWithNavigationPoint(context,
                                profileCompanion.createIntent(profileContext, LotBetViewHolder.this.getData().getUser().getId()));
                    } else {
                        AnotherProfileActivity.Companion profileCompanion = AnotherProfileActivity.Companion;
                        Context context = view.getContext();
                        Intrinsics.checkNotNullExpressionValue(context, "it.context");
                        profileCompanion.start(context, LotBetViewHolder.this.getData().getUser().getId());
                    }
                }
            }
        });
    }

    @Override
    public void bind(TaggedValue listItem) {
        // The listItem argument is not used; every value comes from the holder's current data.
        LotBet bet = getData();
        TextView textView = (TextView) findCachedView(ViewIds.userName);
        Intrinsics.checkNotNullExpressionValue((Object) textView, "userName");
        textView.setText(bet.getUser().getUsername());
        CircleImageView circleImageView = (CircleImageView) findCachedView(ViewIds.avatar);
        Intrinsics.checkNotNullExpressionValue((Object) circleImageView, "avatar");
        ViewExtensionsKt.loadImage(circleImageView, bet.getUser().getAvatar(), Integer.valueOf(AppUtilsKt.toDp(Integer.valueOf(40))), null, Integer.valueOf(R.color.image_placeholder), null, null, null);
        textView = (TextView) findCachedView(ViewIds.userName);
        Intrinsics.checkNotNullExpressionValue((Object) textView, "userName");
        TextPaint paint = textView.getPaint();
        Intrinsics.checkNotNullExpressionValue((Object) paint, "userName.paint");
        // Set on every bind, true or false, so a recycled holder does not keep bold text from a
        // previous own bet.
        paint.setFakeBoldText(ExtKt.isOwnBet(bet));
        textView = (TextView) findCachedView(ViewIds.bet);
        Intrinsics.checkNotNullExpressionValue((Object) textView, "bet");
        paint = textView.getPaint();
        Intrinsics.checkNotNullExpressionValue((Object) paint, "bet.paint");
        paint.setFakeBoldText(ExtKt.isOwnBet(bet));
        textView = (TextView) findCachedView(ViewIds.bet);
        Intrinsics.checkNotNullExpressionValue((Object) textView, "bet");
        textView.setText(String.valueOf(bet.getAmount()));
    }

    /**
     * A missing cache entry falls back to findViewById on the container view. With no container
     * view the method returns null and caches nothing.
     */
    public View findCachedView(int i) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view = (View) this.cachedViews.get(i);
        if (view == null) {
            View containerView = getContainerView();
            if (containerView == null) {
                return null;
            }
            view = containerView.findViewById(i);
            this.cachedViews.put(i, view);
        }
        return view;
    }
}
