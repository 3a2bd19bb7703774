/*
 * Lets the user pick technical-indicator formulas (mode 1) or open a parameter editor for one
 * indicator (mode 2), with group names listed on the left and one IndexGroupFragment per group on
 * the right. initContent gets an IndexFile, either the one already held in
 * IndexThreadState.repositoryHolder or one loaded on a worker thread, wraps it in an IndexSkillSet
 * and posts message 0 so rebuildViews runs on the main looper; manager stays null until then. In
 * mode 1, selections are toggled through bindItem and saved by the submit button. In mode 2,
 * parameter edits arrive as CHANGE_INDEX_PARAM broadcasts, and onDestroy sends the repository on
 * in a WRITE_INDEX_FILE broadcast.
 */
package com.cyvivio.app.main.index.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ItemBinder;
import app.util2.ToastUtils;
import app.util2.ViewUtils;
import app.util.BroadcastRegister;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.index.cache.IndexManager;
import com.cyvivio.app.index.cache.IndexRepository;
import com.cyvivio.app.index.cache.IndexSkillSet;
import com.cyvivio.app.index.cache.IndexThreadState;
import com.cyvivio.app.index.group.IndexGroupFragment;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.index.entity.IndexFile;
import com.cyvivio.app.main.index.entity.IndexGroup;
import com.cyvivio.app.main.index.entity.IndexInfo;
import com.cyvivio.app.main.index.entity.IndexParam;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑添加技术指标公式
 * <p/>
 * mode=1：是编辑"公式管理"的公式
 * mode=2：是编辑"分时图"和"K线图"的指标参数
 */
public class IndexAddOrModifyActivity extends AppBaseActivity implements IndexRepository, ItemBinder<IndexInfo>, Handler.Callback {

    /**
     * Holds one inflated row per group and is refilled by buildLeftList.
     */
    private LinearLayout listLayout;
    private TextView submitView;
    /**
     * Kept in the same group order as the rows in listLayout; each row's click handler walks this
     * list to move the highlight.
     */
    private List<IndexTitleHolder> itemHolders;
    /**
     * Keyed by group name, which is also the text of each left row, so showFragment can find a
     * fragment from the clicked title.
     */
    private HashMap<String, IndexGroupFragment> fragments;
    private BroadcastRegister broadcastReceiver;
    /**
     * Set only once the IndexFile is available; methods that use it assume message 0 from
     * initContent has already been handled.
     */
    private IndexSkillSet manager;
    /**
     * mode: 1，是编辑"公式管理"的公式；mode=2，是编辑"分时图"和"K线图"的指标参数
     */
    private int mode = 1;
    /**
     * Set when a CHANGE_INDEX_PARAM broadcast updates a parameter; in mode 2 it decides whether
     * onDestroy sends the repository on.
     */
    private boolean changed = false;

    @Override
    public boolean contains(IndexInfo indexInfo) {
        // Reports the same selection state that bindItem toggles.
        return manager.isSelected(indexInfo);
    }

    @Override
    public void bindItem(View convertView, IndexInfo indexInfo, int position) {
        // In mode 1 a tap toggles selection under a cap of 22: an already selected item can always
        // be deselected, and a new one only while fewer than 22 are selected. With 22 selected,
        // tapping an unselected item unchecks its CheckBox again and shows a toast, leaving the
        // count at 22.
        if (mode == 1) {
            if (manager.isSelected(indexInfo) || manager.getSelectedCount() < 22) {
                manager.toggleItem(indexInfo);
                updateSubmitText();
            } else {
                if (convertView instanceof CheckBox) {
                    ((CheckBox) convertView).setChecked(false);
                }
                ToastUtils.showResourceToast(this, R.string.index_max_count_addition);
            }
        } else {
            // In mode 2 the tap opens the parameter editor; its edits come back through the
            // CHANGE_INDEX_PARAM receiver registered in applyTitleBackground.
            IndexParamModifyActivity.openModify(this, indexInfo);
        }
    }

