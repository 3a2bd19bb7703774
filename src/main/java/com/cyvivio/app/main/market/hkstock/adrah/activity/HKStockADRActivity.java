/*
 * Shows a list of stock rows in a recycler view, with a header above it and a themed placeholder
 * that switches between loading, content, error and empty states. applyTitleBackground builds the
 * header, the placeholder and the LoadingStateView. initContent then passes a new AhAdrLoaderImpl
 * to setPresenter, which stores the loader and starts polling. Pull-to-refresh and the retry
 * button both go through reloadData. Load results come back through onLoaded, onLoadFailed and
 * onEmptyState, which first let the base class update the list and then switch the state view.
 * Tapping a row opens the detail screen with every row's first stock.
 */
package com.cyvivio.app.main.market.hkstock.adrah.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bus.callback.ItemBinder.OnItemClickListener;
import app.util.UiUtil;

import com.cyvivio.app.base.recycler.AbsRecyclerViewActivity;
import com.cyvivio.app.base.recycler.BaseListAdapter;
import com.cyvivio.app.base.recycler.InsetItemDecoration;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.ahadr.adapter.AdrListAdapter;
import com.cyvivio.app.ahadr.loader.AhAdrListener;
import com.cyvivio.app.ahadr.loader.AhAdrLoader;
import com.cyvivio.app.ahadr.loader.AhAdrLoaderImpl;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.util.LoadingStateView;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class HKStockADRActivity extends AbsRecyclerViewActivity<AHADRStock> implements AhAdrListener, OnItemClickListener<AHADRStock> {

    private LoadingStateView stateView;
    private AhAdrLoader loader;

    /**
     * Builds a centred text view that fills its parent and takes its text and background colours
     * from theme attributes, so it follows the current theme. It is added after the list and
     * handed to LoadingStateView together with refreshLayout.
     */
    private TextView createPlaceholderView(){
        TextView textView = new TextView(this);
        textView.setTextSize(16);
        textView.setTextColor(UiUtil.getThemeAttrColor(this, R.attr.hk_adr_placeholder_text));
        textView.setBackgroundColor(UiUtil.getThemeAttrColor(this, R.attr.hk_adr_placeholder_bg));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return textView;
    }

    @Override
    protected void initContent() {
        // setPresenter calls stateView, which is only created in applyTitleBackground, so this relies
        // on that having run first.
        setPresenter(new AhAdrLoaderImpl(this));
     }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new InsetItemDecoration(0, 0, 0, 1);
    }

    @Override
    protected BaseListAdapter<AHADRStock, ? extends RecyclerView.ViewHolder> createAdapter() {
        // Registering this activity as the listener sends row taps to onItemClick.
        AdrListAdapter adapter = new AdrListAdapter(this, null);
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void onRefresh() {
        reloadData();
    }

    @Override
    protected void applyTitleBackground(View layoutRoot) {
        super.applyTitleBackground(layoutRoot);
        // The header is inflated without a parent and inserted at index 0, so it sits above
        // everything in contentLayout. The placeholder is appended afterwards, so it comes last.
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_market_hk_adr_header, null);
        contentLayout.addView(headerView, 0);

        TextView placeholderView = createPlaceholderView();
        contentLayout.addView(placeholderView);
        stateView = new LoadingStateView(refreshLayout, placeholderView);
        stateView.setRetryListener(new LoadingStateView.RetryListener() {
            @Override
            public void onRetry() {
                reloadData();
            }
        });
        // Called only after stateView exists, so the state view is set up before anything tries to
        // show a state.
        showContent();

        setTitle(R.string.adr_hk);
    }

    /**
     * Shows the loading state first, then asks the loader to poll again.
     */
    private void reloadData(){
        stateView.showLoading();
        // On a retry before setPresenter there is no loader yet, so only the loading state is shown.
        if(loader!=null) {
            loader.startPolling();
        }
    }

    @Override
    public void setPresenter(AhAdrLoader result) {
        stateView.showLoading();
        // The loader must be stored before reloadData runs, otherwise the null check there skips
        // startPolling and no data is ever requested.
        loader = result;
        reloadData();
    }

    @Override
    protected void onLoaded(List<AHADRStock> result, int totalCount, boolean hasMore) {
        // The base class fills the adapter first, so the list already holds the rows when the
        // success state reveals it.
        super.onLoaded(result, totalCount, hasMore);
        stateView.showSuccess();
    }

    @Override
    protected void onLoadFailed(int code, String msg, boolean more) {
        super.onLoadFailed(code, msg, more);
        // A failure while loading further pages (more true) leaves the rows already loaded on
        // screen. Only a failed first load shows the error state.
        if(!more){
            stateView.showError();
        }
    }

    @Override
    protected void onEmptyState(String code, boolean more) {
        super.onEmptyState(code, more);
        // Same rule as failures: only an empty first load replaces the list with the empty state.
        if(!more){
            stateView.showEmpty();
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, AHADRStock item, int position) {
        // Copies each row's mFirstStock into a new BaseStock, in adapter order. Because the list
        // follows that order, the row's position also indexes the tapped stock, so the detail
        // screen opens on it and can page through all the rows under the "ADR" label.
        List<AHADRStock> pageData = adapter.getItems();
        List<BaseStock> baseItems = new ArrayList<>(pageData.size());
        for(AHADRStock s:pageData){
            BaseStock baseStock = new BaseStock();
            baseStock.copyOnly(s.mFirstStock);
            baseItems.add(baseStock);
        }

        StockDetailActivity.startActivityWithStocks(activity, new Bundle(), baseItems, position, "ADR");
    }

    @Override
    protected void onLoadMoreItem(AHADRStock stock) {

    }

}
