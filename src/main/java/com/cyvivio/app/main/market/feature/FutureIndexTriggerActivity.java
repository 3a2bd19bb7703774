/*
 * Loads the alert delivery settings from the server and mirrors them into three radio groups.
 * initContent registers the listeners before calling loadSwitch, so when applySwitch checks the
 * phone tone from the server value, the phone listener also writes that value to FiwPrefs; until
 * then the group shows the locally stored choice. saveSettings maps the checked buttons back to
 * the same 1/2/3 codes that applySwitch reads.
 */
package com.cyvivio.app.main.market.feature;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.callback.ResponseListener;
import app.callback.SimpleListener;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.market.feature.abnormal.FiwPrefs;
import com.cyvivio.app.main.market.feature.abnormal.FiwRepository;
import com.cyvivio.app.main.market.feature.entity.FiwSwitchBean;

import dz.astock.shiji.R;

import java.util.List;

/**
 * Alert delivery settings. The PC method and tone are shown read-only, and only the phone tone can
 * be changed. All three values are sent to the server on every pause once the server values have loaded.
 */
public class FutureIndexTriggerActivity extends AppBaseActivity {
    private RadioGroup pcSoundGroup;
    private RadioGroup soundGroup;
    private RadioButton warnSoundRadio2;
    private RadioButton warnSoundRadio3;
    private RadioButton warnPcNormalRadio;
    private RadioGroup phoneSoundGroup;
    private RadioButton phoneSoundRadio2;
    /**
     * Stays false until the server values are applied, so a pause before loading does not send the
     * layout defaults over the stored configuration.
     */
    private boolean switchLoaded;

    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_future_index_trigger;
    }
    
    /**
     * 跳转到设置启动提醒的页面。
     * @param context 上下文。
     * @param title 页面标题。
     */
    public static void start(Context context, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        BaseActivity.startActivityWithLoginCheck(context, true, bundle, FutureIndexTriggerActivity.class);
    }

    @Override
    protected void applyTitleBackground(View titleBarView) {
        setSectionTitle(titleBarView, R.id.fit_title_layout1_id, R.string.future_trigger_section1_title);
        setSectionTitle(titleBarView, R.id.fit_title_layout2_id, R.string.future_trigger_section2_title);
        pcSoundGroup = titleBarView.findViewById(R.id.fit_trigger_pc_sound_type_layout_id);
        soundGroup = titleBarView.findViewById(R.id.fit_trigger_sound_type_layout_id);
        phoneSoundGroup = titleBarView.findViewById(R.id.fit_trigger_phone_sound_type_layout_id);
        RadioButton warnPcNoticeRadio = titleBarView.findViewById(R.id.fit_trigger_pc_sound_type1_id);
        warnPcNormalRadio = titleBarView.findViewById(R.id.fit_trigger_pc_sound_type2_id);
        RadioButton warnSoundRadio1 = titleBarView.findViewById(R.id.fit_trigger_sound_type1_id);
        warnSoundRadio2 = titleBarView.findViewById(R.id.fit_trigger_sound_type2_id);
        warnSoundRadio3 = titleBarView.findViewById(R.id.fit_trigger_sound_type3_id);

        // PC提醒方式和提醒音不可修改
        warnSoundRadio1.setEnabled(false);
        warnSoundRadio2.setEnabled(false);
        warnSoundRadio3.setEnabled(false);
        warnPcNoticeRadio.setEnabled(false);
        warnPcNormalRadio.setEnabled(false);

        phoneSoundRadio2 = titleBarView.findViewById(R.id.fit_trigger_phone_sound_type2_id);
        // The local preference gives the initial phone tone until the server answer replaces it.
        boolean enablePhoneSound = FiwPrefs.getSoundEnabled(this);
        phoneSoundGroup.check(enablePhoneSound ? R.id.fit_trigger_phone_sound_type1_id :
                R.id.fit_trigger_phone_sound_type2_id);

    }

    @Override
    protected void initContent() {
        // The two read-only groups get no-op listeners; only the phone group writes through to
        // FiwPrefs.
        pcSoundGroup.setOnCheckedChangeListener(((group, checkedId) -> {
            // do nothing...
        }));
        soundGroup.setOnCheckedChangeListener(((group, checkedId) -> {
            // do nothing...
        }));
        phoneSoundGroup.setOnCheckedChangeListener(((group, checkedId) -> {
            // The first button enables the phone tone and the second disables it; any other id
            // leaves the preference untouched.
            if (R.id.fit_trigger_phone_sound_type1_id == checkedId) {
                FiwPrefs.setSoundEnabled(activity,true);
            } else if (R.id.fit_trigger_phone_sound_type2_id == checkedId) {
                FiwPrefs.setSoundEnabled(activity, false);
            }
        }));

        // applySwitch runs on the UI thread because loadSwitch posts the response there.
        loadSwitch((response, code, message) -> applySwitch(response));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (switchLoaded) {
            saveSettings();
        }
    }

    private void setSectionTitle(View parentView, int itemId, int titleRes) {
        View layout1 = parentView.findViewById(itemId);
        TextView title1 = layout1.findViewById(R.id.fis_item_title_id);
        title1.setText(titleRes);
    }

    private void applySwitch(FiwSwitchBean bean) {
        // warningMethod 2 selects the second PC button, and any other value the first. warningTone
        // 2 or 3 selects the matching button, and anything else the first. enableMobileTone 2
        // turns the phone tone off, and any other value turns it on.
        pcSoundGroup.check(bean.warningMethod == 2 ?
                R.id.fit_trigger_pc_sound_type2_id : R.id.fit_trigger_pc_sound_type1_id);
        soundGroup.check(bean.warningTone == 2 ? R.id.fit_trigger_sound_type2_id :
                bean.warningTone == 3 ? R.id.fit_trigger_sound_type3_id : R.id.fit_trigger_sound_type1_id);
        phoneSoundGroup.check(bean.enableMobileTone == 2 ? R.id.fit_trigger_phone_sound_type2_id :
                R.id.fit_trigger_phone_sound_type1_id);
        switchLoaded = true;
    }

    private void loadSwitch(final ResponseListener<FiwSwitchBean> listener) {
        FiwRepository repository = new FiwRepository();
        repository.querySwitch(new SimpleListener<FiwSwitchBean>() {
            @Override
            public void onList(List<FiwSwitchBean> list, int errorCode, String message) {
                // Only the success callback is overridden, and it takes the first bean, so the
                // list must hold at least one element.
                FiwSwitchBean bean = list.get(0);
                runOnUiThread(() -> {
                    if (listener != null) {
                        listener.onResponse(bean, errorCode, message);
                    }
                });
            }
        });
    }

    private void saveSettings() {
        FiwRepository session = new FiwRepository();
        int warnType;
        // Reverse of applySwitch: a checked PC normal button gives method 2, otherwise 1; tone 2
        // or 3 comes from its button, otherwise 1; phone tone is 1 unless the off button is
        // checked.
        boolean pcNormal = warnPcNormalRadio.isChecked();
        boolean warnSound2 = warnSoundRadio2.isChecked();
        boolean warnSound3 = warnSoundRadio3.isChecked();
        boolean phoneSound1 = !phoneSoundRadio2.isChecked();

        warnType = pcNormal ? 2 : 1;

        int warnSound = 1;// 1-提醒音1, 2-提醒音2, 3-提醒音3
        if (warnSound2) {
            warnSound = 2;
        } else if (warnSound3) {
            warnSound = 3;
        }
        int phoneSound = phoneSound1 ? 1 : 2;// 1-开启提醒音, 2-关闭提醒音

        // Error and failure show the server message as a toast; success needs no UI change.
        session.saveConfig(warnType, warnSound, phoneSound, new SimpleListener<String>() {
            @Override
            public void onError(int errorCode, String message) {
                showToastText(message);
            }

            @Override
            public void onFailure(String message) {
                showToastText(message);
            }

            @Override
            public void onList(List<String> list, int errorCode, String message) {
                // do nothing...
            }
        });
    }
}
