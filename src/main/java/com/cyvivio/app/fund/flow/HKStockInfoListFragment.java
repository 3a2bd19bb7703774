/*
 * Shows news items for one stock and category in a list, with a footer that opens the full list
 * screen. newInstance fills code, modelType, market and needRequest through setArguments.
 * initViews creates the presenter and loads at once when needRequest is true, while pages created
 * with false load on a later show. The presenter reports through onNewsLoaded or onLoadFailed,
 * which post to the main handler and then fill the adapter or show the empty view. The root view
 * is cached, so the pager can detach and reattach it without rebuilding the list.
 */
package com.cyvivio.app.fund.flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.ThemeUtil;
import app.util2.Throttle;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.info.news.HKNewsAdapter;
import com.cyvivio.app.info.news.contract.HKStockInfoListPresenter;
import com.cyvivio.app.info.news.contract.HKStockInfoListView;
import com.cyvivio.app.stockinfo.presenter.HkStockInfoListPresenter;
import com.cyvivio.app.main.info.activity.HKStockInfoContentActivity;
import com.cyvivio.app.main.info.activity.HKStockInfoListActivity;
import com.cyvivio.app.main.info.bean.HKStockInfoListBean;
import com.cyvivio.app.widget.AutoFitListView;

import dz.astock.shiji.R;

import java.util.List;

public class HKStockInfoListFragment extends BaseFragment implements HKStockInfoListView {

    private AutoFitListView listView;
    private View emptyView;

    /**
     * Kept across onCreateView calls. It is detached from its old parent before reuse because a
     * view can have only one parent.
     */
    private View cachedRootView;

    private HKStockInfoListPresenter presenter;

    private String code;
    private String modelType;
    private int market;
    /**
     * Defaults to true; setArguments overwrites it with the passed value.
     */
    private boolean needRequest = true;

    private HKNewsAdapter adapter;

    private View footerView;

    // 限制访问频率
    private final Throttle throttle = new Throttle(300);

    /**
     * Adds the footer only once: a later bindViews on the same fragment finds footerView set and
     * skips this step.
     */
    private void addLoadMoreFooter() {
        if (footerView == null) {
            footerView = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_footer_more, listView, false);
            listView.addFooterView(footerView);
            footerView.setOnClickListener((view) -> HKStockInfoListActivity.start(getContext(), code, modelType, market));
        }
    }

    private void showNews(List<HKStockInfoListBean.NewListBean> beans) {
        // Fewer than 10 items is taken as the whole list, so the footer is dropped. Example: 7
        // items remove it, while 10 keep it.
        if (beans.size() < 10) {
            listView.removeFooterView(footerView);
        }
        // The adapter is created on the first result and reused after that, only swapping its
        // items.
        if (adapter == null) {
            adapter = new HKNewsAdapter(getContext(), beans, 10);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(beans);
        }

        listView.setOnItemClickListener((parent, subView, position, id) -> {
            // The footer sits after the items, so item positions index the adapter directly.
            HKStockInfoListBean.NewListBean newsBean = adapter.getItem(position);
            int newId = newsBean.getNewID();
            HKStockInfoContentActivity.start(getContext(), newId);
        });
    }

    @Override
    protected void initViews() {
        setPresenter(new HkStockInfoListPresenter(this));
        if (needRequest) {
            // The last argument, 10, matches the footer threshold in showNews.
            presenter.loadList(modelType, 2,
                    ThemeUtil.getRegionCodeDefault(getContext()),
                    code, 1, 10);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cachedRootView != null) {
            ViewGroup parent = (ViewGroup) cachedRootView.getParent();
            if (parent != null) {
                parent.removeView(cachedRootView);
            }
        } else {
            cachedRootView = super.onCreateView(inflater,container,savedInstanceState);
        }
        return cachedRootView;
    }

    @Override
    protected void bindViews(View rootView) {
        listView = rootView.findViewById(R.id.list);
        emptyView = rootView.findViewById(R.id.tv_no);
        addLoadMoreFooter();
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
        Bundle bundle = savedInstanceState;
        if (bundle != null) {
            code = bundle.getString("code");
            modelType = bundle.getString("model_type");
            market = bundle.getInt("market");
            needRequest = bundle.getBoolean("needRequest");
        }
    }

    @Override
    public void setPresenter(HKStockInfoListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onShown(boolean first) {
        super.onShown(first);
        // Only pages created with needRequest false load here. They also need the throttle to have
        // elapsed and the list to be empty, so a page that already shows items never requests
        // again on show.
        if (!needRequest) {
            if (throttle.isElapsed()) {
                if (adapter == null || adapter.getCount() == 0) {
                    presenter.loadList(modelType, 2,
                            ThemeUtil.getRegionCodeDefault(getContext()),
                            code, 1, 10);
                }
            }
        }
    }

    @Override
    public void onNewsLoaded(HKStockInfoListBean bean) {
        getHandler().post(()->{
            // A null or empty list counts as no data: the footer is removed and the empty view is
            // shown.
            if (bean.getNewList() == null || bean.getNewList().size() == 0) {
                listView.removeFooterView(footerView);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                showNews(bean.getNewList());
            }
        });
    }

    @Override
    public void onLoadFailed(String errMsg) {
        getHandler().post(()->{
            // A failure looks the same as an empty result.
            listView.removeFooterView(footerView);
            emptyView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * The arguments reach the fields through setArguments(bundle), which reads the same keys back at once.
     */
    public static HKStockInfoListFragment newInstance (String code, String modelType, int market, boolean needRequest) {
        HKStockInfoListFragment fragment = new HKStockInfoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("model_type", modelType);
        bundle.putInt("market", market);
        bundle.putBoolean("needRequest",needRequest);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_hk_stock_info_list;
    }
}
