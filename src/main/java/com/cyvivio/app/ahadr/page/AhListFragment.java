/*
 * Shows the paired stock list as a name column beside the AhPremiumAdapter value columns, sorted
 * by premium. onInitData creates an AhAdrLoaderImpl with this fragment as its listener, and
 * onLoaded stores that loader and starts the first load through stopPolling, the same call
 * onRefresh makes. Results arrive through onList, onError and onFailure, and each posts to
 * getHandler() before touching views. sortOrder is shared between incoming lists and header taps,
 * so new data keeps the last chosen order.
 */
package com.cyvivio.app.ahadr.page;

import android.view.View;
import android.widget.AdapterView;

import app.callback.ListResultListener;
import app.util.UiUtil;

import com.cyvivio.app.ahadr.adapter.AhPremiumAdapter;
import com.cyvivio.app.ahadr.loader.AhAdrListener;
import com.cyvivio.app.ahadr.loader.AhAdrLoader;
import com.cyvivio.app.ahadr.loader.AhAdrLoaderImpl;
import com.cyvivio.app.base.list.AbsTitledQuoteFragment;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.QuoteSortHeader;
import com.cyvivio.app.widget.quote.QuoteLeftColumnAdapter;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;

import dz.astock.shiji.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AhListFragment extends AbsTitledQuoteFragment<AHADRStock>
        implements AhAdrListener, ListResultListener<AHADRStock> {

    private AhAdrLoader loader;

    // 1 = descending by premium, 0 = ascending
    private int sortOrder = 1;

    /**
     * Collections.sort is stable, so rows with equal premium keep their relative order, and both
     * adapters stay aligned if their lists start in the same order.
     */
    private void sortList(List<AHADRStock> data, int order) {
        Collections.sort(data, premiumComparator(order));
    }

    /**
     * NaN premiums compare as 0.0, so in descending order premiums 5.0, NaN and -3.0 sort as 5.0,
     * NaN, -3.0; any direction other than 1 sorts ascending.
     */
    private Comparator<AHADRStock> premiumComparator(final int direction) {
        return (left, right) -> {
            double leftAh = 0.0D;
            if (!Double.isNaN(left.getPremium())) {
                leftAh = left.getPremium();
            }
            double rightAh = 0.0D;
            if (!Double.isNaN(right.getPremium())) {
                rightAh = right.getPremium();
            }
            if (1 == direction) {
                return Double.compare(rightAh, leftAh);
            } else {
                return Double.compare(leftAh, rightAh);
            }
        };
    }


    @Override
    protected void onInitData() {
        setCanLoadMore(false);
        // Sets loader, which onRefresh uses, and starts the first load.
        onLoaded(new AhAdrLoaderImpl(this));
        // Marks column 33, the premium column, as sorted in the initial sortOrder direction.
        updateSortState(33, sortOrder);
    }

    @Override
    protected int createSortClickListener() {
        return R.array.ahstock_titles;
    }

    @Override
    public void onSortChanged(QuoteSortHeader header, String title, int position) {
        // Only the premium column sorts, and a title of "D" means descending while anything else
        // means ascending. Both adapters' item lists are sorted with the same comparator so each
        // name stays beside its values, then both adapters are redrawn.
        if (position == 33) {
            sortOrder = "D".equals(title) ? 1 : 0;
            List<AHADRStock> rightVals = getRightAdapter().getItems();
            sortList(rightVals, sortOrder);

            List<AHADRStock> leftVals = getLeftAdapter().getItems();
            sortList(leftVals, sortOrder);

            getLeftAdapter().notifyDataSetChanged();
            getRightAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void bindSortItem(QuoteSortHeader sortHeader, int orderDraw, int position) {
        //do nothing
    }

    @Override
    protected SingleColumnAdapter<AHADRStock> createLeftAdapter() {
        return new QuoteLeftColumnAdapter<AHADRStock>(activity, this) {
            @Override
            protected boolean bindContent(SingleColumnAdapter.SingleRowHolder holder, AHADRStock obj) {
                // Each row in the left column is named by its second stock, with UiUtil.pxToDp(10)
                // of left padding.
                String name = QuotationUtils.getDisplayName(context, obj.mSecondStock);
                getContentFactory().bindContent(holder.view, name,
                        null,
                        null);
                getContentFactory().setContentPadding(holder.view, UiUtil.pxToDp(10), 0, 0, 0);
                return true;
            }
        };
    }

    @Override
    protected MultiColumnAdapter<AHADRStock> createRightAdapter() {
        return new AhPremiumAdapter(activity, this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Passes the visible range, the tapped position and the "AH" tag to the detail screen.
        int firstIndex = getFirstVisible();
        int lastIndex = firstIndex + getVisibleCount();
        StockDetailActivity.startFromAdapterRange(activity, adapterView,
                firstIndex, lastIndex,
                position, "AH");

    }


    @Override
    public void onRefresh(RefreshAndLoadView refreshAndLoadView) {
        // Shows the empty state first, then reloads through stopPolling.
        showEmptyStatus();
        loader.stopPolling();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onLoaded(AhAdrLoader presenter) {
        loader = presenter;
        presenter.stopPolling();
        showEmptyStatus();
    }

    @Override
    public void onList(List<AHADRStock> data, int code, String msg) {
        getHandler().post(() -> {
            showSuccessStatus();
            finishRefresh();
            // Sorts with the current sortOrder before appending, so a reload keeps the chosen
            // direction.
            sortList(data, sortOrder);
            appendData(data, false);
        });
    }

    @Override
    public void onError(int code, String msg) {
        getHandler().post(() -> {
            showErrorStatus();
            finishRefresh();
        });
    }

    @Override
    public void onFailure(String msg) {
        getHandler().post(() -> {
            // A failure shows the loading state, not the error state used by onError.
            showLoadingStatus();
            finishRefresh();
        });
    }
}
