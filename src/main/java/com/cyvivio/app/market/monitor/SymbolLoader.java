/*
 * Reacts to a rank change by queuing a symbol request for that market. It reports at most the
 * first six returned symbols, together with the market id, to a SymbolListView.
 */
package com.cyvivio.app.market.monitor;

import app.util.FeatureAccessUtil;
import app.util.UiUtil;
import app.callback.SimpleListener;
import app.util2.ThreadUtils;

import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.ArrayList;
import java.util.List;

/**
 * 按市场加载股票，最多取前6条数据
 */
public class SymbolLoader implements RankChangeListener {
    private final SymbolListView callback;

    public SymbolLoader(SymbolListView callback) {
        this.callback = callback;
    }

    @Override
    public void onRankChanged(int marketId, int rank) {
        // The whole fetch, including the permission check, runs inside the lambda given to
        // ThreadUtils.executeRequest.
        ThreadUtils.executeRequest(() -> fetchSymbols(marketId, rank));
    }

    private void fetchSymbols(int marketId, int rank) {
        int marketFlag = FeatureAccessUtil.checkMarketPermission(UiUtil.getApp(), marketId);
        SimpleStock simpleStock = new SimpleStock(marketId, "");
        // The arguments are 0 and rank, then the permission flag and the fixed 52. Only onList is
        // overridden, so errors and failures get SimpleListener's own handling.
        new QuotationRepository().requestSymbolByRange(simpleStock, 0, rank,
                marketFlag, 52, new SimpleListener<Symbol>() {
            @Override
            public void onList(List<Symbol> body, int lastIndex, String err_msg) {
                if (callback != null) {
                    // Longer lists are cut into a new six-element list; for example, 10 symbols
                    // yield indexes 0 to 5. A list of six or fewer, empty included, is passed
                    // through as is.
                    if (body.size() > 6) {//截取前6条数据
                        List<Symbol> symbolList = new ArrayList<>(6);
                        for (int index = 0; index < 6; index++) {
                            symbolList.add(body.get(index));
                        }
                        callback.onSymbolsLoaded(marketId, symbolList);
                    } else {
                        callback.onSymbolsLoaded(marketId, body);
                    }

                }
            }
        });

    }

}
