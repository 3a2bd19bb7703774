/*
 * Progress dialog for an update download: onCreate inflates the layout and binds the cancel
 * button, setProgress moves the bar, and the owner's cancel listener decides what cancel does.
 */
package com.cyvivio.app.main.launcher.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import dz.astock.shiji.R;

public class UpdateProgressDialog extends AlertDialog {

    private Button cancelButton;
    private ProgressBar progressBar;
    private View.OnClickListener cancelListener;

    public UpdateProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_progress);

        if (getWindow() != null) {
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }

        progressBar = findViewById(R.id.pb);
        cancelButton = findViewById(R.id.cancel);
        bindCancel();
    }

    /**
     * 设置进度
     *
     * @param value 进度值
     */
    public void setProgress(int value) {
        // Valid only after the dialog has been shown, because progressBar is assigned in onCreate.
        progressBar.setProgress(value);
    }

    private void bindCancel() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button never dismisses the dialog itself; with no listener a tap does
                // nothing.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
