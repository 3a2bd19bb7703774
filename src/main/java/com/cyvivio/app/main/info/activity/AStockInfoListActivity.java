/*
 * Lists A-share news for a set of symbols and opens a tapped item in AStockInfoContentActivity.
 * applyStatusBarStyle reads the extras, and initViews builds a presenter with page size 99 and
 * asks it for the list. onAStockList keeps the first result and binds it to an AStockNewsAdapter
 * once, on the UI thread. The same listBean backs both the adapter rows and the click lookup, so
 * row positions match list indexes.
 */
package com.cyvivio.app.main.info.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.info.news.AStockNewsAdapter;
import com.cyvivio.app.info.news.contract.AStockInfoListPresenter;
import com.cyvivio.app.info.news.contract.AStockInfoListView;
import com.cyvivio.app.stockinfo.presenter.StockInfoListPresenter;
import com.cyvivio.app.main.info.bean.AStockInfoListBean;

import dz.astock.shiji.R;

/*
A股资讯列表
 */
public class AStockInfoListActivity extends BaseActivity implements AStockInfoListView{
    private ListView listView;
    private AStockNewsAdapter adapter;
    private String symbols, typeList, typeContent;
    private int listId;
    private AStockInfoListPresenter presenter;

    private AStockInfoListBean listBean;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_newlist;
    }

    private void applyStatusBarStyle() {
        Intent intent = getIntent();
        symbols = intent.getStringExtra("symbols");
        // The "token" extra is read and discarded.
        intent.getStringExtra("token");
        typeList = intent.getStringExtra("typelist");
        typeContent = intent.getStringExtra("typecontent");
        // The int under "name" is passed to setCenterTitle as the title; it is 0 when missing.
        listId = intent.getIntExtra("name", 0);
    }

    private void registerFinishReceiver(){
        // Relies on presenter having been set and on typeList and symbols having been read from
        // the intent.
        presenter.loadInfoList(typeList, symbols);
    }

    private void applyLanguage(){
        // The adapter is built only once; later calls find it set and do nothing.
        if (adapter == null) {
            adapter = new AStockNewsAdapter(this, listBean.getList());
            listView.setAdapter(adapter);
            bindItemClick();
        }
    }

    private void bindItemClick(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AStockInfoListBean.DataBean dataBean= listBean.getList().get(position);
                // typeContent from the "typecontent" extra becomes the content screen's info key.
                AStockInfoContentActivity.start(AStockInfoListActivity.this, (dataBean).getId(), symbols, typeContent);
            }
        });
    }

    @Override
    protected void initViews() {
        // This local presenter shadows the field; setPresenter copies it into the field that
        // registerFinishReceiver uses.
        StockInfoListPresenter presenter = new StockInfoListPresenter(this);
        presenter.setPageSize(99);
        setPresenter(presenter);
        registerFinishReceiver();
    }

    @Override
    protected void initListeners() {
        applyStatusBarStyle();

        listView = (ListView) findViewById(R.id.list);
        setCenterTitle(listId);
        bindBackButton();
    }

    @Override public void setPresenter(AStockInfoListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAStockList(AStockInfoListBean listBean) {
        // Only the first list delivered is kept; later deliveries do not replace it.
        if (this.listBean == null) {
            this.listBean = listBean;
        }
        // The result is parsed and delivered on a worker thread; the list is bound on the UI
        // thread, or a layout pass there finds the adapter's rows before their view types.
        runOnUiThread(this::applyLanguage);
    }
}
