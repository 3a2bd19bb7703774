/*
 * Fills a ListView with news entries, each row showing a title rendered from HTML and a time. The
 * list is stored by reference, so changes the caller makes to it appear after
 * notifyDataSetChanged; rows are recycled through a holder kept in the view tag.
 */
package com.cyvivio.app.info.news;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvivio.app.main.info.bean.AStockInfoListBean;

import dz.astock.shiji.R;

import java.util.List;

public class AStockNewsAdapter extends BaseAdapter {

    private final Context context;
    private final List<AStockInfoListBean.DataBean> items;
    /**
     * items must not be null, since getCount calls size on it directly.
     */
    public AStockNewsAdapter(Context context,List<AStockInfoListBean.DataBean> items) {
        this.context = context;
        this.items   = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AStockNewsHolder holder;
        if (convertView == null) {
            //得到LayoutInflater对象
            LayoutInflater mInflater = LayoutInflater.from(context);
            //加载布局填充器
            convertView = mInflater.inflate(R.layout.item_a_stock_news, parent, false);
            //实例化ViewHolder对象
            holder = new AStockNewsHolder();
            // The title and time ids are taken from com.mobile.auth.R rather than the app's own R
            // class.
            holder.titleView = convertView.findViewById(com.mobile.auth.R.id.title);
            holder.timeView = convertView.findViewById(com.mobile.auth.R.id.time);
            View lineView = convertView.findViewById(R.id.line);
            //将ViewHolder对象放入view中，可以进行复用
            convertView.setTag(holder);
        } else {
            //复用之前
            holder = (AStockNewsHolder) convertView.getTag();
        }
        //根据position取出对应的动态
        AStockInfoListBean.DataBean infoBean = items.get(position);

        // Html.fromHtml turns markup in the title into styled text, so a title such as <b>A</b>
        // shows A in bold.
        holder.titleView.setText(Html.fromHtml(infoBean.getTitle()));

        // The publication date is preferred; the plain date is shown only when it is null, so an
        // empty publication date is still shown as empty.
        holder.timeView.setText(infoBean.getPubl_date() == null ? infoBean.getDate() : infoBean.getPubl_date());

        return convertView;
    }


    public static class AStockNewsHolder {
        public TextView titleView;
        public TextView timeView;
    }
}
