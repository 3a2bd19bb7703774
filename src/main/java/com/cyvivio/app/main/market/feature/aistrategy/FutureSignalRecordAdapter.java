/*
 * Turns each FISignalRecord into one row of the signal-record list. The row shows the alert time
 * cut to minutes, the price to two digits, the stock and the strategy name. indexType and yjType
 * together choose the cycle icon and the side mark. A tap stores a BSTitle in
 * OptionalStockUtil.titleHolder and then opens the stock detail screen, except for the strategy
 * named "主战系统", whose IndexAccess status can lead to login or a contact dialog instead.
 */
package com.cyvivio.app.main.market.feature.aistrategy;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FeatureAccessUtil;
import app.util.OptionalStockUtil;
import app.util2.DateTimeUtils;
import app.util2.RatioUtils;

import com.cyvivio.app.base.recycler.BaseListAdapter;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.index.cache.IndexAccess;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.BigOrderUtil;
import com.cyvivio.app.main.market.feature.abnormal.SmartPoolManager;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.app.main.user.activity.LoginActivity;

import dz.astock.shiji.R;

import java.util.List;

/**
 * 未来指标 - 信号记录 - 列表适配器
 */
public class FutureSignalRecordAdapter extends BaseListAdapter<FISignalRecord, FutureSignalRecordAdapter.SignalViewHolder> {

    public FutureSignalRecordAdapter(Context context, List<FISignalRecord> list) {
        super(context, list);
    }

    @Override
    protected SignalViewHolder onCreateItem(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.fragment_future_index_signal_record_item, parent, false);
        return new SignalViewHolder(view);
    }

    @Override
    protected void onBindItem(SignalViewHolder holder, int position) {
        FISignalRecord item = getItem(position);

        // 消息时间
        String showTime = DateTimeUtils.reformat(item.time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        holder.timeView.setText(showTime);

        // 价格
        String showPrice = "预警价：" + RatioUtils.formatDigits(item.price, 2, true);
        holder.pricePctView.setText(showPrice);

        // 股票
        String showStock = !TextUtils.isEmpty(item.name) ? item.name + " " + item.code : "--";
        // A null or empty name shows "--" even when a code is present, so the code never appears
        // on its own.
        holder.stockView.setText(showStock);

        // 策略指标
        holder.indexView.setText(BigOrderUtil.getStrategyName(item.indexType));

        // dReplace stays 0 for indexType 2, and passing 0 to
        // setCompoundDrawablesWithIntrinsicBounds clears the cycle icon, which a recycled holder
        // may still carry.
        @DrawableRes
        int dReplace = 0;
        // For other strategies, yjType 2 picks one icon and every other yjType value, including
        // unexpected ones, picks the other.
        if (item.indexType != 2) {
            if (item.yjType == 2) {
                // 蓝转黄
                dReplace = R.mipmap.icon_blue2yellow;
            } else {
                // 黄转蓝
                dReplace = R.mipmap.icon_yellow2blue;
            }
            // 左边的标记隐藏
            holder.markView.setVisibility(View.GONE);
        } else {
            // 主战
            @DrawableRes int dLeft = R.mipmap.icon_high_sell;
            // Inside indexType 2, only yjType 4 gives the low-buy mark; every other value keeps
            // the high-sell mark.
            if (item.yjType == 4) {
                // 低吸
                dLeft = R.mipmap.icon_low_buy;
            }
            holder.markView.setCompoundDrawablesWithIntrinsicBounds(dLeft, 0, 0, 0);
            // Visibility is set in both branches so a recycled holder that last showed a
            // main-strategy row does not keep its mark.
            holder.markView.setVisibility(View.VISIBLE);
        }

        // K线周期
        holder.cycleView.setText(BigOrderUtil.getChartPeriodName(context, item.klineType));
        // The left drawable is set on every bind, so the icon always matches the current record.
        holder.cycleView.setCompoundDrawablesWithIntrinsicBounds(dReplace, 0, 0, 0);

        // 点击行
        holder.rootLayout.setOnClickListener(v -> {
            // A new listener is made on each bind and captures this row's item; the title takes
            // indexType, then its klineCycleId is replaced with the chart view id derived from
            // klineType.
            BSTitle title = SmartPoolManager.helper.createTitle("", 629136L, item.indexType);
            int chartViewId = BigOrderUtil.getChartViewId(item.klineType);
            title.klineCycleId = chartViewId;
            // The shared title holder is set before any branch, so it changes even when the login
            // or dialog path runs instead of the detail screen.
            OptionalStockUtil.titleHolder.set(title);

            String name = BigOrderUtil.getStrategyName(item.indexType);
            if (name == "主战系统") {
                // 主战系统
                int status = IndexAccess.getStatus(context, "指标预警-主战系统");
                // Status 2 opens login and 0 shows the contact dialog; any other value opens the
                // detail screen, the same as strategies with other names.
                if (status == 2) {
                    // 未登录
                    LoginActivity.startLoginActivity(context);
                } else if (status == 0) {
                    // 未开通
                    FeatureAccessUtil.showContactUsDialog(context, holder.rootLayout);
                } else {
                    // 已开通
                    StockDetailActivity.startForMethod(getContext(), new BaseStock(item.market, item.code), 629136L);
                }
            } else {
                // 普通
                StockDetailActivity.startForMethod(getContext(), new BaseStock(item.market, item.code), 629136L);
            }
        });

    }

    /**
     * Holds the row's views, looked up once per inflated row so binding only sets values.
     */
    static class SignalViewHolder extends RecyclerView.ViewHolder {
        View rootLayout;
        // 指标
        TextView indexView;
        // 股票
        TextView stockView;
        TextView pricePctView;
        TextView timeView;
        // KX周期
        TextView cycleView;
        // 主战(低吸/高抛)标签，该属性只有主战有，其它显示隐藏状态
        TextView markView;

        /**
         * Each id must exist in the inflated layout, or the matching field is null and binding it
         * fails.
         */
        SignalViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.fisr_root_layout_id);
            timeView = itemView.findViewById(R.id.fisr_item_time_id);
            TextView toTrendView = itemView.findViewById(R.id.fisr_item_to_trend_id);
            stockView = itemView.findViewById(R.id.fisr_item_stock_id);
            pricePctView = itemView.findViewById(R.id.fisr_item_stock_price_pct_id);
            indexView = itemView.findViewById(R.id.fisr_item_index_id);
            // 周期
            cycleView = itemView.findViewById(R.id.fisr_item_cycle_id);
            markView = itemView.findViewById(R.id.fisr_item_zzxt_mark_id);
        }
    }

}
