/*
 * Hosts the FI warning screen: a master switch backed by server enable and disable calls, and two
 * tabs, settings and signal record, swapped in a ViewSwitcher whose pages add their fragments
 * lazily by tag. initContent queries the current switch value and feeds it through onResponse,
 * which also stores the returned code in switchState; that code decides whether checked-change
 * events from setChecked send a request. Opening the signal tab resets the argValue counter and
 * broadcasts an action to clear the red point. The right title text opens
 * FutureIndexTriggerActivity.
 */
package com.cyvivio.app.main.market.feature;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtil;
import app.callback.ResponseListener;
import app.callback.SimpleListener;
import app.util2.ThrottledClickListener;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.market.feature.abnormal.FiwRepository;
import com.cyvivio.app.main.market.feature.entity.FiwSettingBean;
import com.cyvivio.app.main.market.feature.living.FutureIndexSettingFragment;
import com.cyvivio.app.main.market.feature.living.SignalRecordFragment;
import com.cyvivio.app.widget.UnderlineTextView;

import dz.astock.shiji.R;

import java.util.List;

public class FutureIndexWarningActivity extends AppBaseActivity implements ResponseListener<Object> {
    private Switch warningSwitch;
    private UnderlineTextView settingTab;
    private UnderlineTextView signalRecordTab;
    private TextView signalMarkView;
    private ViewSwitcher tabSwitcher;        // 页面 view switcher.

