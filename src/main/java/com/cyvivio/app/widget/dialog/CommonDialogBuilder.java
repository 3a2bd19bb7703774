/*
 * Collects dialog options through chained setters and turns them into an AlertDialog built from
 * the dialog_common layout. create() reads the fields when it is called and fills one of three
 * bodies: a tappable list when items is set, otherwise a custom view or a scrolling message above
 * cancel and confirm buttons. Every tap goes to the one clickListener, whose second argument is a
 * list position or an AlertDialog button constant. show() is create() followed by dialog.show().
 */
package com.cyvivio.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ViewUtils;

import com.cyvivio.app.base.recycler.ItemRenderer;
import com.cyvivio.app.base.recycler.SimpleListAdapter;
import com.cyvivio.app.base.recycler.SparseViewHolder;

import dz.astock.shiji.R;

import java.util.Arrays;
import java.util.List;

public class CommonDialogBuilder {

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnDismissListener dismissListener;

    private View customView;
    private boolean cancelable = true;
    private boolean dismissOnConfirm = true;
    private boolean showClose = false;

    private int titleGravity = Gravity.CENTER;
    private int messageGravity = Gravity.START;

    /**
     * Integer.MAX_VALUE marks an unset color; create() applies a text color only when the field
     * holds some other value.
     */
    private int negativeTextColor = Integer.MAX_VALUE;
    private int positiveTextColor = Integer.MAX_VALUE;

    private final Context context;

    private String[] items;

    /**
     * Zero means unset: list rows then use 16 sp, and the message keeps the text size from the
     * layout.
     */
    private float textSize;

    /**
     * 按钮区的风格：为 1 时按钮背景透明，改用按钮布局的背景
     */
    private int buttonStyle = 0;

    /**
     * When it is non-null with mode 0, the message scroll view gets this fixed width and height
     * instead of the automatic 350 dp cap.
     */
    private DialogSize size;

    /**
     * Background resources for the cancel and confirm button layouts; they are read only when
     * buttonStyle is 1.
     */
    private int cancelLayoutBackground = Integer.MAX_VALUE;
    private int confirmLayoutBackground = Integer.MAX_VALUE;

    public CommonDialogBuilder(Context context) {
        this.context = context;
    }

    public CommonDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialogBuilder setPositiveText(int positiveText) {
        setPositiveText(context.getResources().getString(positiveText));
        return this;
    }

    public CommonDialogBuilder setTitle(int title) {
        setTitle(context.getResources().getString(title));
        return this;
    }

    public CommonDialogBuilder setTitleGravity(int gravity) {
        this.titleGravity = gravity;
        return this;
    }


    public CommonDialogBuilder setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public CommonDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialogBuilder setNegativeText(int negativeText) {
        setNegativeText(context.getResources().getString(negativeText));
        return this;
    }

    public CommonDialogBuilder setMessage(int message) {
        setMessage(context.getResources().getString(message));
        return this;
    }

    public CommonDialogBuilder setOnClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public CommonDialogBuilder setMessageGravity(int messageGravity) {
        this.messageGravity = messageGravity;
        return this;
    }


    public CommonDialogBuilder setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public CommonDialogBuilder setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public CommonDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CommonDialogBuilder setDismissOnConfirm(boolean onConfirm) {
        this.dismissOnConfirm = onConfirm;
        return this;
    }

    public CommonDialogBuilder setNegativeTextColor(@ColorInt int negativeTextColor) {
        this.negativeTextColor = negativeTextColor;
        return this;
    }

    /**
     * Loads a string-array resource and stores it, together with the listener, through the
     * String[] overload.
     */
    public CommonDialogBuilder setItems(int id, DialogInterface.OnClickListener listener) {
        items = context.getResources().getStringArray(id);
        setItems(items, listener);
        return this;
    }

