/*
 * Declares what a broker screen receives: paged broker lists, symbol, broker and seat rankings,
 * per-symbol broker figures, and error and failure reports that carry request progress. getFilter
 * supplies a BrokerFilter, which is a mutable holder for the query's symbol, switch, sort, paging
 * and label. BrokerViewCallback carries toggle, click and item-change events back from the items.
 */
package com.cyvivio.app.main.market.feature.abnormal;

import android.view.View;

import com.cyvivio.app.main.market.feature.entity.BtBroker;
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank;
import com.cyvivio.app.main.market.feature.entity.BtSeatRank;
import com.cyvivio.app.main.market.feature.entity.BtSymbolBrokerCalc;
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank;

import java.util.List;

public interface BrokerView {

    interface BrokerViewCallback {

        void onToggle(String symbol, boolean selected);

        <T> void onItemClick(View view, T data, int position, int itemType);

        <T> void onItemChanged(T t, int position);
    }

    void onError(int type, String message, int currentRequest, String requestMax);

    void onBrokerFailure(int type, String message, int currentRequest, String requestMax);

    void onSymbolRanks(List<BtSymbolRank> ranks, String message, boolean more, int rank, String name);

    void onBrokers(List<BtBroker> brokers, int currentRequest, String requestMax);

    void onBrokerRanks(List<BtBrokerRank> ranks, String symbol, int type, String code);

    void onSeatRanks(List<BtSeatRank> ranks, String symbol, int type, String code);

    void onSymbolBrokerCalc(List<BtSymbolBrokerCalc> list, String message, int type, String code, boolean more);

    BrokerFilter getFilter();

    class BrokerFilter {

        public String symbol;
        public boolean enabled;
        public int sortType;
        public int offset;
        public int count;
        public String label;

        public BrokerFilter(String symbol, boolean enabled, int sortType, int offset, int count, String label) {
            this.symbol = symbol;
            this.enabled = enabled;
            this.sortType = sortType;
            this.offset = offset;
            this.count = count;
            this.label = label;
        }

        @Override
        public String toString() {
            // Joins symbol, enabled, sortType, offset and count with '|', for example
            // "X|true|1|0|20". label is left out, so two filters that differ only in label print
            // the same string.
            return symbol + "|" + enabled + "|" + sortType + "|" + offset + "|" + count;
        }
    }
}
