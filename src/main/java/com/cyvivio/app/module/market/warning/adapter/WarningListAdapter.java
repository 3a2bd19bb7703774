/*
 * Binds a flat list of WarningBean entries to an AbsListView. Section entries become header rows;
 * the rest become warning rows with a name, code, market icon, delete button and setup button.
 * Delete goes to the WarningManager for confirmation, and setup opens WModificationActivity for
 * the bean. The data is replaced as a whole through setWarnings, which refreshes the view.
 */
package com.cyvivio.app.module.market.warning.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.ThrottledClickListener;
import app.util2.ViewUtils;

import com.cyvivio.app.warning.WarningManager;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.warning.activity.WModificationActivity;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class WarningListAdapter extends BaseAdapter {
    /**
     * Filled only by setWarnings and never null.
     */
    private final List<WarningBean> items;
    private final Context context;
    private final WarningManager listener;

    public WarningListAdapter(Context context, WarningManager listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WarningBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever setWarnings reorders the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WarningBean bean = getItem(position);
        // Section rows are built new on every call and never reuse convertView.
        if (bean.isSection) {
            return createSectionView(bean.section);
        }

        // A recycled view without R.id.name_id is a section TextView, so a record layout is
        // inflated instead of reusing it.
        if (convertView == null || convertView.findViewById(R.id.name_id) == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_warning_record, null);
        }

        TextView tvStockName = (TextView) convertView.findViewById(R.id.name_id);
        TextView tvStockCode = (TextView) convertView.findViewById(R.id.stock_code_id);
        ImageView icoMarket = (ImageView) convertView.findViewById(R.id.warn_market_id);
        ImageView imgDelete = (ImageView) convertView.findViewById(R.id.delete_id);
        ImageView imgSetup = (ImageView) convertView.findViewById(R.id.setup_id);

        // TextUtils.isEmpty treats null and empty alike, and both show a dash.
        if (!TextUtils.isEmpty(bean.stockName)) {
            tvStockName.setText(bean.stockName);
        } else {
            tvStockName.setText("-");
        }
        int iconRes = UiUtil.getMarketIconRes(MarketUtils.getMarketCode(bean.marketId));
        // A zero resource id means there is no icon for the market, so the view is set to GONE and
        // takes no space.
        if (iconRes != 0) {
            icoMarket.setImageResource(iconRes);
            icoMarket.setVisibility(View.VISIBLE);
        } else {
            icoMarket.setVisibility(View.GONE);
        }
        tvStockCode.setText(bean.code);

        // Both listeners are replaced on every bind and capture this row's bean, so a recycled
        // view acts on the entry it currently shows.
        imgDelete.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onWarningAction(bean);
            }
        });
        imgSetup.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                WModificationActivity.start(context, UiUtil.getResString(R.string.act_setup_warning), bean);
            }
        });

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        WarningBean bean = getItem(position);
        // Section headers are disabled, so they cannot be clicked.
        return !bean.isSection;
    }

    private View createSectionView(String section) {
        TextView tv = new TextView(context);
        // The 35dp height and 13dp left padding are converted to pixels for the current display.
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 35.0F)));
        tv.setPadding(ViewUtils.dpToPx(context, 13.0F), 0, 0, 0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setBackgroundColor(UiUtil.getThemeAttrColor(context, R.attr.warning_list_section_bg));
        tv.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.warning_list_section_title));
        tv.setTextSize(14.0F);
        tv.setText(section);
        return tv;
    }

    private void onWarningAction(WarningBean data) {
        // With no WarningManager, a delete tap does nothing.
        if (listener != null) {
            listener.confirmDelete(data);
        }
    }

    public void setWarnings(List<WarningBean> targets) {
        items.clear();
        // A null or empty argument leaves the adapter empty rather than failing. Entries are
        // copied into items, so later adds or removes on the caller's list do not show until the
        // next call.
        if (targets != null && targets.size() > 0) {
            items.addAll(targets);
        }
        notifyDataSetChanged();
    }
}
