/*
 * Builds the upgrade prompt dialog: the constructor fixes the release notes, version text and
 * forced flag, onCreate inflates the layout and fills it, and the caller supplies confirm and
 * cancel behaviour through the two setters. A forced upgrade hides the cancel row, leaving confirm
 * as the only button. Listeners are read at click time, so they may be set before or after the
 * dialog is shown.
 */
package com.cyvivio.app.main.launcher.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util2.PrintUtils;
import app.util2.ViewUtils;

import dz.astock.shiji.R;

/**
 * 更新应用对话框
 */

public class UpdateDialog extends AlertDialog {

    private final boolean forceUpgrade;//是否强制升级
    private final String content;//更新内容
    private final String version;//版本号
    /**
     * Both listeners may stay null; a click then runs only the button's built-in behaviour.
     */
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private Button cancelButton;
    private Button confirmButton;


    public UpdateDialog(Context context, String content, String version, boolean forceUpgrade) {
        super(context);

        this.content = content;
        this.version = version;
        this.forceUpgrade = forceUpgrade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        TextView contentView = findViewById(R.id.content);
        TextView newVersionView = findViewById(R.id.dialog_new_version_id);
        ScrollView scrollView = findViewById(R.id.dialog_content_scroll_id);
        ImageView headView = findViewById(R.id.dialog_head_iv_id);
        View dividerView = findViewById(R.id.divide2_id);
        View cancelLayout = findViewById(R.id.cancel_layout_id);
        cancelButton = findViewById(R.id.cancel);
        confirmButton = findViewById(R.id.confirm);

        contentView.setText(content);
        ViewUtils.setAspectRatio(headView, 520f / 234f);//设置控件宽高比
        String fvStr = ViewUtils.getString(getContext(), R.string.dialog_find_new_version);
        // A null or empty version leaves the resource text as it is, without a trailing space.
        if (!TextUtils.isEmpty(version)) fvStr += " " + version;
        newVersionView.setText(fvStr);
        scrollView.post(() -> {//控件测量后才能获得宽高
            float textHeight = contentView.getMeasuredHeight();
            float maxTextHeight = ViewUtils.dpToPx(getContext(), 180);
            // Caps the scroll area at 180 dp once the notes reach that height; shorter notes keep
            // their natural height, so the dialog only scrolls for long text.
            if (textHeight >= maxTextHeight) {
                ViewUtils.postViewHeight(scrollView, (int) maxTextHeight);
            }
            PrintUtils.debugLogger.debug("UpdateDialog", "textHeight=" + textHeight + ", maxHeight=" + maxTextHeight);
        });
        // For a forced upgrade the cancel row and its divider are removed from the layout with
        // GONE.
        cancelLayout.setVisibility(forceUpgrade ? View.GONE : View.VISIBLE);
        dividerView.setVisibility(forceUpgrade ? View.GONE : View.VISIBLE);

        bindButtons();

        if (getWindow() != null) {
            // Clears the window's default background so only the layout's own drawing shows.
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    private void bindButtons() {
        // Cancel always dismisses after its listener runs, while confirm never dismisses; the
        // confirm listener must close the dialog itself when needed.
        cancelButton.setOnClickListener(view -> {
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
            dismiss();
        });
        confirmButton.setOnClickListener(view -> {
            if (confirmListener != null) {
                confirmListener.onClick(view);
            }
        });
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }
}
