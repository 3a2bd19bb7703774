/*
 * Pages through Hong Kong stock news for one stock, ten items per request, on top of
 * AbsRecyclerViewActivity. initContent reads the code, model type and market from the intent,
 * creates the presenter and loads page 1; onLoadMoreItem asks for the next page. Results come back
 * through onHKStockList into the base class's onList. Taps open HKStockInfoContentActivity with
 * the item's news id.
 */
package com.cyvivio.app.main.info.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.bus.callback.ItemBinder;
import app.util.ThemeUtil;
import app.util2.ToastUtils;

import com.cyvivio.app.base.recycler.AbsRecyclerViewActivity;
import com.cyvivio.app.base.recycler.BaseListAdapter;
import com.cyvivio.app.info.news.HKNewsRecyclerAdapter;
import com.cyvivio.app.info.news.contract.HKStockInfoListPresenter;
import com.cyvivio.app.info.news.contract.HKStockInfoListView;
import com.cyvivio.app.stockinfo.presenter.HkStockInfoListPresenter;
import com.cyvivio.app.main.info.bean.HKStockInfoListBean;

import dz.astock.shiji.R;

/*
港股资讯列表
 */
public class HKStockInfoListActivity extends AbsRecyclerViewActivity<HKStockInfoListBean.NewListBean> implements HKStockInfoListView {
    private String stockCode, modelType;
    private int market;
    /**
     * The 1-based page number of the latest request.
     */
    private int page = 1;

    private HKStockInfoListPresenter presenter;

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            stockCode = intent.getStringExtra("code");
            modelType = intent.getStringExtra("model_type");
            market = intent.getIntExtra("market", 0);
        }
    }

    @Override protected void initContent() {
        // Extras are read before onRefresh because the request uses stockCode, modelType and
        // market.
        readIntentExtras();
        setPresenter(new HkStockInfoListPresenter(this));
        onRefresh();
    }

    @Override protected BaseListAdapter<HKStockInfoListBean.NewListBean, ? extends RecyclerView.ViewHolder>
    createAdapter() {
        // Starts with no data; rows arrive through onList.
        BaseListAdapter adapter = new HKNewsRecyclerAdapter(this, null);
        adapter.setListener((ItemBinder<HKStockInfoListBean.NewListBean>) (holder, value, position) ->
                HKStockInfoContentActivity.start(this, value.getNewID()));
        return adapter;
    }

    @Override public void onRefresh() {
        page = 1;
        // The market is mapped to the presenter's type code, and the region code from ThemeUtil is
        // sent along with it.
        int type = HkStockInfoListPresenter.getMarketType(market);
        presenter.loadNewsList(modelType, type, ThemeUtil.getRegionCodeDefault(this), stockCode, page, 10);
    }

    @Override protected void onLoadMoreItem(HKStockInfoListBean.NewListBean item) {
        // The page is advanced before the request; onListError only shows the message and leaves
        // page as it is.
        page ++;
        int type = HkStockInfoListPresenter.getMarketType(market);
        presenter.loadNewsList(modelType, type, ThemeUtil.getRegionCodeDefault(this), stockCode, page, 10);
    }

    @Override protected void applyTitleBackground(View leftIcon) {
        super.applyTitleBackground(leftIcon);
        setTitle(R.string.more_news);
    }

    @Override public void setPresenter(HKStockInfoListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onListError(String message) {
        runOnUiThread(() -> ToastUtils.showMessage(activity, message));
    }

    @Override public void onHKStockList(HKStockInfoListBean listBean) {
        // Only the news list is forwarded, with a total of 0 and a null request id.
        onList(listBean.getNewList(),0,null);
    }

    public static void start(Context context, String stockCode, String modelType, int market) {
        Intent intent = new Intent(context, HKStockInfoListActivity.class);
        intent.putExtra("code",stockCode);
        intent.putExtra("model_type", modelType);
        intent.putExtra("market", market);
        context.startActivity(intent);
    }
}
