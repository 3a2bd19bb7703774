/*
 * Shows the deal statistics tab: a list of statistics rows in a RecyclerView. bindViews creates
 * the adapter. onList hands it each new list. updateData gives it the symbol's last close,
 * decimals and volume as the baselines for the rows.
 */
package com.cyvivio.app.market.handicap;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.app.market.adapter.DealStatisticsAdapter;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import dz.astock.shiji.R;

import java.util.List;

/**
 * 成交统计
 */
public class TeletextDealStatisticsTab extends AbsTeletextItem<DealStatistics> {

    private DealStatisticsAdapter dealAdapter;

    TeletextDealStatisticsTab(Context context) {
        super(context);
    }

    @Override
    void bindViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycle_view_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        noDataText = view.findViewById(R.id.stats_no_data_id);
        dealAdapter = new DealStatisticsAdapter(context);
        recyclerView.setAdapter(dealAdapter);
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_market_stock_detail_teletext_tab4;
    }

    @Override
    public void onList(List<DealStatistics> list, int codes, String msg) {
        dealAdapter.setStatistics(list);
    }

    @Override
    public void updateData(Symbol symbol) {
        // Symbol updates that arrive before bindViews, or with a null symbol, are ignored.
        if(dealAdapter != null && symbol != null){
            dealAdapter.setBasePrice(symbol.lastClose);
            dealAdapter.setDecimals(symbol.getDec());
            dealAdapter.setBaseVolume(symbol.volume);
        }
    }

}
