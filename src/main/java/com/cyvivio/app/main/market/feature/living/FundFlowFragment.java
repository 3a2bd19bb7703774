/*
 * Adapts the fund-flow fragment to a single stock. restoreState reads the stock and a period value
 * from the saved arguments, and the show methods feed big-order statistics and daily data into the
 * inherited views. While the fragment is not resumed, both show methods post their work for later,
 * so data that arrives early is shown once the fragment is ready.
 */
package com.cyvivio.app.main.market.feature.living;

import android.content.Context;
import android.os.Bundle;

import app.util2.ViewUtils;

import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.info.bean.FundSnapShotBean;
import com.cyvivio.app.main.market.feature.BigOrderUtil;
import com.cyvivio.app.main.market.feature.entity.BigOrderStatistics;
import com.cyvivio.app.main.market.quotation.SimpleStock;

import dz.astock.shiji.R;

public class FundFlowFragment extends com.cyvivio.app.fund.flow.FundFlowFragment {

    protected SimpleStock stock;
    /**
     * Period passed to BigOrderUtil.getDayLabel; the titles are relabelled only when it is 1 or
     * more.
     */
    protected int what = 1;

    @Override
    protected void initViews() {
        initActivity();
    }

    private FundSnapShotBean toFundSnapShot(BigOrderStatistics data) {
        FundSnapShotBean bean = new FundSnapShotBean();
        if (data != null) {
            bean.copy(data);
        }
        return bean;
    }

    @Override
    protected void restoreState(Bundle data) {
        if (data != null) {
            stock = data.getParcelable("object");
            what = data.getInt("what", 1);
        }
        // Without a stock argument, a placeholder SimpleStock(-1, "0") is used, so stock is never
        // null after restore.
        if (stock == null) {
            stock = new SimpleStock(-1, "0");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void showStatistics(BigOrderStatistics data) {
        if (isResumed) {
            buildFundBean();
            showSnapShot(toFundSnapShot(data));
            showDailyData(new DayBean());
        } else {
            // Retries every 500 ms until the fragment is resumed, checking isResumed again on each
            // retry.
            postDelayed(() -> showStatistics(data), 500);
        }
    }

    public void showDayBean(DayBean data) {
        long delay = (isResumed) ? 0 : 500;
        postDelayed(() -> showDailyData(data), delay);
    }

    protected void buildFundBean() {
        if (what >= 1) {
            String day = BigOrderUtil.getDayLabel(what);
            String fund = ViewUtils.getString(getContext(), R.string.info_fund_zjfb);
            String sale = ViewUtils.getString(getContext(), R.string.info_fund_jzj);
            title1.setText(day + fund);
            title2.setText(day + sale);
        }
    }
}
