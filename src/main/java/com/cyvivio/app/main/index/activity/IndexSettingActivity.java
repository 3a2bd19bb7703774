/*
 * Shows the saved list of index entries in a drag-sortable list, lets the user reorder it, and
 * saves the new order when the screen pauses. The view setup builds an adapter from
 * IndexCacheUtils.getSkillsOrDefault and sends each drop to moveItem, which also sets listChanged.
 * onPause saves the list and raises IndexThreadState.computingFlag. A later onResume reloads the
 * list when that flag is raised. A local broadcast receiver, registered in initContent and
 * unregistered in onDestroy, writes index files or raises the loading flag. Tapping an item opens
 * parameter editing for the matching IndexInfo.
 */
package com.cyvivio.app.main.index.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.callback.ItemBinder;
import app.util.AppUtil;
import app.util.BroadcastRegister;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.index.cache.IndexThreadState;
import com.cyvivio.app.index.setting.IndexSettingAdapter;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.index.entity.IndexFile;
import com.cyvivio.app.main.index.entity.IndexInfo;
import com.cyvivio.app.widget.drag.DragSortListView;

import dz.astock.shiji.R;

import java.util.List;

public class IndexSettingActivity extends AppBaseActivity implements ItemBinder<IndexCacheData> {
    /**
     * Set only by the drop listener; onPause saves the list only when this is true.
     */
    private boolean listChanged = false;
    /**
     * Lets onResume tell a return from onPause apart from the first resume after creation, so the
     * first resume does not reload the list.
     */
    private boolean paused = false;
    private IndexSettingAdapter adapter;
    private BroadcastRegister indexChangeReceiver;

    /**
     * Returns the layout resource that this screen inflates.
     */
    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_index_setting;
    }

    @Override
    protected void applyTitleBackground(View root) {
        DragSortListView lv = root.findViewById(R.id.index_main_list_view_id);
        List<IndexCacheData> datas = IndexCacheUtils.getSkillsOrDefault(this);
        IndexSettingAdapter adapter = new IndexSettingAdapter(this, datas);
        lv.setAdapter(adapter);
        adapter.setListener(this);
        this.adapter = adapter;

        // A drop moves the item in the adapter's own list and marks the list as changed, so
        // onPause will save it.
        lv.setDropListener((from, to) -> {
            moveItem(from, to, this.adapter);
            listChanged = true;
        });
        root.findViewById(R.id.index_setting_add_id).setOnClickListener(v -> IndexAddOrModifyActivity.openIndexAdd(activity));
        root.findViewById(R.id.index_setting_modify_id).setOnClickListener(v -> IndexAddOrModifyActivity.openIndexSettings(activity));
    }

    @Override
    protected void initContent() {
        setTitle(R.string.setting);
        this.indexChangeReceiver = BroadcastRegister.createAndRegisterLocal(this, (context, intent) -> {
            // The write action carries an IndexFile in the "object" extra. The extra is cast
            // without a check, so the sender must put an IndexFile there.
            if ("broadcast.action.WRITE_INDEX_FILE".equals(intent.getAction())) {
                IndexFile toFile = (IndexFile) intent.getSerializableExtra("object");
                writeIndexFile(toFile);
            } else if ("broadcast.action.CHANGE_INDEX_PARAM".equals(intent.getAction())) {
                IndexThreadState.loadingFlag.set(true);
            }
        }, new String[]{"broadcast.action.WRITE_INDEX_FILE", "broadcast.action.CHANGE_INDEX_PARAM"});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.indexChangeReceiver != null) {
            this.indexChangeReceiver.unregisterLocalReceiver();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;

        if (this.listChanged) {
            List<IndexCacheData> items = this.adapter.getItems();

            // An emptied list is refilled with the defaults before saving, so the stored list is
            // never empty.
            if (items.size() == 0) items.addAll(IndexCacheUtils.getDefaultSkills(this));
            IndexCacheUtils.saveSkills(this, items);

            // listChanged is always true inside this branch, so this raises the flag that onResume
            // checks.
            IndexThreadState.computingFlag.set(this.listChanged);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.paused) {
            this.paused = false;

            Boolean computingFlag = IndexThreadState.computingFlag.get();
            // A null flag counts as false, so the list is reloaded only when the flag is really
            // true.
            if (computingFlag != null && computingFlag) {
                this.adapter.setItems(IndexCacheUtils.getSkillsOrDefault(this));
            }
        }
    }

    public static void start(Context context) {
        BaseActivity.startActivityWithLoginCheck(context, false, new Bundle(), IndexSettingActivity.class);
    }

    /**
     * newPosition is used as an index into the list after the removal. For example, with [A,B,C],
     * moving from 0 to 2 removes A to give [B,C], then inserts A at 2 to give [B,C,A].
     */
    private void moveItem(int oldPosition, final int newPosition, IndexSettingAdapter adapter) {
        final List<IndexCacheData> items = adapter.getItems();

        final IndexCacheData oldItem = items.remove(oldPosition);
        items.add(newPosition, oldItem);

        adapter.notifyDataSetChanged();
    }

    private void writeIndexFile(IndexFile toFile) {
        AppUtil.reloadIndexAndNotify(this, toFile, null);
    }

    @Override
    public void bindItem(View view, IndexCacheData item, int position) {
        // The item is looked up by its id. If no entity matches, the tap does nothing.
        IndexInfo info = IndexCacheUtils.findEntity(item.id);
        if (info != null) {
            IndexParamModifyActivity.openFromKline(activity, info);
        }
    }
}
