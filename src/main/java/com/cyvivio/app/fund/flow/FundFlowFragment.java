/*
 * Shows how money moved into and out of four order-size groups: a ring pie chart of in/out shares,
 * a text table of ratios and amounts, a bar chart of net funds per group, and a bar chart of
 * recent daily net funds. showSnapShot stores the snapshot, builds fundData from it, then redraws
 * the pie, the texts and the first bar chart in that order, because the last three read fundData.
 * showDailyData is separate: it fills the shared dates array and the second bar chart straight
 * from a DayBean. bindViews must run first, since it looks up every view and fills the colour list
 * that the later drawing calls index into.
 */
package com.cyvivio.app.fund.flow;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.NumberUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.fund.flow.contract.FundEvent;
import com.cyvivio.app.fund.flow.contract.FundView;
import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.info.bean.FundBean;
import com.cyvivio.app.main.info.bean.FundSnapShotBean;
import com.cyvivio.app.main.info.bean.GrpBean;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class FundFlowFragment extends BaseFragment implements FundView{

    protected TextView title1,title2,title3;
    protected LinearLayout rootLayout;
    private PieChart pieChart;
    private BarChart snapShotNetFundsChart;
    protected BarChart dailyNetFundsChart;

    private TextView superInRatio,largeInRatio,mediumInRatio,littleInRatio,
            superOutRatio,largeOutRatio,mediumOutRatio,littleOutRatio,
            superInHint,largeInHint,mediumInHint,littleInHint,
            superOutHint,largeOutHint,mediumOutHint,littleOutHint,
            superTurnoverIn,largeTurnoverIn,mediumTurnoverIn,littleTurnoverIn,
            superTurnoverOut,largeTurnoverOut,mediumTurnoverOut,littleTurnoverOut,
            tableSuperInRatio,tableLargeInRatio,tableMediumInRatio,tableLittleInRatio,
            tableSuperOutRatio,tableLargeOutRatio,tableMediumOutRatio,tableLittleOutRatio;

    /**
     * Latest snapshot handed to showSnapShot; buildFundBean reads only this field.
     */
    private FundSnapShotBean snapShot;
    /**
     * Derived per-group ratios, turnovers and net funds; replaced as a whole on each buildFundBean
     * call and read by every update method.
     */
    private FundBean fundData;

    protected View layout3;
    /**
     * Theme colours: index 0 is the up colour used for inflow or non-negative bars, index 1 the
     * down colour for outflow or negative bars.
     */
    private int[] upDownColors;
    /**
     * Eight pie colours in slice order: 0 to 3 are outflow shades of the down colour, 4 to 7
     * inflow shades of the up colour; updateTexts reuses the same indices for the legend swatches.
     */
    private final ArrayList<Integer> upDownColorList = new ArrayList<>();
    /**
     * X-axis labels for the daily chart, one per day for at most five days; the formatter holds
     * this same array, so filling it later changes the labels drawn on the next invalidate.
     */
    private final String[] dates = new String[5];

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_funds;
    }

    @Override
    protected void bindViews(View view) {
        // Runs before any chart is drawn, because drawBarChart and updatePieChart read the colours
        // it sets up.
        initUpDownColors();

        rootLayout = view.findViewById(R.id.fund_root_layout_id);
        title1 = view.findViewById(R.id.tv_title1);
        title2 = view.findViewById(R.id.tv_title2);
        title3 = view.findViewById(R.id.tv_title3);
        layout3 = view.findViewById(R.id.fund_layout3);

        pieChart = view.findViewById(R.id.pie_chart);
        snapShotNetFundsChart = view.findViewById(R.id.bar_chart1);
        dailyNetFundsChart = view.findViewById(R.id.bar_chart2);

        superInRatio = view.findViewById(R.id.super_in_ratio);
        largeInRatio = view.findViewById(R.id.large_in_ratio);
        mediumInRatio = view.findViewById(R.id.medium_in_ratio);
        littleInRatio = view.findViewById(R.id.little_in_ratio);
        superOutRatio = view.findViewById(R.id.super_out_ratio);
        largeOutRatio = view.findViewById(R.id.large_out_ratio);
        mediumOutRatio = view.findViewById(R.id.medium_out_ratio);
        littleOutRatio = view.findViewById(R.id.little_out_ratio);
        superInHint = view.findViewById(R.id.super_in_hint);
        largeInHint = view.findViewById(R.id.large_in_hint);
        mediumInHint = view.findViewById(R.id.medium_in_hint);
        littleInHint = view.findViewById(R.id.little_in_hint);
        superOutHint = view.findViewById(R.id.super_out_hint);
        largeOutHint = view.findViewById(R.id.large_out_hint);
        mediumOutHint = view.findViewById(R.id.medium_out_hint);
        littleOutHint = view.findViewById(R.id.little_out_hint);
        superTurnoverIn = view.findViewById(R.id.super_turnover_in);
        largeTurnoverIn = view.findViewById(R.id.large_turnover_in);
        mediumTurnoverIn = view.findViewById(R.id.medium_turnover_in);
        littleTurnoverIn = view.findViewById(R.id.little_turnover_in);
        superTurnoverOut = view.findViewById(R.id.super_turnover_out);
        largeTurnoverOut = view.findViewById(R.id.large_turnover_out);
        mediumTurnoverOut = view.findViewById(R.id.medium_turnover_out);
        littleTurnoverOut = view.findViewById(R.id.little_turnover_out);
        tableSuperInRatio = view.findViewById(R.id.table_super_in_ratio);
        tableLargeInRatio = view.findViewById(R.id.table_large_in_ratio);
        tableMediumInRatio = view.findViewById(R.id.table_medium_in_ratio);
        tableLittleInRatio = view.findViewById(R.id.table_little_in_ratio);
        tableSuperOutRatio = view.findViewById(R.id.table_super_out_ratio);
        tableLargeOutRatio = view.findViewById(R.id.table_large_out_ratio);
        tableMediumOutRatio = view.findViewById(R.id.table_medium_out_ratio);
        tableLittleOutRatio  = view.findViewById(R.id.table_little_out_ratio);

        setupPieChart();
        // Labels for positions 0 to 3 of the snapshot bar chart, matching the order super, large,
        // medium, little in which showSnapShot adds net funds.
        String[] xLegend = {ViewUtils.getString(getContext(), R.string.info_fund_title8_1),
                ViewUtils.getString(getContext(), R.string.info_fund_title9),
                ViewUtils.getString(getContext(), R.string.info_fund_title10),
                ViewUtils.getString(getContext(), R.string.info_fund_title11)};
        setupBarChart(snapShotNetFundsChart, xLegend);
        // Passes the still-empty dates array by reference; showDailyData writes into it later and
        // the formatter sees those writes.
        setupBarChart(dailyNetFundsChart, dates);
    }

    /**
     * Hides the daily section (its layout, title and chart), leaving only the snapshot views
     * visible.
     */
    protected void initActivity() {
        layout3.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);
        dailyNetFundsChart.setVisibility(View.GONE);
    }

    @Override
    public void handleEvent(FundEvent fundEvent) {
    }

    protected void initViews() {
        // Throws AbstractMethodError unless a subclass overrides it.
        throw new AbstractMethodError();
    }

    /**
     * Builds the slice colours so the shades deepen outward on both sides: out shades go full,
     * 0.8, 0.6, 0.5 through ViewUtils.withAlpha, and in shades go 0.5, 0.6, 0.8, full, matching
     * the pie's super-out to super-in slice order.
     */
    private void initUpDownColors() {
        upDownColors = UiUtil.getThemeAttrColors(getContext(),
                new int[]{R.attr.up_color, R.attr.down_color});
        //卖出
        upDownColorList.add(upDownColors[1]);
        upDownColorList.add(ViewUtils.withAlpha(0.8f, upDownColors[1]));
        upDownColorList.add(ViewUtils.withAlpha(0.6f, upDownColors[1]));
        upDownColorList.add(ViewUtils.withAlpha(0.5f, upDownColors[1]));
        //买
        upDownColorList.add(ViewUtils.withAlpha(0.5f, upDownColors[0]));
        upDownColorList.add(ViewUtils.withAlpha(0.6f, upDownColors[0]));
        upDownColorList.add(ViewUtils.withAlpha(0.8f, upDownColors[0]));
        upDownColorList.add(upDownColors[0]);
    }

    /**
     * Sets up a static, non-touchable bar chart with only bottom labels, taking each label from
     * names by bar index.
     */
    private void setupBarChart(BarChart barChart, final String[] names) {
        barChart.getDescription().setEnabled(false);
        barChart.setTouchEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setTextColor(UiUtil.getThemeAttrColor(getContext(),
                R.attr.market_stock_detail_fund_title1));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // Casts the axis value to an index, so bar i gets names[i]; granularity 1 keeps labels on
        // whole positions.
        xAxis.setValueFormatter((value, axis) -> names[(int) value]);
        xAxis.setGranularity(1f);

        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);

        // Adds 25 percent headroom above and below so value labels on tall or negative bars stay
        // inside the chart.
        barChart.getAxisLeft().setSpaceTop(25);
        barChart.getAxisLeft().setSpaceBottom(25);

        barChart.getLegend().setEnabled(false);
        barChart.animateY(500, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Turns values into one bar per index and colours each by sign, then replaces the chart's data
     * and redraws.
     */
    private void drawBarChart(BarChart barChart, List<Integer> values) {
        final List<BarEntry> entries = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            int val = values.get(i);
            entries.add(new BarEntry(i, val));
            // Zero counts as up: a value of 0 gets the up colour, -1 gets the down colour.
            if (val >= 0) {
                colors.add(upDownColors[0]);
            } else {
                colors.add(upDownColors[1]);
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, barChart.toString());
        dataSet.setColors(colors);

        BarData mData = new BarData(dataSet);
        // Half of each one-unit slot, leaving a gap between neighbouring bars.
        mData.setBarWidth(0.5f);
        mData.setValueTextColor(UiUtil.getThemeAttrColor(getContext(),
                R.attr.market_stock_detail_fund_title1));

        barChart.setData(mData);
        barChart.invalidate();
    }

    /**
     * Builds each group's numbers into a new FundBean and assigns fundData only at the end, so an
     * exception partway through, such as a missing group, leaves the previous fundData in place.
     */
    private void buildFundBean() {
        FundBean tmpFundData = new FundBean();
        // Value is an inner class of FundBean, so each instance is created through tmpFundData.
        FundBean.Value superGrp = tmpFundData.new Value(), largeGrp = tmpFundData.new Value(),
                mediumGrp = tmpFundData.new Value(), littleGrp = tmpFundData.new Value();

        GrpBean superGrpResult = snapShot.getSuper_grp();
        GrpBean largeGrpResult = snapShot.getLarge_grp();
        GrpBean mediumGrpResult = snapShot.getMedium_grp();
        GrpBean littleGrpResult = snapShot.getLittle_grp();

        // Sums across the four groups; if a total is zero and a group's share is zero, the
        // division below gives 0/0, which is NaN, and later steps check for that.
        float totalTurnoverIn = superGrpResult.getTurnover_in() + largeGrpResult.getTurnover_in() +
                mediumGrpResult.getTurnover_in()+littleGrpResult.getTurnover_in();
        float totalTurnoverOut = superGrpResult.getTurnover_out() + largeGrpResult.getTurnover_out() +
                mediumGrpResult.getTurnover_out() + littleGrpResult.getTurnover_out();

        //流入、流出各占饼图的一半
        superGrp.inRatio = superGrpResult.getTurnover_in()/totalTurnoverIn*50;
        // Example: inflows of 300, 100, 100 and 0 give a total of 500, so super's inRatio is
        // 300/500*50 = 30; the four in ratios sum to 50 and the four out ratios to another 50.
        superGrp.outRatio = superGrpResult.getTurnover_out()/totalTurnoverOut*50;
        superGrp.turnoverIn = superGrpResult.getTurnover_in();
        superGrp.turnoverOut = superGrpResult.getTurnover_out();
        // Net flow in units of 10000, rounded half up; the subtraction runs in double. Example: in
        // 1234567, out 1000000 gives 23.4567, stored as 23.
        superGrp.netFunds = (int) Math.round(
                ((double) superGrpResult.getTurnover_in() - superGrpResult.getTurnover_out())
                        / 10000.0);
        tmpFundData.superGrp = superGrp;

        largeGrp.inRatio = largeGrpResult.getTurnover_in()/totalTurnoverIn*50;
        largeGrp.outRatio = largeGrpResult.getTurnover_out()/totalTurnoverOut*50;
        largeGrp.turnoverIn = largeGrpResult.getTurnover_in();
        largeGrp.turnoverOut = largeGrpResult.getTurnover_out();
        largeGrp.netFunds = (int) Math.round(
                ((double) largeGrpResult.getTurnover_in() - largeGrpResult.getTurnover_out())
                        / 10000.0);
        tmpFundData.largeGrp = largeGrp;

        mediumGrp.inRatio = mediumGrpResult.getTurnover_in()/totalTurnoverIn*50;
        mediumGrp.outRatio = mediumGrpResult.getTurnover_out()/totalTurnoverOut*50;
        mediumGrp.turnoverIn = mediumGrpResult.getTurnover_in();
        mediumGrp.turnoverOut = mediumGrpResult.getTurnover_out();
        mediumGrp.netFunds = (int) Math.round(
                ((double) mediumGrpResult.getTurnover_in() - mediumGrpResult.getTurnover_out())
                        / 10000.0);
        tmpFundData.mediumGrp = mediumGrp;

        littleGrp.inRatio = littleGrpResult.getTurnover_in()/totalTurnoverIn*50;
        littleGrp.outRatio = littleGrpResult.getTurnover_out()/totalTurnoverOut*50;
        littleGrp.turnoverIn = littleGrpResult.getTurnover_in();
        littleGrp.turnoverOut = littleGrpResult.getTurnover_out();
        littleGrp.netFunds = (int) Math.round(
                ((double) littleGrpResult.getTurnover_in() - littleGrpResult.getTurnover_out())
                        / 10000.0);
        tmpFundData.littleGrp = littleGrp;

        fundData = tmpFundData;
    }

    /**
     * True only when all eight ratios are NaN, which happens when both the in and the out totals
     * give 0/0.
     */
    private boolean allRatiosNaN() {
        return Float.isNaN(fundData.superGrp.outRatio) && Float.isNaN(fundData.superGrp.inRatio)
                && Float.isNaN(fundData.largeGrp.outRatio) && Float.isNaN(fundData.largeGrp.inRatio)
                && Float.isNaN(fundData.mediumGrp.outRatio) && Float.isNaN(fundData.mediumGrp.inRatio)
                && Float.isNaN(fundData.littleGrp.outRatio) && Float.isNaN(fundData.littleGrp.inRatio);
    }

    /**
     * Draws a ring (hole at 70 percent of the radius, filled with the theme background) with no
     * labels, legend, rotation or touch.
     */
    private void setupPieChart() {
        pieChart.setUsePercentValues(true);

        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawCenterText(false);
        pieChart.setRotationEnabled(false);
        pieChart.setTouchEnabled(false);

        pieChart.getLegend().setEnabled(false);
        pieChart.setHoleRadius(70);
        pieChart.setHoleColor(UiUtil.getThemeAttrColor(getContext(),
                R.attr.market_stock_detail_fund_bg));
        pieChart.animateY(500, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Fills the ring with eight slices, or with one grey slice when there is no data at all.
     */
    private void updatePieChart() {
        final List<PieEntry> yVals = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        // A single 100 slice in light grey keeps the ring visible when every ratio is NaN.
        if (allRatiosNaN()) {
            colors.add(Color.LTGRAY);
            yVals.add(new PieEntry(100f));
            PieDataSet set = new PieDataSet(yVals, "饼图");
            set.setColors(colors);
            PieData pieData = new PieData(set);
            pieData.setDrawValues(false);
            pieChart.setData(pieData);
            pieChart.invalidate();
            return;
        }

        // When only one side is NaN, its slices become 0 and the other side's 50 in total fills
        // the whole ring, since the pie draws each slice in proportion to the sum.
        PieEntry superOut = new PieEntry(nanToZero(fundData.superGrp.outRatio));
        PieEntry largeOut = new PieEntry(nanToZero(fundData.largeGrp.outRatio));
        PieEntry mediumOut = new PieEntry(nanToZero(fundData.mediumGrp.outRatio));
        PieEntry littleOut = new PieEntry(nanToZero(fundData.littleGrp.outRatio));
        PieEntry littleIn = new PieEntry(nanToZero(fundData.littleGrp.inRatio));
        PieEntry mediumIn = new PieEntry(nanToZero(fundData.mediumGrp.inRatio));
        PieEntry largeIn = new PieEntry(nanToZero(fundData.largeGrp.inRatio));
        PieEntry superIn = new PieEntry(nanToZero(fundData.superGrp.inRatio));

        // Order runs from super outflow round to super inflow, so slice i takes colour i from
        // upDownColorList.
        yVals.add(superOut);
        yVals.add(largeOut);
        yVals.add(mediumOut);
        yVals.add(littleOut);
        yVals.add(littleIn);
        yVals.add(mediumIn);
        yVals.add(largeIn);
        yVals.add(superIn);

        String mChart = ViewUtils.getString(getContext(), R.string.info_fund_bie_chart);
        PieDataSet pieDataSet = new PieDataSet(yVals, mChart);
        pieDataSet.setColors(upDownColorList);

        PieData pieData = new PieData(pieDataSet);
        // Values are hidden on the ring; the percentages appear in the text views instead.
        pieData.setDrawValues(false);
        pieChart.setData(pieData);
        pieChart.invalidate();
    }

    /**
     * Writes each ratio as a percentage of the whole ring, or "--%" when it is NaN; each inflow
     * swatch takes the colour of its pie slice.
     */
    private void updateTexts() {
        superInRatio.setText(Float.isNaN(fundData.superGrp.inRatio) ? "--%" : NumberUtils.formatDecimal((double) fundData.superGrp.inRatio, 2, true) + "%");
        largeInRatio.setText(Float.isNaN(fundData.largeGrp.inRatio) ? "--%" : NumberUtils.formatDecimal((double) fundData.largeGrp.inRatio, 2, true) + "%");
        mediumInRatio.setText(Float.isNaN(fundData.mediumGrp.inRatio) ? "--%" : NumberUtils.formatDecimal((double) fundData.mediumGrp.inRatio, 2, true) + "%");
        littleInRatio.setText(Float.isNaN(fundData.littleGrp.inRatio) ? "--%" : NumberUtils.formatDecimal((double) fundData.littleGrp.inRatio, 2, true) + "%");

        // Indices 7 down to 4 match the inflow slice positions for super, large, medium and
        // little.
        superInHint.setBackgroundColor(upDownColorList.get(7));
        largeInHint.setBackgroundColor(upDownColorList.get(6));
        mediumInHint.setBackgroundColor(upDownColorList.get(5));
        littleInHint.setBackgroundColor(upDownColorList.get(4));


        superOutRatio.setText(Float.isNaN(fundData.superGrp.outRatio) ? "--%" : NumberUtils.formatDecimal((double) fundData.superGrp.outRatio, 2, true) + "%");
        largeOutRatio.setText(Float.isNaN(fundData.largeGrp.outRatio) ? "--%" : NumberUtils.formatDecimal((double) fundData.largeGrp.outRatio, 2, true) + "%");
        mediumOutRatio.setText(Float.isNaN(fundData.mediumGrp.outRatio) ? "--%" : NumberUtils.formatDecimal((double) fundData.mediumGrp.outRatio, 2, true) + "%");
        littleOutRatio.setText(Float.isNaN(fundData.littleGrp.outRatio) ? "--%" : NumberUtils.formatDecimal((double) fundData.littleGrp.outRatio, 2, true) + "%");

        // Indices 0 to 3 match the outflow slice positions.
        superOutHint.setBackgroundColor(upDownColorList.get(0));
        largeOutHint.setBackgroundColor(upDownColorList.get(1));
        mediumOutHint.setBackgroundColor(upDownColorList.get(2));
        littleOutHint.setBackgroundColor(upDownColorList.get(3));

        // Unit labels are read from resources on each update and handed to formatWithUnitsPlain
        // for the amount texts.
        String[] number_unit = ViewUtils.getStringArray(getContext().getResources(), R.array.number_unit);
        //四类资金的流入、流出额
        superTurnoverIn.setText(Float.isNaN(fundData.superGrp.turnoverIn) ? "--" :
                NumberUtils.formatWithUnitsPlain(fundData.superGrp.turnoverIn, 2, true, number_unit));
        largeTurnoverIn.setText(Float.isNaN(fundData.largeGrp.turnoverIn) ? "--" :
                NumberUtils.formatWithUnitsPlain(fundData.largeGrp.turnoverIn, 2, true, number_unit));
        mediumTurnoverIn.setText(Float.isNaN(fundData.mediumGrp.turnoverIn) ? "--" :
                NumberUtils.formatWithUnitsPlain(fundData.mediumGrp.turnoverIn, 2, true, number_unit));
        littleTurnoverIn.setText(Float.isNaN(fundData.littleGrp.turnoverIn) ? "--" :
                NumberUtils.formatWithUnitsPlain(fundData.littleGrp.turnoverIn, 2, true, number_unit));
        superTurnoverOut.setText(Float.isNaN(fundData.superGrp.turnoverOut) ? "--" :
                NumberUtils.formatWithUnitsPlain(fundData.superGrp.turnoverOut, 2, true, number_unit));
        largeTurnoverOut.setText(Float.isNaN(fundData.largeGrp.turnoverOut) ? "--" :
                NumberUtils.formatWithUnitsPlain(fundData.largeGrp.turnoverOut, 2, true, number_unit));
        mediumTurnoverOut.setText(Float.isNaN(fundData.mediumGrp.turnoverOut) ? "--" :
                NumberUtils.formatWithUnitsPlain(fundData.mediumGrp.turnoverOut, 2, true, number_unit));
        littleTurnoverOut.setText(Float.isNaN(fundData.littleGrp.turnoverOut) ? "--" :
                NumberUtils.formatWithUnitsPlain(fundData.littleGrp.turnoverOut, 2, true, number_unit));

        //表格中的流入、流出比例
        tableSuperInRatio.setText(Float.isNaN(fundData.superGrp.inRatio) ? "--%" :
                NumberUtils.formatDecimal((double) fundData.superGrp.inRatio, 2, true) + "%");
        tableLargeInRatio.setText(Float.isNaN(fundData.largeGrp.inRatio) ? "--%" :
                NumberUtils.formatDecimal((double) fundData.largeGrp.inRatio, 2, true) + "%");
        tableMediumInRatio.setText(Float.isNaN(fundData.mediumGrp.inRatio) ? "--%" :
                NumberUtils.formatDecimal((double) fundData.mediumGrp.inRatio, 2, true) + "%");
        tableLittleInRatio.setText(Float.isNaN(fundData.littleGrp.inRatio) ? "--%" :
                NumberUtils.formatDecimal((double) fundData.littleGrp.inRatio, 2, true) + "%");

        tableSuperOutRatio.setText(Float.isNaN(fundData.superGrp.outRatio) ? "--%" :
                NumberUtils.formatDecimal((double) fundData.superGrp.outRatio, 2, true) + "%");
        tableLargeOutRatio.setText(Float.isNaN(fundData.largeGrp.outRatio) ? "--%" :
                NumberUtils.formatDecimal((double) fundData.largeGrp.outRatio, 2, true) + "%");
        tableMediumOutRatio.setText(Float.isNaN(fundData.mediumGrp.outRatio) ? "--%" :
                NumberUtils.formatDecimal((double) fundData.mediumGrp.outRatio, 2, true) + "%");
        tableLittleOutRatio.setText(Float.isNaN(fundData.littleGrp.outRatio) ? "--%" :
                NumberUtils.formatDecimal((double) fundData.littleGrp.outRatio, 2, true) + "%");
    }

    //NaN不展示，当作0处理
    private float nanToZero(float num) {
        return Float.isNaN(num) ? 0f : num;
    }

    /**
     * Entry point for a new snapshot; the calls must stay in this order, because the update steps
     * and the bar list read the fundData that buildFundBean creates.
     */
    public void showSnapShot(FundSnapShotBean bean) {
        this.snapShot = bean;
        buildFundBean();
        updatePieChart();
        updateTexts();
        List<Integer> list = new ArrayList<>();
        // Order super, large, medium, little lines up with the four xLegend labels set in
        // bindViews.
        list.add(fundData.superGrp.netFunds);
        list.add(fundData.largeGrp.netFunds);
        list.add(fundData.mediumGrp.netFunds);
        list.add(fundData.littleGrp.netFunds);
        drawBarChart(snapShotNetFundsChart, list);
    }

    /**
     * Draws one net-fund bar per day for at most dates.length days, combining only the super and
     * large groups.
     */
    public void showDailyData(DayBean bean) {
        // 近5天
        List<FundSnapShotBean> results = bean.getResult();

        // A null result list leaves the chart and labels as they were.
        if (results == null) {
            return;
        }

        List<Integer> list = new ArrayList<>();
        // Stops at five even if more results arrive; with fewer, later slots of dates keep labels
        // from an earlier call, but only the drawn bars use labels.
        for (int i = 0; i < Math.min(results.size(), dates.length); i++) {
            FundSnapShotBean result = results.get(i);
            // Truncates toward zero instead of rounding as the snapshot does: 25000 becomes 2
            // here, while Math.round in buildFundBean would give 3.
            int netFunds = (int) (
                    ((double) result.getSuper_grp().getTurnover_in() - result.getSuper_grp().getTurnover_out() +
                            result.getLarge_grp().getTurnover_in() - result.getLarge_grp().getTurnover_out())
                            / 10000.0);
            list.add(netFunds);
            String datestr = String.valueOf(result.getDate());
            // Only as many results as there are label slots are drawn, so each drawn bar gets a
            // label.
            if (i < dates.length) {
                // Keeps the characters after the first four of the date's string form; an
                // eight-character value keeps its last four.
                dates[i]=(datestr.substring(4));
            }
        }
        // Runs after the loop, so the formatter already sees the new dates when the chart redraws.
        drawBarChart(dailyNetFundsChart,list);
    }

}
