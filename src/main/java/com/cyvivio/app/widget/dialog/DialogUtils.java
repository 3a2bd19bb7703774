/*
 * Static helpers that build and show the app's dialogs and popups: an update dialog, a reusable
 * indeterminate progress dialog, a bottom font-size popup, confirm and two-button dialogs,
 * custom-view dialogs, an input dialog and the risk-protocol dialog. The message and custom-view
 * dialogs all go through CommonDialogBuilder with the same click mapping. A positive press reports
 * the text "exit". Any other button reports the negative button text. The dialog is then
 * dismissed. The input dialog reports through a different path, covering both clicks and
 * dismissal.
 */
package com.cyvivio.app.widget.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.bus.callback.OnActionListener;
import app.util.ThemeUtil;
import app.callback.ResponseListener;
import app.util2.FileUtils;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.main.launcher.upgrade.UpdateDialog;

import dz.astock.shiji.R;

import java.lang.reflect.Field;

public class DialogUtils {

    /**
     * Receives every progress value of the font-size seek bar. The initial value set in
     * showFontSizePopup is not reported, because the seek bar listener is attached after
     * setProgress.
     */
    public interface FontSizeListener {
        void onFontSizeChanged(int progress);
    }

    /**
     * The width is the screen width in pixels minus the margin taken on both sides, converted with
     * ViewUtils.dpToPx. For example, a 1080px screen with a 60dp margin, where 120dp becomes
     * 360px, gives 720px. A null window is ignored.
     */
    public static void setWindowWidth(Context context, Window window, int horizontalMarginDp) {
        if (window != null) {
            int width = context.getResources().getDisplayMetrics().widthPixels
                    - ViewUtils.dpToPx(context, horizontalMarginDp * 2f);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            window.setAttributes(lp);
        }
    }

    /**
     * A forced update makes the dialog non-cancelable, so Back cannot close it. Otherwise Back
     * dismisses it.
     */
    public static UpdateDialog showUpdateDialog(Context context, String version, String updateLog, boolean forcedUpdate) {
        UpdateDialog dialog = new UpdateDialog(context, version, updateLog, forcedUpdate);
        dialog.setCancelable(!forcedUpdate);
        dialog.show();
        return dialog;

    }

    /**
     * @param currDialog 可能已存在的, null or exist
     */
    @NonNull
    public static ProgressDialog showProgress(Context context, @Nullable ProgressDialog currDialog, String message) {
        // Reusing the caller's dialog keeps one instance across repeated calls. Only a new dialog
        // gets the indeterminate and cancel settings, and a passed-in dialog keeps its own.
        ProgressDialog dialog = currDialog;
        if (dialog == null) {
            dialog = new CustomColorProgressDialog(context);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
        }

        ProgressDialog result = dialog;
        // Both branches update the message. show() is only called when the dialog is not yet
        // visible, so a showing dialog just changes its text.
        if (result.isShowing()) {
            result.setMessage(message);
        } else {
            result.setMessage(message);
            result.show();
        }

        return result;
    }

    /**
     * Null is ignored, so callers can pass a dialog field that may never have been created.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void showFontSizePopup(Context context, View anchor, int initFontSize, FontSizeListener listener) {
        //构造自定义view
        View settingFontsContentView = LayoutInflater.from(context).inflate(R.layout.popup_font_set, null);
        Button btnCancel = (Button) settingFontsContentView.findViewById(R.id.btn_cancel_font_set);
        SeekBar sbFontSize = (SeekBar) settingFontsContentView.findViewById(R.id.sb_font_size);
        // The initial value is set before the change listener is attached, so it does not trigger
        // onFontSizeChanged.
        sbFontSize.setProgress(initFontSize);
        //构造PopupWindow,宽度铺满
        final PopupWindow popupWindow =
                new PopupWindow(settingFontsContentView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);
        // A background drawable is set together with focus and outside touch, so taps outside the
        // popup and Back can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });
        sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change is forwarded, whether from the user or from code. A null
                // listener is tolerated.
                if (listener != null) {
                    listener.onFontSizeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        btnCancel.setOnClickListener(v -> popupWindow.dismiss());
        // The anchor only supplies the window. The popup is placed at the bottom of that window,
        // full width, not next to the anchor.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * default, msg center, 取消 和  退出, 基准大小
     */
    public static AlertDialog showConfirm(Context context, String msg, ResponseListener<String> callback) {
        // Uses the cancel and exit labels and a centred message. The callback receives "exit" on
        // the positive button.
        return showConfirmWithResIds(context, msg, R.string.btn_cancel, R.string.exit, true, callback);
    }