    private int argValue = 0;           // 启动参数
    private int warningType = 0;        // 0=warning setting, 1=warning signal.
    /**
     * While this is 1, checked-change events are forwarded to onSwitchToggled. Every toggleWarning
     * outcome reports 0, so its own setChecked calls do not start another request.
     */
    private int switchState = 0;        // 最近一次开关状态回调的返回码。

    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_future_index_warning;
    }

    /**
     * 启动 "FI预警" 页面。
     * @param context 上下文。
     * @param type 0=显示设置页，1=显示信号记录页。
     */
    public static void startWarning(Context context, int type) {
        String title = ViewUtils.getString(context, R.string.future_index_warning2);
        Bundle extras = new Bundle();
        extras.putString("title", title);
        // The counter always starts at 0 when launched through this method.
        extras.putInt("arg", 0);
        // Any other type falls back to 0, so a type of 5 opens the settings page.
        if (type != 0 && type != 1) {
            type = 0;
        }
        extras.putInt("type", type);
        BaseActivity.startActivityWithLoginCheck(context, true, extras, FutureIndexWarningActivity.class);
    }

    @Override
    protected void applyTitleBackground(View titleBarView) {
        warningSwitch = titleBarView.findViewById(R.id.fiw_switch_id);
        settingTab = titleBarView.findViewById(R.id.fiw_setting_id);
        signalRecordTab = titleBarView.findViewById(R.id.fiw_signal_record_id);
        signalMarkView = titleBarView.findViewById(R.id.fiw_signal_record_mark_id);
        tabSwitcher = titleBarView.findViewById(R.id.fiw_container_id);

        // A user tap always sends a request for the new state.
        warningSwitch.setOnClickListener(v -> onSwitchToggled(warningSwitch.isChecked()));
        // setChecked calls from onResponse also fire this listener, so the switchState guard
        // limits forwarding to the case where the last reported code was 1.
        warningSwitch.setOnCheckedChangeListener((switchButton, checked) -> {
            if (switchState == 1) {
                onSwitchToggled(checked);
            }
        });
    }

    @Override
    protected void initContent() {
        settingTab.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                switchTab(true);
            }
        });
        ThrottledClickListener listener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                switchTab(false);
            }
        };
        signalRecordTab.setOnClickListener(listener);
        signalMarkView.setOnClickListener(listener);
        signalMarkView.setVisibility(View.INVISIBLE);
        signalMarkView.setText(String.valueOf(argValue));

        // Type 0 opens the settings tab and type 1 opens the signal record tab.
        switchTab(warningType == 0);
        runOnUiThread(() -> {
            int start = ViewUtils.getThemeColor(activity, R.attr.underline_default_start);
            int end = ViewUtils.getThemeColor(activity, R.attr.underline_default_end);
            settingTab.setGradientColors(start, end);
            signalRecordTab.setGradientColors(start, end);
        });
        FiwRepository repository = new FiwRepository();
        // Success applies the first bean's enabled flag with its code, so the list must not be
        // empty; errors and failures show the switch off, and failures use code -1.
        repository.querySettings(repository.getSession(), new SimpleListener<FiwSettingBean>() {
            @Override
            public void onList(List<FiwSettingBean> array, int error, String message) {
                FiwSettingBean bean = array.get(0);
                runOnUiThread(() -> FutureIndexWarningActivity.this.onResponse(bean.enabled, error, message));
            }

            @Override
            public void onError(int errorCode, String message) {
                runOnUiThread(() -> FutureIndexWarningActivity.this.onResponse(false, errorCode, message));
            }

            @Override
            public void onFailure(String message) {
                runOnUiThread(() -> FutureIndexWarningActivity.this.onResponse(false, -1, message));
            }
        });
    }

    @Override
    protected void onRightTextClick() {
        FutureIndexTriggerActivity.start(this, getString(R.string.future_trigger_setting));
    }

    @Override
    protected void readArguments(Bundle argument) {
        super.readArguments(argument);
        if (argument != null) {
            // Defaults of 0 keep the settings tab and a zero counter when the extras lack these
            // keys.
            argValue = argument.getInt("arg", 0);
            warningType = argument.getInt("type", 0);
        }
    }

    @Override
    public void onResponse(Object response, int errorCode, String message) {
        // Only Boolean responses change the switch; any other type is ignored.
        if (response instanceof Boolean) {
            switchState = errorCode;
            warningSwitch.setChecked((Boolean) response);
        }
    }

    private void onSwitchToggled(boolean checked) {
        toggleWarning(checked);
    }

    /**
     * 切换"设置提醒"和"提醒历史"的tab栏状态。
     * @param warnStatus 是否显示"提醒设置"tab栏。
     */
    private void switchTab(boolean warnStatus) {
        if (warnStatus) {
            setSelectedTab(settingTab);
            setUnselectedTab(signalRecordTab);
            signalMarkView.setVisibility(View.INVISIBLE);
            signalMarkView.setText(String.valueOf(argValue));
            showSettingPage();
        } else {
            setSelectedTab(signalRecordTab);
            setUnselectedTab(settingTab);
            signalMarkView.setVisibility(View.INVISIBLE);

            // Opening the signal tab treats pending signals as seen, so the counter drops to 0.
            argValue = 0;
            signalMarkView.setText(String.valueOf(0));
            // 清除消息界面"红点"消息
            AppUtil.sendBroadcastAction(this, "action.clear_fiwarn_push_red_point");
            showSignalPage();
        }
    }

    private void setSelectedTab(UnderlineTextView tab) {
        tab.setUnderlineVisible(true);
        tab.setTextColor(ViewUtils.getThemeColor(this, R.attr.future_index_tab_checked));
    }

    private void setUnselectedTab(UnderlineTextView tab) {
        tab.setUnderlineVisible(false);
        tab.setTextColor(ViewUtils.getThemeColor(this, R.attr.future_index_tab_normal));
    }

    private void showSignalPage() {
        tabSwitcher.setDisplayedChild(1);
        // Each fragment is added once under its tag and then kept, so later switches only change
        // the displayed child.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("signal");
        if (fragment == null) {
            SignalRecordFragment recordFragment = new SignalRecordFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.fiw_signal_record_fragment_id, recordFragment, "signal");
            transaction.commitAllowingStateLoss();
        }
    }

    private void showSettingPage() {
        tabSwitcher.setDisplayedChild(0);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("setting");
        if (fragment == null) {
            FutureIndexSettingFragment settingFragment = new FutureIndexSettingFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.fiw_setting_fragment_id, settingFragment, "setting");
            transaction.commitAllowingStateLoss();
        }
    }

    private void toggleWarning(boolean checked) {
        FiwRepository session = new FiwRepository();
        if (checked) {
            session.enableConfig(session.getSession(), (value, errorCode, message) -> {
                runOnUiThread(() -> {
                    // On failure the switch is set back to the opposite state and a non-empty
                    // server message is toasted. Code 0 is passed either way, so the checked
                    // listener does not send another request.
                    if (errorCode == 0) {
                        ToastUtils.showResourceToast(this, R.string.future_index_save_switch_on_success);
                        onResponse(true, 0, "");
                    } else {
                        onResponse(false, 0, "");
                        ToastUtils.showIfNotEmpty(activity, message);
                    }
                });
            });
        } else {
            session.disableConfig(session.getSession(), (value, errorCode, message) -> {
                runOnUiThread(() -> {
                    if (errorCode == 0) {
                        ToastUtils.showResourceToast(activity, R.string.future_index_save_switch_off_success);
                        onResponse(false, 0, "");
                    } else {
                        onResponse(true, 0, "");
                        ToastUtils.showIfNotEmpty(activity, message);
                    }
                });
            });
        }
    }
}
