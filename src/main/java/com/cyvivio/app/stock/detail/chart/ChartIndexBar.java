/*
 * Builds a small bar view once, holding a landscape-chart icon, and lets its owner hide or show
 * the whole bar or only the icon. createView inflates the layout on its first call and caches the
 * root, so later calls return the same view. hide, show and setChartVisible do nothing until
 * createView has run. A tap on the icon reports index 3 to whichever listener is set at the moment
 * of the tap.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import dz.astock.shiji.R;

public class ChartIndexBar {

    private final Context context;

    private View chartView;
    private OnIndexClickListener listener;
    private View rootView;
    private boolean inflated = false;

    public ChartIndexBar(Context context) {
        this.context = context;
    }

    public View createView() {
        // 先检查是否已经初始化，如果已经初始化，则不再创建并返回
        if (inflated) return rootView;

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so the caller must attach the returned view to a
        // container itself.
        View rootView = inflater.inflate(R.layout.item_index_in_chart, null);

        ImageView chartView = rootView.findViewById(R.id.chart_landscape_id);
        this.chartView = chartView;

        View indexLayout = rootView.findViewById(R.id.index_layout_id);

        chartView.setOnClickListener(view -> {
            // The listener field is read when the click happens, so setListener may be called
            // before or after createView.
            if (listener != null) {
                listener.onIndexSelected(3);
            }
        });

        this.rootView = rootView;
        inflated = true;

        return rootView;
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(OnIndexClickListener listener) {
        this.listener = listener;
    }

    public void setChartVisible(boolean visible) {
        if (this.chartView != null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the rest of the bar does not
            // shift when the icon is hidden.
            chartView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public interface OnIndexClickListener {
        void onIndexSelected(int index);
    }

    /**
     * The listener a chart view hands to its index bar.
     */
    public interface OnItemCheckListener extends OnIndexClickListener {
    }
}
