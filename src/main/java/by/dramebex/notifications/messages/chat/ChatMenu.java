/*
 * Builds and shows the chat menu popup for a lot. showChatMenu inflates the popup layout, shows it
 * through LotDetailPopup, then attaches one shared handler to all five menu items. It sets the
 * visibility of four items from the lot's button state, its status, isOwnLot and the isLotOwner
 * argument, while the complain item's visibility is left as the layout sets it. A tap dispatches
 * on the view id to the matching ChatMenuActions call.
 */
package by.dramebex.notifications.messages.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleCoroutineScope;

import by.dramebex.ViewIds;
import by.dramebex.actions.ChatMenuActions;
import by.dramebex.app.R;
import by.dramebex.feed.update.ExtKt;
import by.dramebex.lot.detail.LotDetailPopup;
import by.dramebex.models.Lot;

import bz.cyleria.libs.AppUtilsKt;
import bz.cyleria.libs.FragmentCoroutinesKt;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class ChatMenu {
    public static final void showChatMenu(@NotNull Fragment fragment, @NotNull Lot lot, long chatId, boolean isLotOwner) {
        Intrinsics.checkNotNullParameter(fragment, "$this$showChatMenu");
        Intrinsics.checkNotNullParameter(lot, "lot");
        final FragmentActivity activity = fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // Every action except complaining receives this scope; complaining receives the chat id
        // instead.
        final LifecycleCoroutineScope scope = FragmentCoroutinesKt.getViewLifecycleScope(fragment);
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_chat_menu, null);
        LotDetailPopup lotDetailPopup = LotDetailPopup.INSTANCE;
        Intrinsics.checkNotNullExpressionValue(content, "content");
        final PopupWindow popupWindow = lotDetailPopup.showPopup(activity, content, 0.0f, 0.0f);
        // Runs the action of the tapped menu item and closes the popup
        final class MenuClickHandler extends Lambda implements kotlin.jvm.functions.Function1 {
            MenuClickHandler() {
                super(1);
            }

            public final void onMenuClick(@NotNull View view) {
                Intrinsics.checkNotNullParameter(view, "v");
                switch (view.getId()) {
                    case R.id.menu_complain:
                        ChatMenuActions.INSTANCE.complainInChat(activity, lot, Long.valueOf(chatId));
                        break;
                    case R.id.menu_give_another:
                        ChatMenuActions.INSTANCE.giveAnother(activity, scope, lot);
                        break;
                    case R.id.menu_i_gave_lot:
                        ChatMenuActions.INSTANCE.markLotGiven(activity, scope, lot);
                        break;
                    case R.id.menu_i_got_lot:
                        ChatMenuActions.INSTANCE.markLotReceived(activity, scope, lot);
                        break;
                    case R.id.menu_not_take:
                        ChatMenuActions.INSTANCE.markNotTaken(activity, scope, lot);
                        break;
                }
                // Dismissal follows every tap, including one whose id matches no case, so the
                // popup closes after any item is tapped.
                popupWindow.dismiss();
            }

            /**
             * Function1 entry point used by the click listeners: it casts its argument to View, so
             * anything else throws ClassCastException, and it returns Unit so their non-null check
             * passes.
             */
            @Override
            public Object invoke(Object obj) {
                onMenuClick((View) obj);
                return Unit.INSTANCE;
            }
        }
        // The same handler instance backs every item's listener.
        MenuClickHandler menuClickHandler = new MenuClickHandler();
        View menuPopup = content.findViewById(R.id.popupCard);
        boolean notTakeVisible = true;
        // Gave and got both need an active button and status 2; gave also needs isOwnLot and got
        // needs its negation, so at most one of them shows.
        boolean statusActive = lot.getButtonActive() && lot.getStatus() == 2;
        Intrinsics.checkNotNullExpressionValue(menuPopup, "menuPopup");
        TextView textView = (TextView) menuPopup.findViewById(ViewIds.menu_i_gave_lot);
        textView.setOnClickListener(new ChatMenuClickListener(menuClickHandler));
        AppUtilsKt.setVisibleBy(textView, statusActive && ExtKt.isOwnLot(lot));
        TextView textView2 = (TextView) menuPopup.findViewById(ViewIds.menu_i_got_lot);
        textView2.setOnClickListener(new ChatMenuClickListener(menuClickHandler));
        AppUtilsKt.setVisibleBy(textView2, statusActive && !ExtKt.isOwnLot(lot));
        TextView textView3 = (TextView) menuPopup.findViewById(ViewIds.menu_give_another);
        textView3.setOnClickListener(new ChatMenuClickListener(menuClickHandler));
        // Give-another needs both isLotOwner and isOwnLot.
        AppUtilsKt.setVisibleBy(textView3, isLotOwner && ExtKt.isOwnLot(lot));
        TextView textView4 = (TextView) menuPopup.findViewById(ViewIds.menu_not_take);
        textView4.setOnClickListener(new ChatMenuClickListener(menuClickHandler));
        // Not-take shows only when isLotOwner is true and isOwnLot is false; for example
        // isLotOwner true with isOwnLot false leaves notTakeVisible true, and any other pair
        // clears it.
        if (!isLotOwner || ExtKt.isOwnLot(lot)) {
            notTakeVisible = false;
        }
        AppUtilsKt.setVisibleBy(textView4, notTakeVisible);
        ((TextView) menuPopup.findViewById(ViewIds.menu_complain)).setOnClickListener(new ComplainClickListener(menuClickHandler));
    }
}
