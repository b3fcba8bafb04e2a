/*
 * Defines the fixed set of lot groups for one personal feed screen, on top of BaseMyLotsViewModel.
 * createPages returns seven FeedPage objects. Each has a title read from string resources, a
 * header color pair and a fresh progress state. Each state carries a callback object that forwards
 * that state to this view model's bind method. Lots can later be filled in per page through
 * FeedPage.setLots.
 */
package by.dramebex.feed.my;

import by.dramebex.app.R;
import by.dramebex.network.Services;
import by.dramebex.ui.AltColorPair;
import by.dramebex.ui.DefaultColorPair;
import by.dramebex.ui.GroupViewHolder;
import by.dramebex.ui.progress.ProgressViewHolder;
import bz.cyleria.libs.AppUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class MyFeedPages extends BaseMyLotsViewModel {

    /**
     * Every instance passes the bet feed type and the string FEED_WANT_ to the base class. Two of
     * the pages built below name bet_participant instead.
     */
    public MyFeedPages() {
        super(Services.FeedType.bet, "FEED_WANT_");
    }

    /**
     * Each call builds a new array, new states and new callback objects. The entry ids still stay
     * the same between calls as long as the resource titles do, because FeedPage derives them from
     * the title text.
     */
    @Override
    public FeedPage[] createPages() {
        // Kotlin function reference to bind, with this view model bound as the receiver. The
        // untyped invoke casts its argument to State, calls bind and returns Unit.
        // FunctionReference equality compares owner, name, signature and receiver, so all seven
        // binder classes built for the same model compare equal.
        final class ProgressBinder1 extends FunctionReference implements Function1 {
            @Override
            public Object invoke(Object state) {
                // An argument that is not a State throws ClassCastException here before bind is
                // reached.
                invoke((ProgressViewHolder.State) state);
                return Unit.INSTANCE;
            }

            /**
             * receiver is the model given to the constructor. It is declared as Object, hence the
             * cast back to MyFeedPages.
             */
            public final void invoke(ProgressViewHolder.State state) {
                ((MyFeedPages) receiver).bind(state);
            }

            /**
             * Arity 1 and a bound receiver. The binder keeps a reference to the model for as long
             * as the State holding it lives.
             */
            ProgressBinder1(MyFeedPages pages) {
                super(1, pages);
            }

            /**
             * Together with getOwner and getSignature, this is what Kotlin reflection and the
             * equality check use to identify the target.
             */
            @Override
            public final String getName() {
                return "bind";
            }

            /**
             * Names MyFeedPages as the declaring class, which matches the receiver type cast in
             * invoke.
             */
            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(MyFeedPages.class);
            }

            /**
             * JVM descriptor of bind: one ProgressViewHolder$State argument and a void result. It
             * has to match the real method for reflective lookup to find it.
             */
            @Override
            public final String getSignature() {
                return "bind(Lby/dramebex/ui/progress/ProgressViewHolder$State;)V";
            }
        }
        // Same forwarding as ProgressBinder1; used by the state of the page with status "4".
        final class ProgressBinder2 extends FunctionReference implements Function1 {
            @Override
            public Object invoke(Object state) {
                invoke((ProgressViewHolder.State) state);
                return Unit.INSTANCE;
            }

            public final void invoke(ProgressViewHolder.State state) {
                ((MyFeedPages) receiver).bind(state);
            }

            ProgressBinder2(MyFeedPages pages) {
                super(1, pages);
            }

            @Override
            public final String getName() {
                return "bind";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(MyFeedPages.class);
            }

            @Override
            public final String getSignature() {
                return "bind(Lby/dramebex/ui/progress/ProgressViewHolder$State;)V";
            }
        }
        // Same forwarding as ProgressBinder1; used by the page with status "7", which also carries
        // the bet_participant feed type.
        final class ProgressBinder3 extends FunctionReference implements Function1 {
            @Override
            public Object invoke(Object state) {
                invoke((ProgressViewHolder.State) state);
                return Unit.INSTANCE;
            }

            public final void invoke(ProgressViewHolder.State state) {
                ((MyFeedPages) receiver).bind(state);
            }

            ProgressBinder3(MyFeedPages pages) {
                super(1, pages);
            }

            @Override
            public final String getName() {
                return "bind";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(MyFeedPages.class);
            }

            @Override
            public final String getSignature() {
                return "bind(Lby/dramebex/ui/progress/ProgressViewHolder$State;)V";
            }
        }
        // Same forwarding as ProgressBinder1; used by the page with status "2", the last one with
        // the alternate colors.
        final class ProgressBinder4 extends FunctionReference implements Function1 {
            @Override
            public Object invoke(Object state) {
                invoke((ProgressViewHolder.State) state);
                return Unit.INSTANCE;
            }

            public final void invoke(ProgressViewHolder.State state) {
                ((MyFeedPages) receiver).bind(state);
            }

            ProgressBinder4(MyFeedPages pages) {
                super(1, pages);
            }

            @Override
            public final String getName() {
                return "bind";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(MyFeedPages.class);
            }

            @Override
            public final String getSignature() {
                return "bind(Lby/dramebex/ui/progress/ProgressViewHolder$State;)V";
            }
        }
        // Same forwarding as ProgressBinder1; used by the page with status "1", the first one with
        // the default colors.
        final class ProgressBinder5 extends FunctionReference implements Function1 {
            @Override
            public Object invoke(Object state) {
                invoke((ProgressViewHolder.State) state);
                return Unit.INSTANCE;
            }

            public final void invoke(ProgressViewHolder.State state) {
                ((MyFeedPages) receiver).bind(state);
            }

            ProgressBinder5(MyFeedPages pages) {
                super(1, pages);
            }

            @Override
            public final String getName() {
                return "bind";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(MyFeedPages.class);
            }

            @Override
            public final String getSignature() {
                return "bind(Lby/dramebex/ui/progress/ProgressViewHolder$State;)V";
            }
        }
        // Same forwarding as ProgressBinder1; used by the page with status "3", which starts
        // hidden.
        final class ProgressBinder6 extends FunctionReference implements Function1 {
            @Override
            public Object invoke(Object state) {
                invoke((ProgressViewHolder.State) state);
                return Unit.INSTANCE;
            }

            public final void invoke(ProgressViewHolder.State state) {
                ((MyFeedPages) receiver).bind(state);
            }

            ProgressBinder6(MyFeedPages pages) {
                super(1, pages);
            }

            @Override
            public final String getName() {
                return "bind";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(MyFeedPages.class);
            }

            @Override
            public final String getSignature() {
                return "bind(Lby/dramebex/ui/progress/ProgressViewHolder$State;)V";
            }
        }
        // Same forwarding as ProgressBinder1; used by the page with status "6", the last page,
        // which is hidden and carries tag "3".
        final class ProgressBinder7 extends FunctionReference implements Function1 {
            @Override
            public Object invoke(Object state) {
                invoke((ProgressViewHolder.State) state);
                return Unit.INSTANCE;
            }

            public final void invoke(ProgressViewHolder.State state) {
                ((MyFeedPages) receiver).bind(state);
            }

            ProgressBinder7(MyFeedPages pages) {
                super(1, pages);
            }

            @Override
            public final String getName() {
                return "bind";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(MyFeedPages.class);
            }

            @Override
            public final String getSignature() {
                return "bind(Lby/dramebex/ui/progress/ProgressViewHolder$State;)V";
            }
        }
        // Page order here is display order, with status keys 5, 4, 7, 2, 1, 3, 6. The first four
        // headers get an AltColorPair and the last three the default pair. Every page starts with
        // null lots. Only pages 7 and 6 set a feed type, bet_participant, with tags "1" and "3". Pages
        // 3 and 6 start hidden.
        return new FeedPage[]{
                new FeedPage("5",
                        new GroupViewHolder.GroupItem(
                                AppUtilsKt.getString2(R.string.group_karma_up), new AltColorPair(), 0, false
                        ),
                        new ProgressViewHolder.State(null, false, 0, false, new ProgressBinder1(this)),
                        null,
                        null,
                        null,
                        true
                ),

                new FeedPage("4",
                        new GroupViewHolder.GroupItem(
                                AppUtilsKt.getString2(R.string.group_confirm_receipt), new AltColorPair(), 0, false
                        ),
                        new ProgressViewHolder.State(null, false, 0, false, new ProgressBinder2(this)),
                        null,
                        null,
                        null,
                        true
                ),
                new FeedPage("7",
                        new GroupViewHolder.GroupItem(
                                AppUtilsKt.getString2(R.string.group_bet_up), new AltColorPair(), 0, false
                        ),
                        new ProgressViewHolder.State(null, false, 0, false, new ProgressBinder3(this)),
                        null,
                        Services.FeedType.bet_participant,
                        "1",
                        true
                ),
                new FeedPage("2",
                        new GroupViewHolder.GroupItem(
                                AppUtilsKt.getString2(R.string.group_meeting), new AltColorPair(), 0, false
                        ),
                        new ProgressViewHolder.State(null, false, 0, false, new ProgressBinder4(this)),
                        null,
                        null,
                        null,
                        true
                ),
                new FeedPage("1",
                        new GroupViewHolder.GroupItem(
                                AppUtilsKt.getString2(R.string.group_active_bet), new DefaultColorPair(), 0, false
                        ),
                        new ProgressViewHolder.State(null, false, 0, false, new ProgressBinder5(this)),
                        null,
                        null,
                        null,
                        true
                ),
                new FeedPage("3",
                        new GroupViewHolder.GroupItem(
                                AppUtilsKt.getString2(R.string.group_received), new DefaultColorPair(), 0, false
                        ),
                        new ProgressViewHolder.State(null, false, 0, false, new ProgressBinder6(this)),
                        null,
                        null,
                        null,
                        false
                ),
                new FeedPage("6",
                        new GroupViewHolder.GroupItem(
                                AppUtilsKt.getString2(R.string.group_participated), new DefaultColorPair(), 0, false
                        ),
                        new ProgressViewHolder.State(null, false, 0, false, new ProgressBinder7(this)),
                        null,
                        Services.FeedType.bet_participant,
                        "3",
                        false
                ),
        };
    }
}
