/*
 * Base for small inflated view holders that also act as list-result listeners. The constructor
 * inflates getLayoutId, hands the view to bindViews and tags the view with the holder, so code
 * that holds only the view can get the holder back through getTag.
 */
package com.cyvivio.app.market.handicap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.bus.callback.OnActionListener;
import app.callback.ListResultListener;
import app.util2.ThrottledClickListener;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

/**
 * 十档行情的抽象类
 *
 * @param <T>
 */
public abstract class AbsTeletextItem<T> implements ListResultListener<T> {

    private View itemView;
    protected Context context;
    private OnActionListener clickListener;
    protected TextView noDataText;

    /**
     * bindViews runs here, before any subclass constructor body. Fields it assigns must therefore
     * have no initializers in subclasses, because those would run afterwards and overwrite them.
     */
    AbsTeletextItem(Context context) {
        this.context = context;
        inflateView(context);
    }

    /**
     * 初始化视图 绑定控件
     */
    private void inflateView(Context context) {
        // With a null root, the layout's own root layout parameters are not applied.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        if (view != null) {
            bindViews(view);
            view.setTag(this);
            this.itemView = view;
        }
    }

    public final View getItemView() {
        return itemView;
    }

    /**
     * 获取到数据列表
     */
    @Override
    public void onList(List<T> list, int page, String tag) {
    }

    @Override
    public void onError(int errCode, String content) {

    }

    @Override
    public void onFailure(String msg) {

    }

    public void setClickListener(OnActionListener listener) {
        this.clickListener = listener;
    }

    /**
     * 设置无数据提示文字的资源id，小于等于0时隐藏
     * @param hasData 文字资源id
     */
    public void setCount(int hasData) {
        if (noDataText != null) {
            if (hasData <= 0) {
                noDataText.setVisibility(View.GONE);
                noDataText.setOnClickListener(null);
            } else {
                noDataText.setText(hasData);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        // The listener is read at tap time, so setClickListener may also be called
                        // after setCount.
                        if (clickListener != null)
                            clickListener.onAction(0, noDataText.getText().toString());
                    }
                });
            }
        }
    }

    /**
     * 绑定控件
     *
     * @param view
     */
    abstract void bindViews(View view);

    /**
     * 获取视图的资源id
     *
     * @return
     */
    abstract int getLayoutId();

    /**
     * 更新数据
     *
     * @param data
     */
    public abstract void updateData(Symbol data);
}
