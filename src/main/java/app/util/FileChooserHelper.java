/*
 * Answers a WebView file-chooser request through CameraImageHelper. onShowFileChooser shows a
 * dialog: the first item picks from the gallery, any other item takes a photo, and the resulting
 * URIs, or null, are passed to the WebView's ValueCallback. The chooserPending flag makes a
 * dismissal with no item chosen still answer the callback with null. The host must forward
 * onActivityResult and onRequestPermissionsResult here, because the image helper depends on them.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.bus.callback.OnActionListener;

import com.cyvivio.app.widget.dialog.CommonDialogBuilder;

import dz.astock.shiji.R;

import java.io.File;

public final class FileChooserHelper {
    /**
     * Holds the Activity passed to the constructor, typed as Context.
     */
    private final Context activity;
    private final CameraImageHelper imageHelper;
    private boolean chooserPending = false;
    private OnActionListener chooserCallback;

    public FileChooserHelper(Activity activity) {
        this.activity = activity;
        this.imageHelper = new CameraImageHelper(activity);
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Reset for each request, so a leftover true from an earlier one cannot suppress the null
        // answer.
        this.chooserPending = false;
        CommonDialogBuilder builder = new CommonDialogBuilder(this.activity);
        builder.setTitle(R.string.dialog_select);
        builder.setTitleGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        builder.setItems(R.array.upload_file, (dialog, which) -> {
            // Set before launching, so the dismiss listener does not send null for a request that
            // the chosen flow will answer.
            this.chooserPending = true;
            this.launchChooser(filePathCallback, which);
        });
        builder.setOnDismissListener(dialog -> {
            // A dismissal without a choice answers the pending request with null, so the page is
            // not left waiting.
            if (!this.chooserPending && filePathCallback != null) {
                filePathCallback.onReceiveValue((Uri[]) null);
            }

            this.chooserPending = false;
        });
        builder.create().show();
        // Returning true tells the WebView that the app handles this chooser request itself.
        return true;
    }

    private void launchChooser(final ValueCallback<Uri[]> filePathCallback, int which) {
        if (which == 0) {
            // Cropping is off, and the URIs come from the result intent, so onImage does nothing;
            // the raw result reaches this callback for both OK and non-OK outcomes.
            this.imageHelper.pickImage(new CameraImageHelper.PickResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    FileChooserHelper.this.handleChooserResult(filePathCallback, requestCode, resultCode, data);
                    // -1 is Activity.RESULT_OK; any other result also signals a cancel to the
                    // optional listener.
                    if (resultCode != -1 && FileChooserHelper.this.chooserCallback != null) {
                        FileChooserHelper.this.chooserCallback.onAction(-1, "cancel option");
                    }

                }

                @Override
                public void onImage(Bitmap bitmap, File file, boolean compressed) {
                }
            }, false);
        } else {
            // A non-null file is reported to the WebView as its file URI; a null file answers null
            // and signals a cancel.
            this.imageHelper.takePhoto((bitmap, file, compressed) -> {
                if (file != null && filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{AppUtil.getFileUri(FileChooserHelper.this.activity, file)});
                }

                if (file == null && filePathCallback != null) {
                    filePathCallback.onReceiveValue((Uri[]) null);
                }

                if (file == null && FileChooserHelper.this.chooserCallback != null) {
                    FileChooserHelper.this.chooserCallback.onAction(-1, "cancel option.");
                }

            }, false);
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleChooserResult(ValueCallback<Uri[]> filePathCallback, int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];

                for (int i = 0; i < clipData.getItemCount(); ++i) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            }

            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }

        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(results);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.imageHelper != null) {
            this.imageHelper.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.imageHelper != null) {
            this.imageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    public void setChooserCallback(OnActionListener callback) {
        this.chooserCallback = callback;
    }
}
