/*
 * Shared constants for the lot drawable states: the full list of custom state attributes, and a
 * set holding only state_btn_active, both exposed through the STATES singleton.
 */
package by.dramebex.ui.lotview;

import by.dramebex.app.R;

public interface LotStateProvider {

    final class LotStateSets {

        static final LotStateSets INSTANCE = new LotStateSets();

        private LotStateSets() {
        }

        /**
         * This order fixes the order of every computed state array. The getters return these
         * arrays themselves, so callers must not change them.
         */
        private static final int[] ALL_STATES = new int[]{R.attr.state_colored
                , R.attr.state_promo
                , R.attr.state_btn_active};

        private static final int[] BTN_ACTIVE_STATES = new int[]{R.attr.state_btn_active};

        public final int[] getAllStates() {
            return ALL_STATES;
        }

        public final int[] getBtnActiveStates() {
            return BTN_ACTIVE_STATES;
        }

    }

    LotStateSets STATES = LotStateSets.INSTANCE;

}
