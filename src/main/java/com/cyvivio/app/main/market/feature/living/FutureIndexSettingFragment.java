/*
 * Shows the indicator warning settings as three sections of up and down check boxes, loads the
 * saved setting from FiwRepository and uploads the checked boxes as a JSON array. bindSection
 * fills the two checkbox maps and indexKeys, and every later step reads them. applySetting turns a
 * loaded FiwSettingBean into checked boxes, and fillSettingFromUi turns the boxes back into a bean
 * for setConfig. warningMode, read once from IndexAccess, locks the third section's boxes and
 * decides whether saved type-2 entries are shown. Results and errors reach the host through
 * resultCallback when the host implements ResponseListener.
 */
package com.cyvivio.app.main.market.feature.living;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.index.cache.IndexAccess;
import com.cyvivio.app.index.cache.IndexThreadState;
import com.cyvivio.app.main.index.entity.IndexFile;
import com.cyvivio.app.main.index.entity.IndexInfo;
import com.cyvivio.app.main.market.feature.BigOrderUtil;
import com.cyvivio.app.main.market.feature.abnormal.FiwPrefs;
import com.cyvivio.app.main.market.feature.abnormal.FiwRepository;
import com.cyvivio.app.main.market.feature.entity.FiwIndexBean;
import com.cyvivio.app.main.market.feature.entity.FiwSettingBean;

