/*
 * Hosts a single HshkStockListFragment in a child container. It builds that fragment's arguments
 * from its own "type" argument and from a market id mapped from the channel code in "object". A
 * child already present in the container is reused instead of adding another, and becoming shown
 * is forwarded to it.
 */
package com.cyvivio.app.hshk.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;

import dz.astock.shiji.R;

public class HshkPagerFragment extends BaseFragment {
    private HshkStockListFragment stockListFragment;

    // Maps a channel code to the market id of its stock list
    private SimpleStock resolveStock(SimpleStock param) {
        // A null param or an unlisted code yields market id -1 with third argument 1; for example,
        // "SZHK05" maps to 8500 with 3.
        if (param != null) {
            if ("SHHK04".equals(param.code)) {
                return new SimpleStock(8300, "", 3);
            } else if ("SZHK04".equals(param.code)) {
                return new SimpleStock(8600, "", 3);
            } else if ("SHHK05".equals(param.code)) {
                return new SimpleStock(8400, "", 3);
            } else if ("SZHK05".equals(param.code)) {
                return new SimpleStock(8500, "", 3);
            }
        }
        return new SimpleStock(-1, "", 1);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_market_hshk_pager;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindViews(View view) {
        SymbolMark mark = new BaseStock(-1, "");
        int type = -1;
        SimpleStock param = SimpleStock.empty;
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent, so type stays -1 only when there are
            // no arguments at all.
            type = args.getInt("type");
            SimpleStock tmp = args.getParcelable("object");
            if (tmp != null) {
                mark.marketId = tmp.marketId;
                mark.code = tmp.code;
                param = tmp;
            }
        }
        param = resolveStock(param);
        // A child restored by the fragment manager after recreation is kept and nothing new is
        // added, which avoids two list fragments in one container.
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.stock_quote_root_layout_id);
        if (existing instanceof HshkStockListFragment) {
            stockListFragment = (HshkStockListFragment) existing;
            return;
        }
        stockListFragment = new HshkStockListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putParcelable("object", param);
        stockListFragment.setArguments(bundle);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.stock_quote_root_layout_id, stockListFragment);
        // The add is committed even after state has been saved; it may then be lost on the next
        // restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onShown(boolean isShown) {
        // Hide events are ignored, and nothing happens before the list fragment exists.
        if (isShown) {
            if (stockListFragment != null) {
                stockListFragment.dispatchShown();
            }
        }
    }
}
