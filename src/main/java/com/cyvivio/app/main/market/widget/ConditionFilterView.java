/*
 * Shows a vertical single-choice list of condition strings inside a host ViewGroup and highlights
 * one row. The first show call builds the RecyclerView, its divider and its adapter, then adds the
 * list to the host. Later show calls only go through update to change the highlighted row. The
 * selected string lives in the adapter and changes through update or through row clicks, which
 * notify the listener and then repaint every row. Call setFirstItemPadding and
 * setDisableFirstDefault before the first show, and setOnItemSelectedListener after it, because
 * the adapter exists only from then on.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ItemBinder;
import app.util.UiUtil;
import app.util2.ViewUtils;

import com.cyvivio.app.base.recycler.ColorDividerDecoration;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 权证“条件筛选”筛选类
 */
public class ConditionFilterView {

    private ConditionAdapter adapter;
    private RecyclerView recyclerView;
    private int firstItemPadding;
    private boolean disableFirstDefault = false;

    public void setFirstItemPadding(int firstItemPadding) {
        this.firstItemPadding = firstItemPadding;
    }

    public void show(Context context, ViewGroup viewGroup, List<String> conditions,
                     String selectedText) {
        if (recyclerView == null) {
            recyclerView = new RecyclerView(context);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                    RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            int color = ViewUtils.getThemeColor(context, R.attr.market_hk_warrant_item_divide);
            int height = ViewUtils.dpToPx(context, 1);
            recyclerView.addItemDecoration(new ColorDividerDecoration(color, height));

            // The adapter keeps the list passed on this first call. Later update calls change only
            // the selection, not the rows.
            adapter = new ConditionAdapter(context, conditions);
            // The padding is read once here, so a padding set after the first show has no effect.
            adapter.setItemPadding(firstItemPadding);
            adapter.selectedItem = resolveSelected(selectedText, conditions);

            recyclerView.setAdapter(adapter);
            recyclerView.setBackgroundColor(ViewUtils.getThemeColor(context, R.attr.market_hk_warrant_item_bg));
            if (viewGroup != null) {
                viewGroup.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            // 数据已经初始化，根据参数更新ui
            update(conditions, selectedText);
        }
    }

    public void update(List<String> data, String selectItem) {
        if (adapter != null) {
            adapter.selectedItem = resolveSelected(selectItem, data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first entry only when the requested selection is null or empty, defaulting is
     * enabled and data has items; otherwise it returns the argument unchanged. Example: (null, [A,
     * B]) gives A. With disableFirstDefault true it gives null. (C, [A, B]) gives C, so no row is
     * highlighted.
     */
    private String resolveSelected(String selected, List<String> data) {
        return TextUtils.isEmpty(selected) && !disableFirstDefault && data != null && data.size() > 0
                ? data.get(0) : selected;
    }

    public void setDisableFirstDefault(boolean disableFirstDefault) {
        this.disableFirstDefault = disableFirstDefault;
    }

    public void setOnItemSelectedListener(ItemBinder<String> listener) {
        // Before the first show there is no adapter, so the listener is dropped without notice.
        if (adapter != null) {
            adapter.setSelectionListener(listener);
        }
    }

    static class ConditionAdapter extends RecyclerView.Adapter<ConditionViewHolder> {

        private final Context context;
        private final List<String> items;
        private ItemBinder<String> listener;
        private int itemPadding;
        private String selectedItem;

        ConditionAdapter(Context context, List<String> items) {
            this.context = context;
            // A null list becomes an empty one, so getItemCount returns 0 and binding never sees
            // null.
            if (items == null) {
                items = new ArrayList<>(0);
            }
            this.items = items;
        }

        private TextView createItemView() {
            TextView itemView = new TextView(context);
            itemView.setTextSize(16);
            itemView.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_hk_warrant_condition_text_normal));
            int padding = ViewUtils.dpToPx(context, 10);
            // Zero means the 10dp default; any other value replaces only the left padding.
            // Example: itemPadding 40 gives padding 40, 10dp, 10dp, 10dp.
            int hPadding = itemPadding == 0 ? padding : itemPadding;
            itemView.setPadding(hPadding, padding, padding, padding);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return itemView;
        }

        public void setItemPadding(int itemPadding) {
            this.itemPadding = itemPadding;
        }

        @Override
        public void onBindViewHolder(@NonNull ConditionViewHolder holder, int position) {
            TextView itemView = holder.textView;
            // Binding uses the holder's current adapter position rather than the position
            // argument, and skips a holder that no longer has one.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            String content = items.get(pos);
            itemView.setText(content);
            // Rows are matched by string equality, so duplicate condition strings are all
            // highlighted together.
            if (content.equals(selectedItem)) {
                itemView.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_hk_warrant_condition_text_checked));
                itemView.setBackgroundColor(UiUtil.getThemeAttrColor(context, R.attr.market_hk_warrant_condition_bg_checked));
            } else {
                itemView.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_hk_warrant_condition_text_normal));
                itemView.setBackgroundColor(UiUtil.getThemeAttrColor(context, R.attr.market_hk_warrant_condition_bg_normal));
            }
            // The lambda captures the text and position of this bind, and the full rebind below
            // refreshes them. The listener runs before the selection changes; then every row is
            // rebound so the highlight moves.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.bindItem(v, content, pos);
                }
                selectedItem = content;
                notifyDataSetChanged();
            });
        }

        @NonNull
        @Override
        public ConditionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ConditionViewHolder(createItemView());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        void setSelectionListener(ItemBinder<String> listener) {
            this.listener = listener;
        }
    }

    static class ConditionViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ConditionViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
