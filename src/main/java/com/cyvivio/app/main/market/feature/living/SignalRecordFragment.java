/*
 * Shows signal records in a pull-to-refresh list, fetched from FiwRepository twenty records at a
 * time with this fragment as the result listener. A refresh or the first load starts again at
 * offset 0, and loading more uses the number of records already held as the next offset.
 */
package com.cyvivio.app.main.market.feature.living;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.app.base.recycler.AbsRecyclerFragment;
import com.cyvivio.app.base.recycler.BaseListAdapter;
import com.cyvivio.app.base.recycler.InsetItemDecoration;
import com.cyvivio.app.main.market.feature.abnormal.FiwRepository;
import com.cyvivio.app.main.market.feature.aistrategy.FutureSignalRecordAdapter;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;

import app.util2.ViewUtils;

import dz.astock.shiji.R;

public class SignalRecordFragment extends AbsRecyclerFragment<FISignalRecord> {
    /**
     * Created in initViews, and requestPage needs it, so no page can be requested before initViews
     * has run.
     */
    private FiwRepository repository;

    private void requestPage(int offset) {
        // Pages hold 20 records; offset 0 starts the list again.
        repository.queryRecords(repository.getSession(), offset, 20, this);
    }

    @Override
    protected void initViews() {
        // The root and the refresh layout take two different theme colours, so the space around
        // the records differs from the record area.
        View readRootHolder = rootView.findViewById(R.id.recycle_view_root_layout_id);
        readRootHolder.setBackgroundColor(ViewUtils.getThemeColor(getContext(), R.attr.future_trigger_bg));

        refreshLayout.setBackgroundColor(
                ViewUtils.getThemeColor(getContext(), R.attr.future_trigger_signal_record_item_bg));
        repository = new FiwRepository();
        requestPage(0);
    }

    /**
     * For example, with 40 records loaded, the next request asks for 20 records starting at offset
     * 40.
     */
    @Override
    protected void onLoadMoreItem(FISignalRecord bean) {
        // The next page starts after the records already loaded.
        requestPage(adapter.getDataCount());
    }

    @Override
    protected RecyclerView.ItemDecoration initActivity() {
        // Zero insets on every side add no spacing between rows.
        return new InsetItemDecoration(0, 0, 0, 0);
    }

    @Override
    protected BaseListAdapter<FISignalRecord, ? extends RecyclerView.ViewHolder> createAdapter() {
        return new FutureSignalRecordAdapter(getContext(), null);
    }

    @Override
    public void onRefresh() {
        requestPage(0);
    }
}
