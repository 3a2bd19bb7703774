/*
 * Starts finance data requests for one stock. Each request runs through ThreadUtils.executeRequest
 * with a new FinanceFetcher and hands the result to the listener through a ListResponseHandler.
 * Each public method uses a fetcher call with a different name: summary uses fetchBalanceInfo,
 * income fetchCashInfo, balance fetchRateInfo, cash flow fetchIncomeInfo and indicator
 * fetchSummaryInfo. The presenter holds no fields, so calls share nothing.
 */
package com.cyvivio.app.stockinfo.presenter;

import app.callback.ListResponseHandler;
import app.callback.ListResultListener;
import app.util2.ThreadUtils;

import com.cyvivio.app.info.network.FinanceFetcher;
import com.cyvivio.app.main.info.bean.FinanceBean;

public class FinancePresenter {

    public void loadFinanceSummary(String id,String market,String numb,final ListResultListener<FinanceBean> listener){
        ThreadUtils.executeRequest(() -> new FinanceFetcher().fetchBalanceInfo(id, market, numb, new ListResponseHandler<>(listener)));
    }

    public void loadFinanceIncome(String id,String market,String numb,final ListResultListener<FinanceBean> listener){
        ThreadUtils.executeRequest(() -> new FinanceFetcher().fetchCashInfo(id, market, numb, new ListResponseHandler<>(listener)));
    }

    public void loadFinanceBalance(String id,String market,String numb,final ListResultListener<FinanceBean> listener){
        ThreadUtils.executeRequest(() -> new FinanceFetcher().fetchRateInfo(id, market, numb, new ListResponseHandler<>(listener)));
    }

    public void loadFinanceCashFlow(String id,String market,String numb,final ListResultListener<FinanceBean> listener){
        ThreadUtils.executeRequest(() -> new FinanceFetcher().fetchIncomeInfo(id, market, numb, new ListResponseHandler<>(listener)));
    }

    public void loadFinanceIndicator(String id,String market,String numb,final ListResultListener<FinanceBean> listener){
        ThreadUtils.executeRequest(() -> new FinanceFetcher().fetchSummaryInfo(id, market, numb, new ListResponseHandler<>(listener)));
    }

}
