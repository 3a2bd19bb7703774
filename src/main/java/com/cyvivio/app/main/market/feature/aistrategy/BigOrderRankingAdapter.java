/*
 * Backs an expandable list in which each group is a key from groupKeys and its children are the
 * BigOrderRanking list mapped to that key. Child 0 of every group is drawn as a header row with
 * column titles. Later children are data rows that open the stock detail screen when clicked. The
 * constructor and updateData fill the adapter's own list and map, and updateData then calls
 * notifyDataSetChanged so the list redraws. Child lookups go through the key at the group
 * position, so a key with no map entry shows as a group with zero children.
 */
package com.cyvivio.app.main.market.feature.aistrategy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.RatioUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.entity.BigOrderRanking;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大单排行的二级列表，一级是分组，二级是分组下的排行，每组第一项为表头
 */
public class BigOrderRankingAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, resolve theme colors and start the stock detail screen from a clicked
     * row.
     */
    private final Context context;
    /**
     * Group order: the index in this list is the group position the list view asks for.
     */
    private final List<String> groupKeys;
    /**
     * The first element of each list is rendered as the header row, so it must also be a
     * BigOrderRanking; its getRightTitleId supplies the value column's title.
     */
    private final Map<String, List<BigOrderRanking>> childrenByGroup;

    public BigOrderRankingAdapter(Context context, List<String> groupKeys,
                                  Map<String, List<BigOrderRanking>> data) {
        this.context = context;

        // The adapter copies entries into its own list and map, so later changes to the caller's
        // collections are not shown until updateData is called.
        this.groupKeys = new ArrayList<>();
        this.childrenByGroup = new HashMap<>();

        // Null or empty input leaves the group list empty, so getGroupCount returns 0.
        if (groupKeys != null && groupKeys.size() > 0) {
            this.groupKeys.addAll(groupKeys);
        }

        if (data != null && data.size() > 0) {
            this.childrenByGroup.putAll(data);
        }
    }

    /**
     * A null argument leaves that part unchanged, while an empty one clears it. For example,
     * updateData(newKeys, null) replaces the groups but keeps the old child map. A redraw is
     * requested in every case.
     */
    public void updateData(List<String> groupKeys, Map<String, List<BigOrderRanking>> data) {
        if (groupKeys != null) {
            this.groupKeys.clear();
            this.groupKeys.addAll(groupKeys);
        }

        if (data != null) {
            this.childrenByGroup.clear();
            this.childrenByGroup.putAll(data);
        }

        notifyDataSetChanged();
    }


    /**
     * The branch depends on childPosition: 0 draws the header and any other value draws a data
     * row. If the group has no list or the position is past its end, item is null and the view
     * comes back without rebinding.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String key = this.groupKeys.get(groupPosition);
        final List<BigOrderRanking> children = childrenByGroup.get(key);
        BigOrderRanking item = children != null && childPosition < children.size()
                ? children.get(childPosition) : null;

        ChildViewHolder holder;
        // Inflates only when there is no recycled view, and stores the holder in the view's tag so
        // later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_big_order_ranking_child_item, parent, false);

            holder = new ChildViewHolder();
            holder.codeView = (TextView) convertView.findViewById(R.id.code_id);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_id);
            holder.valueView = (TextView) convertView.findViewById(R.id.value_id);
            holder.dividerView = convertView.findViewById(R.id.divide_id);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Both colors are read from theme attributes on each bind, so a theme change shows on the
        // next redraw.
        if (holder != null && item != null) {
            int titleTextColor = ViewUtils.getAttrColor(context, R.attr.big_order_title_text);
            int titleValueColor = ViewUtils.getAttrColor(context, R.attr.big_order_title_value);

            // Header row is 44dp tall, uses fixed code and name titles, and takes the value column
            // title from the item.
            if (childPosition == 0) {
                setItemHeight(convertView, ViewUtils.dp2px(context, 44.0F));
                convertView.setBackgroundColor(
                        ViewUtils.getAttrColor(context, R.attr.big_order_title_bg));

                holder.codeView.setText(R.string.big_order_code);
                holder.codeView.setTextColor(titleTextColor);
                holder.nameView.setText(R.string.big_order_name);
                holder.nameView.setTextColor(titleTextColor);
                holder.valueView.setText(item.getRightTitleId());
                holder.valueView.setTextColor(titleTextColor);
            } else {
                // Data row is 40dp tall; the code uses the title color, while the name and value
                // use the value color.
                setItemHeight(convertView, ViewUtils.dp2px(context, 40.0F));
                convertView.setBackgroundColor(
                        ViewUtils.getAttrColor(context, R.attr.big_order_item_bg));


                holder.codeView.setText(item.code);
                holder.codeView.setTextColor(titleTextColor);

                holder.nameView.setText(item.getCurrentName(context));
                holder.nameView.setTextColor(titleValueColor);

                // The value is formatted with the decimal count that the item supplies.
                String valueText = RatioUtils.formatDefault(item.getValueBy(), item.getDecBy());
                holder.valueView.setText(valueText);
                holder.valueView.setTextColor(titleValueColor);
            }

            // The divider is hidden on the last child so a group ends without a line; INVISIBLE
            // keeps its space, so the row height does not change.
            holder.dividerView.setVisibility(isLastChild ? View.INVISIBLE : View.VISIBLE);

            // Only data rows get a listener; the header gets null to clear a listener left on a
            // recycled view. On click, the whole group list, header included, is passed with
            // childPosition as the start index, so child 3 opens list index 3.
            convertView.setOnClickListener(childPosition != 0 ? (View v) -> {
                //跳转
                List stocks = new ArrayList<>(children.size());
                stocks.addAll(children);
                StockDetailActivity.startActivityWithStocks(context, new Bundle(),
                        stocks, childPosition, "BigOrderRanking");
            } : null);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key with no entry in the map gives 0 children rather than failing.
        String key = this.groupKeys.get(groupPosition);
        List<BigOrderRanking> list = childrenByGroup.get(key);
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupKeys.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupKeys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids are not kept across data
        // changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String groupName = this.groupKeys.get(groupPosition);
        GroupViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_big_order_ranking_group, parent, false);

            holder = new GroupViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_head_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.title_id);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        if (holder != null) {
            // Arrow points down when the group is expanded.
            int imageId = isExpanded ? R.mipmap.icon_arrow_down2 : R.mipmap.icon_arrow_more;
            holder.iconView.setImageResource(imageId);
            holder.titleView.setText(groupName);
        }

        // Height and background are set even if the holder is missing, so group rows keep a fixed
        // 44dp.
        setItemHeight(convertView, ViewUtils.dp2px(context, 44.0F));
        convertView.setBackgroundColor(ViewUtils.getAttrColor(context, R.attr.big_order_item_bg));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps are handled by the click listener set in getChildView.
        return false;
    }

    @Override
    public BigOrderRanking getChild(int groupPosition, int childPosition) {
        String key = this.groupKeys.get(groupPosition);
        List<BigOrderRanking> children = this.childrenByGroup.get(key);
        // Returns null for a position past the end or a group without a list; a bad group position
        // still throws from the list lookup.
        if (children == null || childPosition >= children.size()) {
            return null;
        }

        return children.get(childPosition);
    }

    /**
     * If the view has no layout params yet, new ones are created with MATCH_PARENT width;
     * otherwise only the height is changed. setLayoutParams is called in both cases so the new
     * height takes effect.
     */
    private void setItemHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }

        view.setLayoutParams(params);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Caches the group row's arrow icon and title.
     */
    static class GroupViewHolder {
        ImageView iconView;
        TextView titleView;
    }

    /**
     * Caches the child row's three text columns and bottom divider.
     */
    static class ChildViewHolder {
        TextView codeView;
        TextView nameView;
        TextView valueView;
        View dividerView;
    }
}