import app.util.FeatureAccessUtil;
import app.callback.ResponseListener;
import app.callback.SimpleListener;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.ToastUtils;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FutureIndexSettingFragment extends BaseFragment {
    /**
     * Each map is keyed by section name and holds a SparseArray of boxes keyed by cycle slot (0,
     * 1, 3 or 4). bindSection fills both maps, and fillSettingFromUi, applySetting and clearChecks
     * read them.
     */
    private Map<String, SparseArray<CheckBox>> downCheckBoxes, upCheckBoxes;
    /**
     * Holds the three section names that bindViews also uses as map keys, and gives the order in
     * which fillSettingFromUi adds index beans.
     */
    private List<String> indexKeys = null;
    /**
     * Used only by getIndexName to turn a section key into a display name.
     */
    private IndexFile indexInfoMap;
    /**
     * Gets the loaded enabled flag from applySetting and the load errors from initViews.
     */
    private ResponseListener<Object> resultCallback;
    /**
     * Read once in bindViews. A value of 0 makes the third section's boxes refuse clicks, keeps
     * saved type-2 entries from being applied, and triggers a silent re-save after loading.
     */
    private int warningMode;

    /**
     * Keeps only the stored enabled flag. If the fresh bean holds no indexes, applySetting clears
     * every box. Nothing is sent to the server until the user presses save.
     */
    private void resetSettings() {
        FiwSettingBean fiwSettingBean = new FiwSettingBean();
        fiwSettingBean.enabled = FiwPrefs.getEnabled(getContext());
        applySetting(fiwSettingBean);
    }

    /**
     * Shows the success toast only when onList reports 0, and the failure toast for any other
     * value. Errors and failures show the server text if it is not empty.
     */
    private void saveSettings() {
        FiwSettingBean fiwSetting = new FiwSettingBean();
        fillSettingFromUi(fiwSetting);
        JSONArray result = fiwSetting.toJSONArray();
        PrintUtils.debugLogger.i("FutureIndex", "result=" + result);
        FiwRepository repository = new FiwRepository();
        repository.setConfig(repository.getSession(), result, new SimpleListener<String>() {
            @Override
            public void onError(int code, String content) {
                ToastUtils.showIfNotEmpty(getContext(), content);
            }

            @Override
            public void onList(List<String> successStrings, int success, String message) {
                ToastUtils.showResourceToast(getContext(),
                        success == 0 ? R.string.future_index_save_success : R.string.future_index_save_failed);
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.showIfNotEmpty(getContext(), message);
            }
        });
    }

    /**
     * Adds one FiwIndexBean per section that has at least one checked box in either direction, and
     * skips a section with none checked. Ups are added before downs, and a direction with nothing
     * checked is left out.
     */
    private void fillSettingFromUi(FiwSettingBean fiwSetting) {
        for (String indexKey : indexKeys) {
            SparseArray<CheckBox> downLines = downCheckBoxes.get(indexKey);
            SparseArray<CheckBox> upLines = upCheckBoxes.get(indexKey);
            if (!hasChecked(downLines) && !hasChecked(upLines)) {
                continue;
            }

            FiwIndexBean fiwIndexBean = new FiwIndexBean();
            fiwIndexBean.id = indexKey;
            fiwIndexBean.name = getIndexName(indexKey);
            // The strategy index type comes from the section key, the same field that applySetting
            // compares with 2.
            fiwIndexBean.indexType = BigOrderUtil.getStrategyIndex(indexKey);
            if (hasChecked(upLines)) {
                fiwIndexBean.addUps(collectCycles(upLines));
            }

            if (hasChecked(downLines)) {
                fiwIndexBean.addDowns(collectCycles(downLines));
            }

            fiwSetting.addIndex(fiwIndexBean);
        }
    }

    /**
     * Builds and uploads the same config as saveSettings but shows nothing on a normal reply.
     * applySetting calls it when warningMode is 0, so the server gets back only what the boxes now
     * show.
     */
    private void saveSettingsSilently() {
        FiwSettingBean fiwSetting = new FiwSettingBean();
        fillSettingFromUi(fiwSetting);

        JSONArray result = fiwSetting.toJSONArray();
        PrintUtils.debugLogger.i("FutureIndex", "result=" + result);
        FiwRepository repository = new FiwRepository();
        repository.setConfig(repository.getSession(), result, new SimpleListener<String>() {
            @Override
            public void onError(int code, String content) {
                ToastUtils.showIfNotEmpty(getContext(), content);
            }

            @Override
            public void onList(List<String> successStrings, int success, String message) {
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.showIfNotEmpty(getContext(), message);
            }

        });
    }

    /**
     * Falls back to the key itself when there is no index map or it has no entry for the key.
     */
    private String getIndexName(String code) {
        String indexName = code;
        if (indexInfoMap != null) {
            IndexInfo indexInfo = indexInfoMap.getIndex(code);
            if (indexInfo != null) {
                indexName = indexInfo.name;
            }
        }
        return indexName;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_future_index_setting;
    }

    /**
     * Fetches the saved setting and applies the first bean of the reply.
     */
    @Override
    protected void initViews() {
        FiwRepository repository = new FiwRepository();
        repository.querySettings(repository.getSession(), new SimpleListener<FiwSettingBean>() {
            @Override
            public void onList(List<FiwSettingBean> value, int errorCode, String errorMsg) {
                FiwSettingBean settingBean = value.get(0);
                // Posting to the fragment's handler makes the checkbox changes run there rather
                // than inside the repository callback.
                getHandler().post(() -> applySetting(settingBean));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (resultCallback != null) {
                    // Load errors go to the host with true as the flag and the server's error
                    // code. A failure uses the code -1.
                    resultCallback.onResponse(true, errorCode, errorMsg);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (resultCallback != null) {
                    resultCallback.onResponse(true, -1, errorMsg);
                }
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        view.findViewById(R.id.fis_function_introduce_id)
                .setOnClickListener((v) -> initActivity());

        TextView resetButton = view.findViewById(R.id.fis_bottom_reset_id);
        resetButton.setOnClickListener((v) -> resetSettings());

        TextView saveButton = view.findViewById(R.id.fis_bottom_save_id);
        saveButton.setOnClickListener((v) -> saveSettings());

        // A capacity of three matches the three sections bound below.
        upCheckBoxes = new HashMap<>(3);
        downCheckBoxes = new HashMap<>(3);
        indexKeys = new ArrayList<>(3);
        bindSection(view, R.id.fis_item_content_layout1_id, R.string.future_index_signal_index1,
                R.mipmap.icon_yellow2blue, R.mipmap.icon_blue2yellow,
                "短线操作",upCheckBoxes,downCheckBoxes);
        bindSection(view, R.id.fis_item_content_layout2_id, R.string.future_index_signal_index2,
                R.mipmap.icon_yellow2blue, R.mipmap.icon_blue2yellow,
                "中线操作",upCheckBoxes,downCheckBoxes);
        bindSection(view, R.id.fis_item_content_layout3_id, R.string.future_index_signal_index3,
                R.mipmap.icon_high_sell, R.mipmap.icon_low_buy,
                "主战系统",upCheckBoxes,downCheckBoxes);
        // This order must stay the same as the bindSection keys, because fillSettingFromUi looks
        // up both maps with these strings.
        indexKeys.add("短线操作");
        indexKeys.add("中线操作");
        indexKeys.add("主战系统");

        indexInfoMap = IndexThreadState.repositoryHolder.get();
        // Click handlers read this field when they run, but applySetting sees whatever value is
        // set by the time the posted setting arrives.
        warningMode = IndexAccess.getStatus(activity, "指标预警-主战系统");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast throws when the host does not implement ResponseListener. The catch then
            // leaves the field null, which is why every use checks for null.
            resultCallback = (ResponseListener<Object>) context;
        } catch (Exception e) {
            resultCallback = null;
        }
    }

    // 绑定，每组指标信息
    private void bindSection(View view, int layoutId, int titleId,
                             int upIcon, int downIcon, String indexName,
                             Map<String, SparseArray<CheckBox>> upCheckBoxes,
                             Map<String, SparseArray<CheckBox>> downCheckBoxes) {
        // All three sections reuse the same child IDs, so each view is looked up inside that
        // section's own layout.
        View itemView = view.findViewById(layoutId);
        TextView titleTv = itemView.findViewById(R.id.fis_section_title_id);
        ImageView upIconIv = itemView.findViewById(R.id.fis_section_line1_title_iv_id);
        ImageView downIconIv = itemView.findViewById(R.id.fis_section_line2_title_iv_id);
        TextView upIconTv = itemView.findViewById(R.id.fis_section_line1_title_tv_id);
        TextView downIconTv = itemView.findViewById(R.id.fis_section_line2_title_tv_id);

        titleTv.setText(titleId);

        // Slot numbers are the cycle values sent to the server. For example, in the second section
        // the first box becomes slot 1 and the second becomes slot 3.
        SparseArray<CheckBox> boxes = new SparseArray<>(3);
        SparseArray<CheckBox> downBoxes = new SparseArray<>(3);
        CheckBox cb30 = itemView.findViewById(R.id.fis_section_line1_cycle30_id);
        CheckBox cb60 = itemView.findViewById(R.id.fis_section_line1_cycle60_id);
        CheckBox downCb30 = itemView.findViewById(R.id.fis_section_line2_cycle30_id);
        CheckBox downCb60 = itemView.findViewById(R.id.fis_section_line2_cycle60_id);
        CheckBox cbDay = itemView.findViewById(R.id.fis_section_line1_cycle_day_id);
        CheckBox downCbDay = itemView.findViewById(R.id.fis_section_line2_cycle_day_id);
        // The first and third sections store their two timed boxes as slots 0 and 1. The third
        // section also shows its text labels.
        if (layoutId == R.id.fis_item_content_layout3_id || layoutId == R.id.fis_item_content_layout1_id) {
            if (layoutId == R.id.fis_item_content_layout3_id) {
                upIconTv.setVisibility(View.VISIBLE);
                downIconTv.setVisibility(View.VISIBLE);
            }
            boxes.put(0, cb30);
            boxes.put(1, cb60);
            downBoxes.put(0, downCb30);
            downBoxes.put(1, downCb60);
        } else if (layoutId == R.id.fis_item_content_layout2_id) {
            boxes.put(1, cb30);
            boxes.put(3, cb60);
            downBoxes.put(1, downCb30);
            downBoxes.put(3, downCb60);

            cb30.setText(R.string.chart_60minute2);
            cb60.setText(R.string.chart_120minute2);
            downCb30.setText(R.string.chart_60minute2);
            downCb60.setText(R.string.chart_120minute2);

        }

        // Every section stores its day box as slot 4.
        boxes.put(4, cbDay);
        downBoxes.put(4, downCbDay);
        upCheckBoxes.put(indexName, boxes);
        downCheckBoxes.put(indexName, downBoxes);
        upIconIv.setImageResource(upIcon);
        downIconIv.setImageResource(downIcon);
        // A CheckBox toggles itself before its click listener runs. With warningMode 0, each
        // listener undoes that toggle and shows the contact dialog, so the third section can't be
        // changed. With warningMode 1, clicks behave normally.
        if (layoutId == R.id.fis_item_content_layout3_id) {
            cb30.setOnClickListener(v -> {
                if (warningMode == 0) {
                    cb30.setChecked(false);
                    FeatureAccessUtil.showContactUsDialog(activity, view);
                }
            });
            cb60.setOnClickListener(v -> {
                if (warningMode == 0) {
                    cb60.setChecked(false);
                    FeatureAccessUtil.showContactUsDialog(activity, view);
                }
            });
            downCb30.setOnClickListener(v -> {
                if (warningMode == 0) {
                    downCb30.setChecked(false);
                    FeatureAccessUtil.showContactUsDialog(activity, view);
                }
            });
            downCb60.setOnClickListener(v -> {
                if (warningMode == 0) {
                    downCb60.setChecked(false);
                    FeatureAccessUtil.showContactUsDialog(activity, view);
                }
            });
            cbDay.setOnClickListener(v -> {
                if (warningMode == 0) {
                    cbDay.setChecked(false);
                    FeatureAccessUtil.showContactUsDialog(activity, view);
                }
            });
            downCbDay.setOnClickListener(v -> {
                if (warningMode == 0) {
                    downCbDay.setChecked(false);
                    FeatureAccessUtil.showContactUsDialog(activity, view);
                }
            });
        }
    }

    // 获取信息
    private List<String> collectCycles(SparseArray<CheckBox> values) {
        // Walks the slots in the fixed order 0, 1, 3, 4. Missing slots give null and are skipped.
        // For example, the second section with its first box and day box checked gives ["1", "4"].
        List<String> result = new ArrayList<>(3);
        if (isBoxChecked(values.get(0))) {
            result.add("0");
        }

        if (isBoxChecked(values.get(1))) {
            result.add("1");
        }

        if (isBoxChecked(values.get(3))) {
            result.add("3");
        }

        if (isBoxChecked(values.get(4))) {
            result.add("4");
        }
        return result;
    }

    // 判断，是否 有选中的数据
    private boolean hasChecked(SparseArray<CheckBox> values) {
        // A null array counts as nothing checked, and any one checked slot among 0, 1, 3 and 4 is
        // enough.
        return values != null && (
                isBoxChecked(values.get(3))
                        || isBoxChecked(values.get(1))
                        || isBoxChecked(values.get(0))
                        || isBoxChecked(values.get(4))
        );
    }

    /**
     * The enabled flag goes to the host first, with code 0 and an empty message. A non-empty
     * setting only checks boxes and never unchecks them, so boxes not named in it keep their
     * current state.
     */
    private void applySetting(FiwSettingBean fiwSettingBean) {
        if (resultCallback != null) {
            resultCallback.onResponse(fiwSettingBean.enabled, 0, "");
        }
        if (!fiwSettingBean.isIndexEmpty()) {
            for (FiwIndexBean fiwIndexBean : fiwSettingBean.getIndexes()) {
                // Type-2 entries are applied only when warningMode is 1. Otherwise those boxes
                // stay as they are.
                if (fiwIndexBean.indexType == 2) {
                    if (warningMode ==1){
                        applyCycles(fiwIndexBean.getUps(), upCheckBoxes.get(fiwIndexBean.id));
                        applyCycles(fiwIndexBean.getDowns(), downCheckBoxes.get(fiwIndexBean.id));
                    }

                } else {
                    applyCycles(fiwIndexBean.getUps(), upCheckBoxes.get(fiwIndexBean.id));
                    applyCycles(fiwIndexBean.getDowns(), downCheckBoxes.get(fiwIndexBean.id));
                }
            }
            if (warningMode == 0) {
                saveSettingsSilently();
            }
        } else {
            // An empty setting unchecks every slot in both directions.
            clearChecks(downCheckBoxes);
            clearChecks(upCheckBoxes);
        }

    }

    /**
     * Slots missing from a section's array give null, which setCheckedSafe skips.
     */
    private void clearChecks(Map<String, SparseArray<CheckBox>> checkBoxes) {
        for (String key : checkBoxes.keySet()) {
            SparseArray<CheckBox> boxes = checkBoxes.get(key);
            if (boxes != null) {
                setCheckedSafe(boxes.get(0), false);
                setCheckedSafe(boxes.get(1), false);
                setCheckedSafe(boxes.get(3), false);
                setCheckedSafe(boxes.get(4), false);
            }
        }
    }

    private void setCheckedSafe(CheckBox box, boolean checked) {
        if (box != null) {
            box.setChecked(checked);
        }
    }

    /**
     * Returns early on null or empty input. Each value is parsed to a slot number, and a number
     * with no box is skipped; for example, "3" for the first section finds null.
     */
    private void applyCycles(List<String> values, SparseArray<CheckBox> boxes) {
        if (values == null || values.size() == 0 ||
                boxes == null || boxes.size() == 0) {
            return;
        }

        for (String value : values) {
            int intValue = NumberUtils.parseInt(value);
            setCheckedSafe(boxes.get(intValue), true);
        }
    }

    // 功能介绍
    private void initActivity() {
    }

    private boolean isBoxChecked(CheckBox checkBox) {
        return checkBox != null && checkBox.isChecked();
    }
}