    /**
     * dialog 默认宽度
     *
     * @param cancel       buttonText
     * @param ok           button Text
     */
    public static AlertDialog showConfirmWithResIds(Context context, String msg, int cancel, int ok, boolean msgCenter, ResponseListener<String> callback) {
        // The two button labels are resolved from resource ids. The title is always R.string.tips,
        // and a null DialogSize is passed on to the builder.
        Resources r = context.getResources();
        String string = r.getString(cancel);
        String string1 = r.getString(ok);
        return buildDialog(context, msg, r.getString(R.string.tips), string, string1, msgCenter, null, callback);
    }

    public static AlertDialog showTwoButtonDialog(Context context, String msg, String title,
                                                  String negBtnText, String posBtnText, ResponseListener<String> callback) {
        return buildDialog(context, msg, title, negBtnText, posBtnText, false, null, callback);
    }

    /**
     * setDismissOnConfirm is true only when a negative label is given. The click listener
     * dismisses the dialog after every button anyway. The callback's first argument is always the
     * original message. The positive button always reports "exit", whatever posBtnText says, and
     * every other button reports negBtnText, which may be null.
     */
    private static AlertDialog buildDialog(Context context, String msg, String title, String negBtnText,
                                           String posBtnText, boolean msgCenter, DialogSize dialogSize,
                                           ResponseListener<String> callback) {
        CommonDialogBuilder builder = new CommonDialogBuilder(context);
        builder.setTitle(title)
                .setMessage(msg)
                .setNegativeText(negBtnText)
                .setPositiveText(posBtnText)
                .setSize(dialogSize)
                .setMessageGravity(msgCenter ? Gravity.CENTER : Gravity.START)
                .setDismissOnConfirm(!TextUtils.isEmpty(negBtnText))
                .setOnClickListener((dialog, button) -> {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        if (callback != null) {
                            callback.onResponse(msg, button, "exit");
                        }
                    } else {
                        if (callback != null) {
                            callback.onResponse(msg, button, negBtnText);
                        }
                    }
                    dialog.dismiss();
                });
        return builder.show();
    }

    /**
     * This is the same flow as buildDialog, but the callback receives the custom view itself, so
     * the caller can read its state when a button is pressed. The dialog is returned already
     * shown.
     */
    public static AlertDialog buildViewDialog(Context context, String title, View customView,
                                              String negBtnText, String posBtnText, boolean msgCenter, DialogSize dialogSize,
                                              ResponseListener<View> callback) {
        CommonDialogBuilder builder = new CommonDialogBuilder(context);
        builder.setTitle(title)
                .setCustomView(customView)
                .setNegativeText(negBtnText)
                .setPositiveText(posBtnText)
                .setSize(dialogSize)
                .setMessageGravity(msgCenter ? Gravity.CENTER : Gravity.START)
                .setDismissOnConfirm(!TextUtils.isEmpty(negBtnText))
                .setOnClickListener((dialog, button) -> {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        if (callback != null) {
                            callback.onResponse(customView, button, "exit");
                        }
                    } else {
                        if (callback != null) {
                            callback.onResponse(customView, button, negBtnText);
                        }
                    }
                    dialog.dismiss();
                });
        return builder.show();
    }

    public static Pair<EditText, AlertDialog> showInputDialog(Context context, String title, String hint, String inputContent,
                                                              String negativeBtnText, String positiveBtnText, boolean cancelable,
                                                              int maxLines, ResponseListener<String> callback) {
        // The EditText is returned in the Pair, so the caller can read or change the input while
        // the dialog is open.
        EditText editText = new EditText(context);
        int padding = ViewUtils.dpToPx(context, 10);
        editText.setMinHeight(ViewUtils.dpToPx(context, 40));
        // The padding is 10dp horizontally and half that (5dp) vertically. The layout height
        // equals the 40dp minimum height, with 10dp side margins.
        editText.setPadding(padding, padding / 2, padding, padding / 2);
        editText.setTextSize(16);
        editText.setTextColor(ViewUtils.getThemeColor(context, R.attr.optional_edit_dialog_create_group_et_text));
        editText.setHintTextColor(ViewUtils.getThemeColor(context, R.attr.optional_edit_dialog_create_group_et_hint));
        editText.setHint(hint);
        editText.setText(inputContent);
        editText.setMaxLines(maxLines);
        editText.setBackgroundColor(ViewUtils.getThemeColor(context, R.attr.optional_edit_dialog_create_group_et_bg));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, editText.getMinHeight());
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        editText.setLayoutParams(layoutParams);
        editText.setSingleLine(true);
        // 通过反射设置光标样式
        try {
            // This writes TextView's private mCursorDrawableRes field by reflection to swap the
            // cursor drawable. If the field is absent or inaccessible, the exception is only
            // logged and the default cursor stays.
            Field f_cursor_drawable_res = TextView.class.getDeclaredField("mCursorDrawableRes");
            f_cursor_drawable_res.setAccessible(true);
            f_cursor_drawable_res.set(editText, R.drawable.text_black_cursor);
        } catch (Exception e) {
            PrintUtils.debugLogger.log(">>获取mCursorDrawableRes属性失败：" + e);
        }
        CommonDialogBuilder builder = new CommonDialogBuilder(context);
        builder.setTitle(title)
                .setPositiveText(TextUtils.isEmpty(positiveBtnText) ? ViewUtils.getString(context, R.string.btn_ok) : positiveBtnText)
                .setDismissOnConfirm(!TextUtils.isEmpty(negativeBtnText))
                .setNegativeText(negativeBtnText)
                .setCustomView(editText)
                .setCancelable(cancelable)
                .setOnClickListener((dialog, button) -> {
                    // Every button press reports the current input text with "click ok" and the
                    // button code. This listener does not dismiss the dialog itself.
                    if (callback != null) {
                        callback.onResponse(editText.getText().toString(), button, "click ok");
                    }
                })
                .setOnDismissListener((dialog) -> {
                    // Dismissal reports a null value with BUTTON_NEUTRAL and "dismiss". A press
                    // that closes the dialog can therefore reach the callback twice. Callers tell
                    // the two apart by the button code or the null value.
                    if (callback != null) callback.onResponse(null, DialogInterface.BUTTON_NEUTRAL, "dismiss");
                });
        AlertDialog alertDialog = builder.show();
        return new Pair<>(editText, alertDialog);
    }

    //风险告知书, 点击按钮回调监听
    public static void showRiskProtocol(Context context, OnActionListener listener) {
        // The locale flag selects the asset file with the protocol text.
        boolean isTW = ThemeUtil.isCustomLocaleEnabled(context);
        //窗口大小
        DialogSize dialogSize = new DialogSize(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 350));
        String protocol = FileUtils.readAssetText(context, isTW ? "registerProtocol_cn_rTW" : "registerProtocol_cn");
        View riskProtectView = LayoutInflater.from(context).inflate(R.layout.dialog_risk_protocal, null, false);
        View dialogRpScrollView = riskProtectView.findViewById(R.id.dialog_rp_scroll_view);
        TextView dialogRpSubtitleId = (TextView) riskProtectView.findViewById(R.id.dialog_rp_subtitle_id);
        TextView dialogRpContentId = (TextView) riskProtectView.findViewById(R.id.dialog_rp_content_id);
        dialogRpSubtitleId.setText(R.string.risk_dialog_subtitle);
        dialogRpContentId.setText(protocol);
        int height = ViewUtils.dpToPx(context, 250);
        // The scroll view gets a fixed 250dp height inside the 350dp dialog, so long protocol text
        // scrolls within it.
        dialogRpScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        AlertDialog dialog = buildViewDialog(context, ViewUtils.getString(context, R.string.risk_dialog_title),
                riskProtectView, ViewUtils.getString(context, R.string.risk_dialog_not_agree),
                ViewUtils.getString(context, R.string.risk_dialog_agree), false, dialogSize, (view, button, text) -> {
                    if (listener != null) {
                        listener.onAction(button, text);
                    }
                });
        // This is applied after buildViewDialog has already shown the dialog. It blocks Back, so
        // the user must choose one of the buttons.
        dialog.setCancelable(false);
    }
}
