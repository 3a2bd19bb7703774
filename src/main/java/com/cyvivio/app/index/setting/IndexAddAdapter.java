/*
 * Lists the index items of one group in a RecyclerView, in one of two modes. The constructor
 * copies the group's items from the repository into a private list, so later repository changes
 * reach the screen only through a new adapter. In mode 1 each row shows a checkbox whose state is
 * read from the repository's contains check; tapping the title or the checkbox area flips the box
 * and then passes the checkbox, item and position to the ItemBinder. In any other mode the
 * checkbox is hidden, a more area is shown, and taps on the title or the more area pass the whole
 * row view instead.
 */
package com.cyvivio.app.index.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.ItemBinder;

import com.cyvivio.app.index.cache.IndexRepository;
import com.cyvivio.app.main.index.entity.IndexInfo;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class IndexAddAdapter extends RecyclerView.Adapter<IndexAddAdapter.IndexAddHolder> {
    private final Context                context;
    private final int                    mode;
    private final IndexRepository dataSource;
    private final List<IndexInfo>        items;
    private final ItemBinder<IndexInfo>  listener;

    public IndexAddAdapter(Context context,
                           String group,
                           int mode,
                           IndexRepository dataSource,
                           ItemBinder<IndexInfo> listener) {
        this.context    = context;
        this.listener   = listener;
        this.dataSource = dataSource;
        // A null repository and a null group list both end in an empty list, so getItemCount
        // returns 0 instead of throwing.
        List<IndexInfo> array;
        if (dataSource != null) {
            array = dataSource.listByGroup(group);
        } else {
            array = null;
        }
        if (array != null) {
            items = new ArrayList<>(array.size());
            items.addAll(array);
        } else {
            items = new ArrayList<>();
        }
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(IndexAddHolder holder, int index) {
        // The position is read once and captured by the click lambdas, so each click reports the
        // position the row had when it was bound.
        final int p        = holder.getAdapterPosition();
        final IndexInfo data = items.get(p);
        if(mode==1){
            holder.moreLayout.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // This local shares its name with the listener field, so the field has to be reached
            // as IndexAddAdapter.this.listener inside the lambda.
            View.OnClickListener listener = v->{
                boolean checked = holder.checkBox.isChecked();
                // The box is toggled before the callback, so the binder already sees the new
                // checked state.
                holder.checkBox.setChecked(!checked);
                if (IndexAddAdapter.this.listener!=null) {
                    IndexAddAdapter.this.listener.bindItem(holder.checkBox,
                            data,
                            p);
                }
            };
            holder.titleLayout.setOnClickListener(listener);
            holder.checkLayout.setOnClickListener(listener);
            // The checked state is set again on every bind because a recycled holder still carries
            // the previous row's state.
            if(dataSource !=null){
                boolean checked = dataSource.contains(data);
                holder.checkBox.setChecked(checked);
            }
        }else {
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            // No local shadows the field in this branch, so listener here is the adapter's
            // ItemBinder.
            holder.titleLayout.setOnClickListener(v->{
                if (listener!=null) {
                    listener.bindItem(holder.itemView,data,p);
                }
            });
            holder.moreLayout.setOnClickListener(v->{
                if (listener!=null) {
                    listener.bindItem(holder.itemView,data,p);
                }
            });
        }
        holder.titleView.setText(data.getDisplayName());
        // Flagged items get the main subtitle string, all others the sub string.
        int subtitleRes = data.isFlagSet() ? R.string.index_main_skill2 : R.string.index_sub_skill2;
        holder.subtitleView.setText(subtitleRes);
    }

    @Override
    public IndexAddHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row RecyclerView layout params.
        View       view   = LayoutInflater.from(context).inflate(R.layout.activity_index_add_right_item, parent, false);
        return new IndexAddHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the six row views, looked up once per inflated row.
     */
    static class IndexAddHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        CheckBox checkBox;
        View checkLayout;
        View moreLayout;
        View titleLayout;

        IndexAddHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.index_addition_title_id);
            subtitleView = v.findViewById(R.id.index_addition_subtitle_id);
            checkBox = v.findViewById(R.id.index_addition_cb_id);
            checkLayout = v.findViewById(R.id.index_addition_cb_layout_id);
            moreLayout = v.findViewById(R.id.index_addition_more_layout_id);
            titleLayout = v.findViewById(R.id.index_addition_title_layout_id);
        }
    }
}
