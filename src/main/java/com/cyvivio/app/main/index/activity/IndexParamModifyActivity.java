/*
 * Edits the numeric parameters of one indicator, passed in serialized under "object". Each
 * parameter gets a row with minus and plus buttons, a SeekBar and, for the moving-average
 * indicator opened from the K-line, a delete button. Every control writes the new value straight
 * into the IndexParam and sets modified. On submit, edits opened without a "from" value are
 * broadcast as CHANGE_INDEX_PARAM for IndexAddOrModifyActivity to apply, while edits opened with
 * one are stored by saveParams into the IndexFile in IndexThreadState.repositoryHolder. A worker
 * thread started in initContent parses the default IndexFile, which the reset button uses to
 * restore defaults.
 */
package com.cyvivio.app.main.index.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.ViewUtils;
import app.util.AppUtil;
import app.bus.callback.OnActionListener;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.index.cache.IndexManager;
import com.cyvivio.app.index.cache.IndexThreadState;
import com.cyvivio.app.main.index.entity.IndexFile;
import com.cyvivio.app.main.index.entity.IndexInfo;
import com.cyvivio.app.main.index.entity.IndexParam;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class IndexParamModifyActivity extends AppBaseActivity {

    /**
     * The item being edited; resetDefaults replaces it with a copy of the matching default item.
     */
    private IndexInfo indexItem;
    /**
     * Written by the worker thread started in initContent and null until parsing finishes, which
     * resetDefaults checks.
     */
    private IndexFile indexManager;
    private LinearLayout paramLayout;
    /**
     * "from_kline" when opened through openFromKline, null through openModify; a non-empty value
     * routes submit through saveParams instead of a broadcast.
     */
    private String fromSource;
    /**
     * Set by any value change or deletion; while it is false, submit only finishes.
     */
    private boolean modified = false;
    private boolean isMaType = false; //是否是移动平均值 MA，需要进行特殊处理
    private int currentIndex = 0; //已标记删除的参数个数

    @Override
    protected void applyTitleBackground(View titleBackground) {
        paramLayout = (LinearLayout) titleBackground.findViewById(R.id.index_modify_layout_id);
        TextView submitView = (TextView) titleBackground.findViewById(R.id.index_modify_submit_id);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        submitView = (TextView) titleBackground.findViewById(R.id.index_modify_submit_default_id);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDefaults();
            }
        });
    }

    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_index_param_modify;
    }

    @Override
    protected void initContent() {
        // A missing bundle, or an item that loadIndex rejects, is logged and shown as a toast, and
        // the screen stays open.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                IndexInfo temp = (IndexInfo) bundle.getSerializable("object");
                fromSource = bundle.getString("from", null);
                indexItem = temp;
                loadIndex(temp);
            } else {
                throw new NullPointerException("缺少参数");
            }
        } catch (Exception e) {
            PrintUtils.errorLogger.log("修改指标参数异常："+e.getMessage(), e);
            showToast(R.string.index_modify_err_tip);
        } finally {
            // Placed in finally so the defaults are parsed even when loading the item failed.
            new Thread() {
                @Override
                public void run() {
                    indexManager = IndexManager.getInstance().parseDefaultIndex(IndexParamModifyActivity.this);
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public static void openFromKline(Context context, IndexInfo item) {
        launch(context, item, "from_kline");
    }

    /**
     * 启动指标参数修改器
     */
    public static void openModify(Context context, IndexInfo item) {
        launch(context, item, null);
    }

    /**
     * item.desc becomes the screen title, and from is stored even when null.
     */
    private static void launch(Context context, IndexInfo item, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("title", item.desc);
        bundle.putSerializable("object", item);
        bundle.putString("from", from);
        BaseActivity.startActivityWithLoginCheck(context, false, bundle, IndexParamModifyActivity.class);
    }

    /**
     * 读取数据
     */
    private void loadIndex(IndexInfo item) {
        // Items with parameters get rows plus help text, items without parameters but with help
        // get only the text, and anything else throws for initContent to catch.
        if (item != null && item.hasParams()) {
            // Compares the item's code with a string resource; the result decides whether delete
            // buttons may appear.
            isMaType = ViewUtils.getString(this, R.string.ma_type).equals(item.code);
            buildParamRows(item.params);
            addDescription(item.help);
        } else if (item != null && !TextUtils.isEmpty(item.help)) {
            addDescription(item.help);
        } else {
            throw new IllegalArgumentException("参数错误，没有相关指标数据");
        }

    }

    private void deleteParam(View view, IndexParam item) {
        // At least one parameter must stay. With three parameters, the first two deletions raise
        // currentIndex to 1 and then 2, and a third shows a toast. A deleted row is only hidden
        // and flagged; saveParams removes flagged parameters.
        if (indexItem.hasParams()) {
            int originalCount = indexItem.params.size();
            if (currentIndex < (originalCount - 1)) {
                modified = true;
                currentIndex = currentIndex + 1;
                item.flagged = true;
                view.setVisibility(View.GONE);
            }else {
                showToast(R.string.index_delete_tip);
            }
        }
    }

    private void buildParamRows(List<IndexParam> params) {
        paramLayout.removeAllViews();
        for (final IndexParam item : params) {
            final View view = LayoutInflater.from(this).inflate(R.layout.activity_index_param_modify_item, null);
            paramLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            final ParamHolder holder = new ParamHolder(view);
            //解析各个数据
            int max = (int) NumberUtils.parseDouble(item.max);
            int min = (int) NumberUtils.parseDouble(item.min);
            int temp = (int) NumberUtils.parseDouble(item.defaultValue);
            view.setTag(holder);
            holder.nameView.setText(item.name);

            holder.valueView.setText(""+temp);

            // The progress is set before the change listener is attached, so filling in the row
            // does not mark the screen modified.
            holder.seekBar.setMax(max);
            holder.seekBar.setProgress(temp);
            // SeekBar.setMin exists only from Android 8; on earlier versions the bar starts at 0,
            // and onSeekChanged ignores positions below min.
            if(ViewUtils.isAtLeastAndroid8()) {
                holder.seekBar.setMin(min);
            }
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    increaseValue(holder, item);
                }
            });
            holder.reduceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    decreaseValue(holder, item);
                }
            });
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    onSeekChanged(holder, item, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Delete buttons appear only for the MA indicator opened from the K-line.
            if ("from_kline".equals(fromSource) && isMaType) {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteParam(view, item);
                    }
                });
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
        }
    }

    private void addDescription(String text) {
        TextView textView = new TextView(this);
        String temp = text;
        // Escapes every angle bracket so help text shows literally, then restores only <br>. For
        // example, "a<b<br>c" becomes "a&lt;b<br>c", while "<br/>" stays escaped.
        if (!TextUtils.isEmpty(text)) {
            temp = text.replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("&lt;br&gt;", "<br>");
        }
        textView.setText(ViewUtils.fromHtml(temp));
        textView.setTextSize(14);
        textView.setTextColor(ViewUtils.getThemeColor(this, R.attr.index_modify_right_subtitle));
        textView.setLineSpacing(ViewUtils.dpToPx(this, 5), 1.2f);
        int padding = ViewUtils.dpToPx(this, 10);
        textView.setPadding(padding, padding, padding, padding * 3);
        paramLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void onSubmit() {
        // With a source set, saveParams(true) finishes the screen itself in the reload callback,
        // hence the early return.
        if (modified) {
            if (!TextUtils.isEmpty(fromSource)) {
                saveParams(true);
                return;
            }
            // Delivers the edited item to IndexAddOrModifyActivity's receiver, which copies each
            // parameter value into its IndexSkillSet.
            sendChangeBroadcast();
        }
        finish();
    }

    private void resetDefaults() {
        // Clearing the flag and the deletion count lets the reloaded rows start fresh.
        modified = false;
        currentIndex = 0;
        if (indexManager != null) {
            try {
                // Looks up the default item by id and makes its copy() the edited item; a missing
                // id leaves indexItem null, and loadIndex then throws into the catch.
                IndexInfo temp = indexManager.getIndex(indexItem.id);
                indexItem = temp == null ? null : temp.copy();
                paramLayout.removeAllViews();
                loadIndex(indexItem);
                // Stores the defaults at once without closing the screen.
                saveParams(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            showToast(R.string.index_is_reading);
        }
    }

    private void decreaseValue(ParamHolder holder, IndexParam item) {
        int temp = (int) NumberUtils.parseDouble(item.min);
        // The current value is read back from the label, so each step starts from whatever the
        // last control wrote. For example, label 5 with min 2 becomes 4, and at 2 the step is
        // refused.
        int value = NumberUtils.parseInt(holder.valueView.getText().toString()) - 1;
        if (value >= temp) {
            modified = true;
            holder.valueView.setText(String.valueOf(value));
            // Moving the bar also reaches onSeekChanged for the new value.
            holder.seekBar.setProgress(value);
            item.defaultValue = NumberUtils.formatDecimal((double) value, 3, true);
            PrintUtils.debugLogger.debug("2更改参数："+item.defaultValue);
        }
    }

    /**
     * 将输入框中数值+1
     *
     * @param holder 参数输入集合
     * @param item     数据对象
     */
    private void increaseValue(ParamHolder holder, IndexParam item) {
        // Mirrors decreaseValue against max: with max 250, a label of 250 stays unchanged.
        int temp = (int) NumberUtils.parseDouble(item.max);
        int value = NumberUtils.parseInt(holder.valueView.getText().toString()) + 1;
        if (value <= temp) {
            modified = true;
            holder.valueView.setText(String.valueOf(value));
            holder.seekBar.setProgress(value);
            item.defaultValue = String.valueOf(value);
        }
    }

    /**
     * 滑动时更新参数值
     */
    private void onSeekChanged(ParamHolder holder, IndexParam item, int progress) {
        int max = (int) NumberUtils.parseDouble(item.max);
        int min = (int) NumberUtils.parseDouble(item.min);
        // Positions outside min and max are ignored, which matters below Android 8, where the bar
        // can reach 0. With min 2, dragging to 1 leaves the label and the value unchanged.
        if (progress > max || progress < min) {
            return;
        }
        holder.valueView.setText(String.valueOf(progress));
        // Stored through formatDecimal with 3 places, while the plus button stores a plain integer
        // string.
        item.defaultValue = NumberUtils.formatDecimal((double) progress, 3, true);
        modified = true;
        PrintUtils.debugLogger.debug("1更改参数："+item.defaultValue);
    }

    private void saveParams(boolean finish) {
        try {
            final IndexInfo item = indexItem;
            // Items without parameters are not saved and the callback never runs, so the screen
            // stays open.
            if (item != null && item.hasParams()) {
                List<IndexParam> params = item.params;
                List<IndexParam> list = new ArrayList<>(params.size());
                // content is a ';'-separated list, and each flagged parameter removes the first
                // segment that contains its name as a substring; for "a:N1;b:N2" with N2 flagged,
                // content becomes "a:N1". The break right after remove ends the loop before the
                // iterator sees the change.
                List<String> values = ViewUtils.newArrayList(item.content.split(";"));
                for (IndexParam temp : params) {
                    if (temp.flagged) {
                        list.add(temp);
                        for (String value : values) {
                            if (value.contains(temp.name)) {
                                values.remove(value);
                                break;
                            }
                        }
                    }
                }
                if (list.size() > 0) {
                    // Flagged parameters are collected first and removed afterwards, because
                    // removing them while looping over params would break that loop.
                    params.removeAll(list);
                }
                // The shared IndexFile receives the trimmed parameters and content; if none is
                // held, null is passed on to the reload.
                IndexFile file = IndexThreadState.repositoryHolder.get();
                if (file != null) {
                    IndexInfo temp = file.getIndex(item.id);
                    if (temp.hasParams()) {
                        temp.params.clear();
                        temp.params.addAll(item.params);
                        temp.content = ViewUtils.join(values, ";");
                    }
                }
                // The callback broadcasts the item id and flag and then finishes only when finish
                // is true, that is, from submit and not from reset.
                AppUtil.reloadIndexAndNotify(this, file, new OnActionListener() {
                    @Override
                    public void onAction(int status, String msg) {
                        if (finish) {
                            Intent intent = new Intent("broadcast.action.CHANGE_INDEX_PARAM_FROM_KLINE");
                            intent.putExtra("currentBtnIndex", item.id);
                            intent.putExtra("arg", item.isFlagSet());
                            sendIntentBroadcast(intent);
                            finish();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendChangeBroadcast() {
        Intent intent = new Intent("broadcast.action.CHANGE_INDEX_PARAM");
        intent.putExtra("object", indexItem);
        sendIntentBroadcast(intent);
    }

    /**
     * Holds the views of one parameter row and is stored as that row's tag.
     */
    private static class ParamHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView reduceView;
        TextView valueView;
        ImageView addView;
        SeekBar seekBar;
        TextView deleteView;

        ParamHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.index_modify_name_id);
            reduceView = (ImageView) itemView.findViewById(R.id.index_modify_reduce_id);
            valueView = (TextView) itemView.findViewById(R.id.index_modify_text_id);
            addView = (ImageView) itemView.findViewById(R.id.index_modify_add_id);
            seekBar = (SeekBar) itemView.findViewById(R.id.index_modify_seek_bar_id);
            deleteView = (TextView) itemView.findViewById(R.id.delete_id);
        }
    }
}