    /**
     * The listener is the same clickListener the buttons use. A non-null items array makes
     * create() show the list body with no buttons.
     */
    public CommonDialogBuilder setItems(String[] items, final DialogInterface.OnClickListener listener) {
        this.items = items;
        this.clickListener = listener;
        return this;
    }


    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }

    /**
     * create() adds this view to a container. A View can have only one parent, so a second
     * create() with the same view makes addView throw IllegalStateException.
     */
    public CommonDialogBuilder setCustomView(View view) {
        this.customView = view;
        return this;
    }

    public CommonDialogBuilder setSize(DialogSize size) {
        this.size = size;
        return this;
    }

    /**
     * Each call inflates a fresh layout and builds a new dialog. The click lambdas read
     * clickListener from this builder at tap time, so a listener set later still reaches dialogs
     * that were already created.
     */
    public AlertDialog create() {

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);

        final TextView titleView = contentView.findViewById(R.id.title);
        final TextView contentView1 = contentView.findViewById(R.id.content);
        final TextView cancelView = contentView.findViewById(R.id.cancel);
        final TextView confirmView = contentView.findViewById(R.id.confirm);
        final View closeView = contentView.findViewById(R.id.close_id);
        final View cancelLayout = contentView.findViewById(R.id.cancel_layout_id);
        final View confirmLayout = contentView.findViewById(R.id.confirm_layout_id);
        final View divide = contentView.findViewById(R.id.divide_id);
        final View divide2 = contentView.findViewById(R.id.divide2_id);
        final ScrollView scrollView = contentView.findViewById(R.id.dialog_content_scroll_id);
        final RecyclerView recyclerView = contentView.findViewById(R.id.dialog_recycler_view_id);
        final View bottomLayout = contentView.findViewById(R.id.dialog_bottom_layout_id);
        final FrameLayout customContainer = contentView.findViewById(R.id.content_adding_view_id);
        final View root_layout = contentView.findViewById(R.id.content_root_layout_id);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        titleView.setGravity(titleGravity);

        // The dismiss listener and the cancelable flag go through AlertDialog.Builder, so they
        // apply to all three body types.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setView(contentView);
        mBuilder.setOnDismissListener(dismissListener);
        mBuilder.setCancelable(cancelable);
        final AlertDialog dialog = mBuilder.create();
        DialogUtils.setWindowWidth(context, dialog.getWindow(), 60);
        // List body: the message scroll view, the buttons, the top divider and the custom
        // container are all hidden, leaving only the rows.
        if (items != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            List<String> data = Arrays.asList(items);
            SimpleListAdapter<String> listAdapter = new SimpleListAdapter<>(context, data, new ItemRenderer<String>() {
                @Override
                public View createView(ViewGroup parent, int viewType) {
                    // Rows are built in code: 45 dp tall, vertically centered, with 20 dp left
                    // padding (twice the 10 dp unit) and 10 dp right padding.
                    TextView textView = new TextView(context);
                    textView.setTextSize(textSize != 0 ? textSize : 16);
                    textView.setTextColor(ViewUtils.getThemeColor(context, R.attr.dialog_list_item_text));
                    final int padding = ViewUtils.dpToPx(context, 10f);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setPadding(padding * 2, 0, padding, 0);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 45f));
                    textView.setLayoutParams(params);
                    return textView;
                }

                @Override
                public void bindView(SparseViewHolder viewHolder, String data, int position) {
                    TextView textView = (TextView) viewHolder.itemView;
                    textView.setText(data);
                    // position is the row index (0 for the first row), so listeners can tell rows
                    // apart from the negative BUTTON_* codes. The dialog closes after every row
                    // tap.
                    textView.setOnClickListener(v -> {
                        if (clickListener != null) {
                            clickListener.onClick(dialog, position);
                        }
                        dialog.dismiss();
                    });
                }
            });

            recyclerView.setAdapter(listAdapter);
            // Lists longer than 8 rows get a fixed height of 360 dp, which is exactly 8 rows at 45
            // dp, so the dialog stops growing with the item count.
            if (items.length > 8) {
                ViewUtils.postViewHeight(recyclerView, ViewUtils.dpToPx(context, 360f));
            }
            scrollView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            divide.setVisibility(View.GONE);
            customContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            divide.setVisibility(View.VISIBLE);
            // Custom body: the message scroll view is hidden, the custom view goes into its
            // container, and the root layout's bottom padding is set to 0.
            if (customView != null) {
                scrollView.setVisibility(View.GONE);
                customContainer.setVisibility(View.VISIBLE);
                customContainer.addView(customView);
                root_layout.setPadding(root_layout.getPaddingStart(), root_layout.getPaddingTop(), root_layout.getPaddingRight(), 0);
            } else {
                scrollView.setVisibility(View.VISIBLE);
                customContainer.setVisibility(View.GONE);

                // DialogSize's only constructor sets mode 0, so any non-null size takes the fixed
                // branch. Without a size, the height is checked after layout.
                if (size == null || size.getMode() != 0) {
                    // Posting waits until the message TextView has been measured. For example, at
                    // density 2 the cap is 700 px: a 900 px message fixes the scroll view at 700
                    // px, while a 500 px message leaves it to wrap.
                    scrollView.post(() -> {
                        float height = contentView1.getMeasuredHeight();
                        float maxHeight = ViewUtils.dpToPx(context, 350f);
                        if (height >= maxHeight) {
                            ViewUtils.postViewHeight(scrollView, (int) maxHeight);
                        }
                    });
                } else {
                    // These params replace the scroll view's existing ones and take the sizes in
                    // pixels.
                    scrollView.setLayoutParams(new FrameLayout.LayoutParams(size.width, size.height));
                }

                // A null message leaves the text from the layout. Text containing both "<" and
                // "</" is rendered as HTML, so "Tap <b>OK</b>" shows bold, while "a < b" has no
                // "</" and stays plain.
                if (message != null) {
                    if (message.contains("<") && message.contains("</")) {
                        contentView1.setText(ViewUtils.fromHtml(message));
                    } else {
                        contentView1.setText(message);
                    }
                }
                contentView1.setGravity(messageGravity);
                if (textSize != 0) {
                    contentView1.setTextSize(textSize);
                }
            }

            // An empty or null label keeps the text the layout already has.
            if (!TextUtils.isEmpty(negativeText)) {
                cancelView.setText(negativeText);
            }
            if (!TextUtils.isEmpty(positiveText)) {
                confirmView.setText(positiveText);
            }
            // dismissOnConfirm also decides whether a cancel button exists. When it is false, the
            // cancel layout and its divider are hidden and the confirm text loses its right
            // margin. The cast assumes the confirm text sits inside a FrameLayout.
            if (dismissOnConfirm) {
                cancelLayout.setVisibility(View.VISIBLE);
                divide2.setVisibility(View.VISIBLE);
            } else {
                cancelLayout.setVisibility(View.GONE);
                divide2.setVisibility(View.GONE);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) confirmView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.rightMargin = 0;
                    confirmView.setLayoutParams(layoutParams);
                }
            }

            // Style 1: both buttons become transparent, the layouts behind them take the
            // configured backgrounds, and the dividers are dropped. INVISIBLE keeps the top
            // divider's space, while GONE removes the other divider entirely.
            if (buttonStyle == 1) {

                cancelView.setBackgroundColor(ViewUtils.getColor(context, android.R.color.transparent));
                confirmView.setBackgroundColor(ViewUtils.getColor(context, android.R.color.transparent));

                //取消按钮的背景
                cancelLayout.setBackgroundResource(cancelLayoutBackground);
                //确认按钮的背景
                confirmLayout.setBackgroundResource(confirmLayoutBackground);

                divide.setVisibility(View.INVISIBLE);
                divide2.setVisibility(View.GONE);

            }

            if (negativeTextColor != Integer.MAX_VALUE) {
                cancelView.setTextColor(negativeTextColor);
            }
            // Cancel always dismisses the dialog after reporting BUTTON_NEGATIVE.
            cancelView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            });
            if (positiveTextColor != Integer.MAX_VALUE) {
                confirmView.setTextColor(positiveTextColor);
            }

            // Confirm reports BUTTON_POSITIVE but dismisses only when dismissOnConfirm is true;
            // otherwise the listener decides when the dialog closes.
            confirmView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                }

                if (dismissOnConfirm) {
                    dialog.dismiss();
                }
            });

            // The close view reports BUTTON_NEUTRAL and does not dismiss, so closing the dialog is
            // left to the listener.
            if (showClose) {
                closeView.setOnClickListener(v -> {
                    if (clickListener != null && showClose) {
                        clickListener.onClick(dialog, AlertDialog.BUTTON_NEUTRAL);
                    }
                });
                closeView.setVisibility(View.VISIBLE);
            } else {
                closeView.setVisibility(View.GONE);
            }
        }

        // The decor view's background is made transparent so the window adds no fill of its own
        // around the inflated layout.
        Window window = dialog.getWindow();
        if(window != null) {
            window.getDecorView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        return dialog;
    }
}
