/*
 * Builds one page of buy and sell depth: ten numbered rows per side, plus a bar and two texts
 * showing each side's share of volume. onList keeps the first symbol of a result, onSymbols merges
 * matching pushes into it, and both redraw through updateData. updateData reads the price, volume,
 * color and broker arrays from the symbol and passes each level to its TeletextRowItem through a
 * single reused TeletextRowData.
 */
package com.cyvivio.app.market.handicap;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.RatioUtils;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.SymbolListListener;
import com.cyvivio.app.main.market.widget.ProportionLayout;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 买卖盘分页中的一页
 */

public class BuySellTeletextView extends AbsTeletextItem<Symbol> implements SymbolListListener {

    private LinearLayout buyLayout, sellLayout;
    private TextView buyRateText, sellRateText;
    private ProportionLayout proportionBar;
    private Symbol currentSymbol;

    BuySellTeletextView(Context context) {
        super(context);
    }

    @Override
    void bindViews(View view) {
        buyLayout = (LinearLayout) view.findViewById(R.id.teletext_tab1_buy_layout_id);
        sellLayout = (LinearLayout) view.findViewById(R.id.teletext_tab1_sell_layout_id);
        buyRateText = (TextView) view.findViewById(R.id.teletext_tab1_buy_rate_id);
        sellRateText = (TextView) view.findViewById(R.id.teletext_tab1_sell_rate_id);
        proportionBar = (ProportionLayout) view.findViewById(R.id.proportion_id);
        noDataText = (TextView) view.findViewById(R.id.stats_no_data_id);

        // Even split until real volumes arrive; the middle segment stays 0 in every update.
        proportionBar.setProportionValues(50, 0, 50);/*** 3个值设置比例*/
        proportionBar.setLeftRightViewEnable(false);
        proportionBar.setRoundRect(false);

        Context c = view.getContext();
        //read theme colors
        int buyColor = UiUtil.getThemeAttrColor(c, R.attr.market_stock_detail_teletext_bs_buy);
        int sellColor = UiUtil.getThemeAttrColor(c, R.attr.market_stock_detail_teletext_bs_sell);
        int emptyColor = UiUtil.getThemeAttrColor(c, R.attr.market_stock_detail_teletext_bs_other);
        //set colors
        proportionBar.setProportion(buyColor, emptyColor, sellColor);
        //add item views
        addRows(c, buyLayout, buyColor);
        addRows(c, sellLayout, sellColor);
    }

    /***
     * 取第一条数据更新
     *
     * @param datas 数据列表
     * @param page  页码
     * @param tag   tag
     */
    @Override
    public void onList(List<Symbol> datas, int page, String tag) {
        // Expects a non-empty list; only its first element is kept.
        currentSymbol = datas.get(0);
        updateData(currentSymbol);
    }


    /**
     * 合并推送数据后更新
     *
     * @param symbolList 推送数据列表
     */
    @Override
    public void onSymbols(List<Symbol> symbolList) {
        // Pushes that arrive before onList has supplied a symbol are ignored.
        if (currentSymbol != null) {
            for (Symbol symbol : symbolList) {
                if (currentSymbol.isSameAs(symbol)) {
                    currentSymbol.copyPush(symbol);
                }
            }
            updateData(currentSymbol);
        }
    }

    /**
     * 向买/卖盘容器中添加10行
     *
     * @param context
     * @param container {@link #buyLayout} 或{@link #sellLayout}
     * @param color
     */
    private void addRows(Context context, LinearLayout container, int color) {
        // Rows are numbered 1 to 10, and the mark background uses the side's theme color.
        for (int i = 0; i < 10; i++) {
            TeletextRowItem item = new TeletextRowItem(context);
            //设置序号的文本背景
            item.markText.setBackgroundColor(color);
            item.markText.setText(String.valueOf(i + 1));
            container.addView(item.getItemView(), new LinearLayout.LayoutParams(-1, UiUtil.pxToDp(25)));
        }
    }

