/*
 * Adapter whose row is a single view from createView, sized to the provider's item width and
 * height or to the base defaults. The view is stored in a SingleRowHolder. bindView lets
 * bindContent fill it first and asks the provider for default content only when bindContent
 * returns false, using column 0 and an empty title. createItemView, bindView and createHolder are
 * final, so subclasses only supply the view and its content.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import dz.astock.shiji.R;

/**
 * 用于填充单列列表项的适配器。
 * 此适配器填充在行布局中的单一子布局。
 * @param <K> 数据类型。
 */
public abstract class SingleColumnAdapter<K> extends BaseQuoteRowAdapter<K> {
    // 报价表数据辅助工具，主要用于确定行高、列宽等
    private QuoteDataProvider<K> provider;

    public SingleColumnAdapter(Context context, QuoteDataProvider<K> provider) {
        super(context);
        this.provider = provider;
        setColumnCount(R.attr.quote_list_item_title);
        if (provider != null) {
            setItemSize(provider.getItemWidth(), provider.getItemHeight());
        } else {
            setItemSize(getDefaultWidth(), getDefaultHeight());
        }
    }

    /**
     * 用于创建列表项的子视图对象。
     * @param inflater 布局加载器
     * @return 子视图
     */
    protected abstract View createView(LayoutInflater inflater);

    /**
     * 用于填充视图的子视图内容。
     * @param holder 视图持有类。
     * @param t 数据源对象。
     * @return 返回false时由数据辅助类填充默认内容。
     */
    protected abstract boolean bindContent(SingleRowHolder holder, K t);

    @Override
    protected final View createItemView(RowHolder holder, K t) {
        int w = getItemWidth();
        int h = getItemHeight();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = createView(inflater);
        if (view != null) {
            int width = AbsListView.LayoutParams.MATCH_PARENT, 
                    height = AbsListView.LayoutParams.MATCH_PARENT;
            // A size of zero falls back to MATCH_PARENT in that direction.
            if (w != 0) {
                width = w;
            }
            if (h != 0) {
                height = h;
            }
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
            view.setLayoutParams(lp);
            SingleRowHolder cellHolder = (SingleRowHolder) holder;
            // If createView returns null, nothing is stored in the holder and getView returns null
            // for that row.
            cellHolder.view = view;
            view.setTag(cellHolder);
        }
        return view;
    }

    @Override
    protected final void bindView(RowHolder holder, K t) {
        // The cast holds because createHolder always makes a SingleRowHolder.
        SingleRowHolder h = (SingleRowHolder) holder;
        // 如果未被覆盖，则绑定默认的数据源到视图
        if (!bindContent(h, t) && provider != null) {
            // The default binding runs only when a provider exists; otherwise an unbound row keeps
            // its previous content.
            provider.bindCell(h.view, 0, t, "", false);
        }
    }

    @Override
    protected final RowHolder createHolder() {
        return new SingleRowHolder();
    }

    public static class SingleRowHolder extends RowHolder {
        public View view;
    }
}
