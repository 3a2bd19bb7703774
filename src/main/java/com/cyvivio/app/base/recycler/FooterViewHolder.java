/*
 * Holder for the list footer, a single text view whose text follows the state number from
 * BaseListAdapter: 1 shows loading_more, 2 shows loading_no_more, and any other value shows
 * loading_more_continue.
 */
package com.cyvivio.app.base.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dz.astock.shiji.R;

/**
 * 用与recyclerView的脚部提示
 */

public class FooterViewHolder extends RecyclerView.ViewHolder {

    /*底部提示布局*/
    private TextView footerText;

    public FooterViewHolder(Context context) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        super(LayoutInflater.from(context).inflate(R.layout.item_foot_list_no_more, null));
        footerText = itemView.findViewById(R.id.footer_id);
    }

    public void setFooterState(int footerState){
        if(1 == footerState){
            footerText.setText(R.string.loading_more);
        }else if(2 == footerState){
            footerText.setText(R.string.loading_no_more);
        }else {
            footerText.setText(R.string.loading_more_continue);
        }
    }

}