    @Override
    public void updateData(Symbol symbol) {
        // A null buyRateText means bindViews has not run.
        if (buyRateText == null || symbol == null) return;
        // Posted to the view, so the arrays are read when the runnable runs and reflect any pushes
        // merged into the symbol by then.
        buyRateText.post(() -> {
            //买盘价格
            String[] buyPrices = symbol.getBuyPrices();
            //买盘买量
            String[] buyCounts = symbol.getBuyVolumes(context);
            //买盘颜色
            int[] buyColors = symbol.getBuyColors(context);
            //卖盘卖价
            String[] sellPrices = symbol.getSellPrices();
            //卖盘卖量
            String[] sellCounts = symbol.getSellVolumes(context);
            //卖盘颜色
            int[] sellColors = symbol.getSellColors(context);
            //买盘经纪数
            long[] buyNums = symbol.getBuyBrokers();
            //卖盘经纪数
            long[] sellNums = symbol.getSellBrokers();

            List<TeletextRowData> data = new ArrayList<>(1);
            TeletextRowData currents = new TeletextRowData();
            //计算买盘和卖盘的比例，买盘总量+卖盘总量
            double total = symbol.buyVolume+symbol.sellVolume;
            // With zero total volume, the bar and ratio texts keep their previous values. With
            // buyVolume 300 and sellVolume 100, the total is 400, the bar gets 300, 0, 100, and
            // the texts format 0.75 and 0.25 with the symbol's decimal count.
            if (total != 0) {
                //买/卖盘进度条宽度赋值
                proportionBar.setProportionValues((int) symbol.buyVolume, 0, (int) symbol.sellVolume);
                //买/卖盘份额占比
                buyRateText.setText(RatioUtils.formatAmount(symbol.buyVolume / total, symbol.getDec()));
                sellRateText.setText(RatioUtils.formatAmount(symbol.sellVolume / total, symbol.getDec()));
            }

            //买卖盘各10档
            for (int i = 0; i < 10 && i < buyPrices.length; i++) {
                TeletextRowItem buyRow = (TeletextRowItem) buyLayout.getChildAt(i).getTag();
                TeletextRowItem sellRow = (TeletextRowItem) sellLayout.getChildAt(i).getTag();
                data.clear();
                //currents加入data
                currents.setValues(i, buyPrices[i], buyCounts[i], (int) buyNums[i], buyColors[i]);
                data.add(currents);
                //data赋值给行
                buyRow.onList(data, 0, "");
                data.clear();
                currents.setValues(i, sellPrices[i], sellCounts[i], (int) sellNums[i], sellColors[i]);
                data.add(currents);
                sellRow.onList(data, 0, "");
            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_market_stock_detail_teletext_tab1;
    }

    @Override
    public void onError(int errCode, String content) {

    }

    @Override
    public void onFailure(String msg) {

    }

    //each row
    public static class TeletextRowItem extends AbsTeletextItem<TeletextRowData> {

        private TextView markText, priceText, volumeText;

        TeletextRowItem(Context context) {
            super(context);
        }

        @Override
        public void onList(List<TeletextRowData> datas, int page, String tag) {
            // An empty list leaves the row unchanged.
            if (datas.size() > 0) {
                TeletextRowData data = datas.get(0);
                priceText.setText(data.price);
                priceText.setTextColor(data.color);
                // A volume of "--", or "0" with no brokers, shows "--". Otherwise volume "1200"
                // with 3 brokers shows "1200 (3)", and "0" with 2 brokers shows "0 (2)".
                if ("--".equals(data.volume) || ("0".equals(data.volume) && data.brokerCount == 0)) {
                    volumeText.setText("--");
                } else
                    volumeText.setText(data.volume + " (" + data.brokerCount + ")");
            }
        }

        @Override
        void bindViews(View view) {
            markText = (TextView) view.findViewById(R.id.mark_id);
            priceText = (TextView) view.findViewById(R.id.price_id);
            volumeText = (TextView) view.findViewById(R.id.volume_id);
        }

        @Override
        int getLayoutId() {
            return R.layout.fragment_market_stock_detail_teletext_tab1_item;
        }

        @Override
        public void updateData(Symbol data) {

        }
    }

    /**
     * Carries one depth level to TeletextRowItem.onList.
     */
    public static class TeletextRowData {
        String price;
        String volume;
        int brokerCount;
        int color;

        void setValues(int index, String price, String volume, int brokerCount, int color) {
            this.price = price;
            this.volume = volume;
            this.brokerCount = brokerCount;
            this.color = color;
        }
    }

}
