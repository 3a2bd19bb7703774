/*
 * Backs a ListView of cached index entries, each row showing a name and a delete control. The
 * constructor and setItems copy the given entries into one internal list that the adapter owns,
 * and getItems returns that same list rather than a copy. Tapping a name forwards the entry and
 * its position to the optional ItemBinder. Tapping delete asks for confirmation and, once
 * confirmed, removes the entry, refreshes the list, saves and syncs the remaining entries through
 * IndexCacheUtils and then sets IndexThreadState.computingFlag.
 */
package com.cyvivio.app.index.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.callback.ItemBinder;
import app.util2.ViewUtils;

import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.index.cache.IndexThreadState;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.widget.dialog.DialogUtils;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class IndexSettingAdapter extends BaseAdapter {
    private final Context context;
    private final List<IndexCacheData> items;
    private ItemBinder<IndexCacheData> listener;

    public IndexSettingAdapter(Context context,List<IndexCacheData> items) {
        this.context = context;
        if (items == null) {
            this.items = new ArrayList<>(0);
        } else {
            this.items = new ArrayList<>(items.size());
            this.items.addAll(items);
        }
    }

    public void setListener(ItemBinder<IndexCacheData> listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IndexCacheData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexSettingHolder holder;
        if (convertView == null) {
            // A new row is inflated only when there is no view to recycle; its holder is stored in
            // the tag so later calls skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_index_setting_item, null);
            holder      = new IndexSettingHolder();
            holder.titleView = convertView.findViewById(R.id.title_id);
            holder.deleteView = convertView.findViewById(R.id.index_setting_delete_id);
            convertView.setTag(holder);
        } else {
            holder = (IndexSettingHolder) convertView.getTag();
        }
        final IndexCacheData data = items.get(position);
        holder.titleView.setText(data.name);
        // Both listeners are bound again on every call, since a recycled row would otherwise act
        // on the entry it showed before.
        holder.deleteView.setOnClickListener(v -> confirmDelete(data));
        holder.titleView.setOnClickListener(v->{
            if (listener != null) {
                listener.bindItem(v,data,position);
            }
        });
        return convertView;
    }

    private void confirmDelete(IndexCacheData data) {
        String msg = ViewUtils.getString(context, R.string.delete_index_tips);
        DialogUtils.showConfirmWithResIds(context, msg,  R.string.btn_cancel, R.string.btn_confirm, true,
                (dialog, which, cbChecked) -> {
                    // Only the positive button acts; cancelling leaves the list and the stored
                    // data untouched.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        List<IndexCacheData> array = getItems();
                        // remove drops the first element equal to data by equals, working directly
                        // on the adapter's own list.
                        array.remove(data);
                        notifyDataSetChanged();
                        // Saving and syncing run after the removal, so both receive the list
                        // without the deleted entry.
                        IndexCacheUtils.saveSkills(context,array);
                        IndexCacheUtils.syncSkillChanges(context,array);
                        IndexThreadState.computingFlag.set(true);
                    }
                });
    }

    /**
     * 数据
     */
    public final List<IndexCacheData> getItems() {
        return items;
    }
    /**
     * A null argument is ignored; otherwise the contents are replaced in place, so a list obtained
     * earlier from getItems sees the new entries.
     */
    public void setItems(List<IndexCacheData> items){
        if (items!=null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }
    /**
     * Kept in each row's tag for reuse in getView.
     */
    static class IndexSettingHolder {
        TextView titleView;
        View     deleteView;
    }
}
