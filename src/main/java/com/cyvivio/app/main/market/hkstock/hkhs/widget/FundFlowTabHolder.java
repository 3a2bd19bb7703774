/*
 * Supplies the tab views of the fund flow tab bar to TabMenuController: three tabs always, plus
 * two more only when OptionalStockUtil.canShowQuotes() is true, all given the theme's gradient
 * colours.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.widget;

import android.view.View;

import app.util.OptionalStockUtil;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.widget.TabMenuController;
import com.cyvivio.app.widget.UnderlineTextView;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金流向及沪深港通的标签栏
 */
public class FundFlowTabHolder extends TabMenuController {

    public FundFlowTabHolder(View rootView, int tabCount) {
        super(rootView, tabCount);
    }

    @Override
    protected List<UnderlineTextView> createTabs(View rootView) {
        // Capacity 5 covers the largest case, and the tabs are listed in the order they are found
        // here.
        ArrayList<UnderlineTextView> tabs = new ArrayList<>(5);
        tabs.add((UnderlineTextView) rootView.findViewById(R.id.hshk_fund_flow_id));
        tabs.add((UnderlineTextView) rootView.findViewById(R.id.hshk_hk_sh_id));
        tabs.add((UnderlineTextView) rootView.findViewById(R.id.hshk_hk_sz_id));
        // When quotes cannot be shown, the last two tabs are hidden with GONE and left out of the
        // list, so it holds three tabs.
        if(OptionalStockUtil.canShowQuotes()) {
            tabs.add((UnderlineTextView) rootView.findViewById(R.id.hshk_sh_hk_id));
            tabs.add((UnderlineTextView) rootView.findViewById(R.id.hshk_sz_hk_id));
        }else{
            rootView.findViewById(R.id.hshk_sh_hk_id).setVisibility(View.GONE);
            rootView.findViewById(R.id.hshk_sz_hk_id).setVisibility(View.GONE);
        }

        // Only the first two tabs get text auto-scaling.
        ViewUtils.postAutoScaleText(tabs.get(0));
        ViewUtils.postAutoScaleText(tabs.get(1));

        // The gradient start and end colours come from theme attributes and apply to every tab in
        // the list.
        int start = ViewUtils.getThemeColor(rootView.getContext(), R.attr.hshk_fund_utv_start);
        int end = ViewUtils.getThemeColor(rootView.getContext(), R.attr.hshk_fund_utv_end);
        for (UnderlineTextView utv : tabs) {
            utv.setGradientColors(start, end);
        }

        return tabs;
    }

}
