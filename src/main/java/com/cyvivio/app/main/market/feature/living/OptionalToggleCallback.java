/*
 * Receives the add and remove results for the optional-stock button in StrategyListFragment's left
 * column. On success (code 0) it shows a toast and swaps the button icon to the reduce or add
 * drawable. On any other code it shows the matching failure toast. The button is disabled by the
 * click handler before each request, and both results turn it back on.
 */
package com.cyvivio.app.main.market.feature.living;

import android.widget.ImageView;

import com.cyvivio.app.optional.NoOpOptionalListener;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.optional.entity.NewOptionalBean;

import app.util2.ToastUtils;
import app.util2.ViewUtils;

import dz.astock.shiji.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance is made per click, bound to the row's image view that started the request.
 */
class OptionalToggleCallback extends NoOpOptionalListener {
    final StrategyListFragment owner;
    final ImageView imageView;

    OptionalToggleCallback(StrategyListFragment owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onStocksAdded(@NotNull List<NewOptionalBean> result, int code, @Nullable String msg) {
        super.onStocksAdded(result, code, msg);
        if (code == 0) {
            ToastUtils.showResourceToast(owner.getContext(), R.string.optional_add_success);
            // Posting the icon change to the view's queue makes it run on that view's thread,
            // whichever thread the result arrives on.
            imageView.post(() -> imageView.setImageDrawable(ViewUtils.getThemeDrawable(owner.getContext(), R.attr.optional_reduce_iv)));
        } else {
            ToastUtils.showResourceToast(owner.getContext(), R.string.optional_add_failed);
        }
        // Re-enabled whatever the code is, so the user can try again after a failure.
        imageView.setEnabled(true);
    }

    @Override
    public void onStocksDeleted(int departmentId, @NotNull List<? extends SimpleStock> result, int code, @Nullable String msg) {
        super.onStocksDeleted(departmentId, result, code, msg);
        if (code == 0) {
            ToastUtils.showResourceToast(owner.getContext(), R.string.optional_delete_success);
            imageView.post(() -> imageView.setImageDrawable(ViewUtils.getThemeDrawable(owner.getContext(), R.attr.optional_add_iv)));
        } else {
            ToastUtils.showResourceToast(owner.getContext(), R.string.optional_delete_failed);
        }
        imageView.setEnabled(true);
    }
}
