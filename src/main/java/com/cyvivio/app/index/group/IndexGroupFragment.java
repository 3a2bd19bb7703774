/*
 * Shows one group's index items in a vertical RecyclerView, built from the fragment arguments and
 * from collaborators that the hosting activity supplies. onAttach casts the host to
 * IndexRepository and to ItemBinder, keeping null for each cast that fails, and initViews passes
 * both into IndexAddAdapter together with the "type" group name and the "arg" mode. Without
 * arguments no layout manager or adapter is set, so the list stays blank.
 */
package com.cyvivio.app.index.group;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ItemBinder;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.index.cache.IndexRepository;
import com.cyvivio.app.index.setting.IndexAddAdapter;
import com.cyvivio.app.main.index.entity.IndexInfo;

import dz.astock.shiji.R;

public class IndexGroupFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private IndexRepository dataSource;
    private ItemBinder<IndexInfo> listener;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_index_group_shown;
    }

    @Override
    protected void bindViews(View root) {
        recyclerView = root.findViewById(R.id.recycle_view_id);
    }

    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String type = bundle.getString("type");
            // A missing "arg" defaults to 1, which IndexAddAdapter treats as checkbox mode; any
            // other value shows the more area instead.
            int arg = bundle.getInt("arg", 1);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            IndexAddAdapter adapter = new IndexAddAdapter(getContext(), type, arg, dataSource, listener);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A host that does not implement IndexRepository throws ClassCastException here, which
        // becomes null, and the adapter then shows an empty list.
        try {
            dataSource = (IndexRepository) activity;
        } catch (Exception e) {
            dataSource = null;
        }
        try {
            // The generic argument is erased at runtime, so only the ItemBinder interface itself
            // is checked by this cast.
            listener = (ItemBinder<IndexInfo>) activity;
        } catch (Exception e) {
            listener = null;
        }
    }
}
