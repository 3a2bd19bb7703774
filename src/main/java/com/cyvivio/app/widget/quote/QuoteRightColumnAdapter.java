/*
 * Multi-column adapter whose row view is the right-content layout inflated by a
 * RightContentFactory, with one factory per adapter. It reports stable ids to the list and
 * substitutes its own value when the parent's getColumnCount returns 0.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import dz.astock.shiji.R;

/**
 * 多列适配器
 * @param <T>
 */
public abstract class QuoteRightColumnAdapter<T> extends MultiColumnAdapter<T> {
    private RightContentFactory contentFactory;

    public QuoteRightColumnAdapter(Context context, QuoteDataProvider<T> viewDataProvider) {
        super(context, viewDataProvider);

        contentFactory = new RightContentFactory();
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // Each call inflates a fresh view; the factory holds no state.
        return contentFactory.inflateContent(inflater);
    }

    /**
     * 默认填充内容的ID
     */
    @Override
    public int getColumnCount() {
        int superValue = super.getColumnCount();

        return superValue != 0 ? superValue : R.attr.quote_list_item_title;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 右侧多个固定内容生成工厂
     */
    public static class RightContentFactory{

        public View inflateContent(LayoutInflater inflater){
            View itemView = inflater.inflate(R.layout.item_stock_quote_right_content,null);

            return itemView;
        }

    }
}