    @Override
    protected void applyTitleBackground(View titleBackground) {
        listLayout = (LinearLayout) titleBackground.findViewById(R.id.index_addition_left_layout_id);
        submitView = (TextView) titleBackground.findViewById(R.id.index_addition_submit_id);
        // Saves before finishing; saveIndexData does nothing outside mode 1 or when nothing
        // changed.
        submitView.setOnClickListener(view -> {
            saveIndexData();
            finish();
        });
        // Receives parameter edits sent by IndexParamModifyActivity; it is unregistered in
        // onDestroy.
        broadcastReceiver = BroadcastRegister.createAndRegisterLocal(this, (context, intent) -> {
            handleParamChange(intent);
        }, new String[]{"broadcast.action.CHANGE_INDEX_PARAM"});
    }

    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_index_add;
    }

    @Override
    protected void initContent() {
        // "arg" selects the mode; a missing bundle or key keeps mode 1.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mode = bundle.getInt("arg", 1);
        }
        // 非添加模式不显示提交按钮
        if (mode != 1) {
            submitView.setVisibility(View.GONE);
        }
        // Both branches signal this main-looper handler, so the views are built on the main thread
        // even when loading ran on the worker thread.
        Handler handler = new Handler(Looper.getMainLooper(), this);
        IndexFile temp = IndexThreadState.repositoryHolder.get();
        if (temp != null) {
            manager = new IndexSkillSet(activity, temp);
            handler.sendEmptyMessage(0);
        } else {
            new Thread() {
                @Override
                public void run() {
                    IndexFile file = IndexManager.getInstance().loadIndex(IndexAddOrModifyActivity.this);
                    manager = new IndexSkillSet(activity, file);
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            broadcastReceiver.unregisterLocalReceiver();
        }
        // Only mode 2 edits reach the repository through broadcasts, so only then is it handed on,
        // and only if at least one parameter changed.
        if (changed && mode == 2) {
            Intent intent = new Intent("broadcast.action.WRITE_INDEX_FILE");
            intent.putExtra("object", manager.getRepository());
            sendIntentBroadcast(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 means manager is ready; any other message is left unhandled.
        if (msg.what == 0) {
            rebuildViews();
            updateSubmitText();
            return true;
        }
        return false;
    }

    @Override
    public List<IndexInfo> listByGroup(String type) {
        // Returns the manager's items for a group name, the same name each fragment receives as
        // its "type" argument.
        return manager.getItemsInGroup(type);
    }

    /**
     * 打开设置页
     */
    public static void openIndexSettings(Context context) {
        // arg 2 opens the parameter-editing mode, where the submit button is hidden.
        Bundle bundle = new Bundle();
        bundle.putString("title", ViewUtils.getString(context, R.string.index_param_setting));
        bundle.putInt("arg", 2);
        BaseActivity.startActivityWithLoginCheck(context, false, bundle, IndexAddOrModifyActivity.class);
    }

    public static void openIndexAdd(Context context) {
        // arg 1 opens the selection mode with the counted submit button.
        Bundle bundle = new Bundle();
        bundle.putString("title", ViewUtils.getString(context, R.string.index_add_skill2));
        bundle.putInt("arg", 1);
        BaseActivity.startActivityWithLoginCheck(context, false, bundle, IndexAddOrModifyActivity.class);
    }

    /**
     * 将分类的文字变色，让原来的变回正常色
     */
    private void selectLeftItem(IndexTitleHolder holder, IndexTitleHolder clickedHolder, int checkedColor,
                                int normalColor) {
        // Called for every row on each click, so exactly one row ends up highlighted, and only the
        // clicked row's fragment is shown.
        if (holder == clickedHolder) {
            holder.checked = true;
            holder.markView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(checkedColor);
            showFragment(holder.titleView.getText().toString());
        } else {
            holder.checked = false;
            holder.markView.setVisibility(View.INVISIBLE);
            holder.titleView.setTextColor(normalColor);
        }

    }

    private void showFragment(String group) {
        // The group name comes from a row's title text; a name with no fragment leaves the current
        // fragment in place.
        IndexGroupFragment fragment = fragments.get(group);
        if (fragment != null) {
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.replace(R.id.index_addition_right_layout_id, fragment, group);
            // commitAllowingStateLoss lets the replace run even after the activity state has been
            // saved, at the cost of the change possibly not being restored.
            fm.commitAllowingStateLoss();
        }
    }

    /**
     * 构建左侧的分类列表
     */
    private void buildLeftList() {
        final List<IndexGroup> groups = manager.getGroups();
        int count = groups.size();
        // Clearing first lets this run again without duplicating rows.
        listLayout.removeAllViews();
        itemHolders = new ArrayList<>(count);
        final int checkedColor = ViewUtils.getThemeColor(this, R.attr.index_modify_left_title_checked);
        final int normalColor = ViewUtils.getThemeColor(this, R.attr.index_modify_left_title);
        for (int i = 0; i < count; i++) {
            IndexGroup group = groups.get(i);
            // Inflated with no parent, so the layout params are supplied at addView.
            View itemView = LayoutInflater.from(this).inflate(R.layout.activity_index_add_left_item, null);
            final IndexTitleHolder holder = new IndexTitleHolder(itemView);
            holder.titleView.setText(group.name);
            itemHolders.add(holder);
            listLayout.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Row 0 starts highlighted to match the first fragment, which buildRightFragments
            // attaches.
            if (i == 0) {
                holder.markView.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(checkedColor);
            } else {
                holder.markView.setVisibility(View.INVISIBLE);
                holder.titleView.setTextColor(normalColor);
            }
            holder.titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 选中被点击的项，其余项恢复正常色
                    for (IndexTitleHolder titleHolder : itemHolders) {
                        selectLeftItem(titleHolder, holder, checkedColor, normalColor);
                    }
                }
            });
        }
    }

    /**
     * 构建显示的内容的界面
     */
    private void buildRightFragments() {
        final List<IndexGroup> groups = manager.getGroups();
        int count = groups.size();
        // Groups sharing a name map to one key, so only the last fragment built for that name is
        // kept.
        fragments = new HashMap<>(count);
        IndexGroup group;
        Bundle bundle;
        IndexGroupFragment fragment;
        for (int i = 0; i < count; i++) {
            group = groups.get(i);
            bundle = new Bundle();
            // Each fragment gets the current mode and its group name as "type".
            bundle.putInt("arg", mode);
            bundle.putString("type", group.name);
            fragment = new IndexGroupFragment();
            fragment.setArguments(bundle);
            fragments.put(group.name, fragment);
            // Only the first group's fragment is attached now; showFragment attaches the others
            // when their row is clicked.
            if (i == 0) {
                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                fm.replace(R.id.index_addition_right_layout_id, fragment, group.name);
                fm.commitAllowingStateLoss();
            }
        }
    }

    private void rebuildViews() {
        // Rows and fragments are built from the same group list, so row i and fragment i belong to
        // one group.
        buildLeftList();
        buildRightFragments();
    }

    private void updateSubmitText() {
        if (mode == 1) {
            // For example, three selected items give the confirm text followed by "(3)".
            String text = ViewUtils.getString(this, R.string.index_add_confirm) +
                    "(" + manager.getSelectedCount() + ")";
            submitView.setText(text);
        }
    }

    private void saveIndexData() {
        // Mode 2 never saves here; its changes go out through onDestroy.
        if (mode == 1 && manager.isChanged()) {
            final List<IndexCacheData> temp = manager.getCacheData();
            //保存公式增加
            IndexCacheUtils.saveSkills(this, temp);
            //同步公式选择
            IndexCacheUtils.syncSkillChanges(this, temp);
            // Raised only after both the save and the sync have run.
            IndexThreadState.computingFlag.set(true);
        }
    }

    /**
     * checked mirrors the highlight that selectLeftItem sets.
     */
    private static class IndexTitleHolder extends RecyclerView.ViewHolder {
        boolean checked;
        TextView titleView;
        View markView;

        IndexTitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.index_addition_title_id);
            markView = itemView.findViewById(R.id.index_addition_mark_id);
        }
    }

    private void handleParamChange(Intent intent) {
        // Copies the defaultValue of each received parameter onto the parameter with the same
        // index id and name inside the manager, then sets changed so that onDestroy forwards the
        // repository.
        IndexInfo temp = (IndexInfo) intent.getSerializableExtra("object");
        if (temp != null && temp.params != null) {
            for (IndexParam item : temp.params) {
                IndexParam tmp = manager.findSubItem(temp.id, item.name);
                tmp.defaultValue = item.defaultValue;
                this.changed = true;
            }
        }
    }

}
