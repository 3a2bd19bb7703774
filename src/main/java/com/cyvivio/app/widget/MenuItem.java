/*
 * Builds a vertical menu cell in code: a RelativeLayout holds an icon and a small round badge
 * placed to the icon's right, with a text label below it. The checked flag, the two icon sources
 * and the two text colors are stored in fields. setChecked applies the matching pair to the icon
 * and label. setColors and setIcons store new values and then call setChecked with the current
 * flag, so a change shows at once without changing the checked state.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.ViewUtils;

import dz.astock.shiji.R;

public class MenuItem extends LinearLayout {
    private int normalColor = Color.WHITE;
    private int checkedColor = Color.WHITE;
    private ImageView imageView;
    private TextView labelView;
    private TextView badgeView;
    /**
     * Icon ids start at -1 and drawables at null until setIcons runs; useDrawable decides which of
     * the two pairs setChecked reads.
     */
    private int normalIconRes = -1;
    private int checkedIconRes = -1;
    private Drawable normalIcon = null;
    private Drawable checkedIcon = null;
    private boolean checked = false;
    private boolean useDrawable = false;

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The icon and badge share a RelativeLayout so the badge can be positioned relative to the
        // icon rather than to the whole cell.
        RelativeLayout rel_layout = new RelativeLayout(context);
        LayoutParams relLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rel_layout.setLayoutParams(relLP);

        ImageView image = new ImageView(context);
        // The id lets the badge's RIGHT_OF rule below refer to this icon; both places must use the
        // same value or the badge loses its anchor.
        image.setId(12345678);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageLP.topMargin = ViewUtils.dpToPx(context, 5);
        image.setLayoutParams(imageLP);

        TextView badge = new TextView(context);
        // The badge is a square of the red_cycle_wh dimension, drawn as a circle by its background
        // shape.
        int wh = (int) ViewUtils.getDimension(context, R.dimen.red_cycle_wh);
        RelativeLayout.LayoutParams badgeLP = new RelativeLayout.LayoutParams(wh, wh);
        badgeLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        badgeLP.addRule(RelativeLayout.RIGHT_OF, 12345678);
        badgeLP.rightMargin = ViewUtils.dpToPx(context, 3);
        badge.setBackgroundResource(R.drawable.shape_circle_red);
        badge.setLayoutParams(badgeLP);
        rel_layout.addView(image);
        rel_layout.addView(badge);

        TextView label = new TextView(context);
        label.setTextSize(14);
        label.setTextColor(Color.parseColor("#333333"));
        label.setText(ViewUtils.getString(context, R.string.none));
        label.setGravity(Gravity.CENTER);
        LayoutParams textViewLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textViewLP.topMargin = ViewUtils.dpToPx(context, 3);
        label.setLayoutParams(textViewLP);
        this.imageView = image;
        this.labelView = label;
        this.badgeView = badge;
        // The badge starts hidden; only showBadge and hideBadge change it afterwards.
        this.badgeView.setVisibility(GONE);
        addView(rel_layout);
        addView(label);
    }

    public void setColors(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        // Re-applies the current state so the new colors show without the caller toggling checked.
        setChecked(checked);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The icon branch must match what setIcons prepared: drawables when useDrawable is set,
        // otherwise the raw resource ids.
        if (checked) {
            if (useDrawable) {
                imageView.setImageDrawable(checkedIcon);
            } else {
                imageView.setImageResource(checkedIconRes);
            }
            labelView.setTextColor(checkedColor);
        } else {
            if (useDrawable) {
                imageView.setImageDrawable(normalIcon);
            } else {
                imageView.setImageResource(normalIconRes);
            }
            labelView.setTextColor(normalColor);
        }
    }

    public void setText(String label) {
        labelView.setText(label);
    }

    public void setTextSizePixel(float pixel) {
        // Uses pixel units because NavigationMenu passes a size it has already converted to
        // pixels; plain setTextSize would treat it as sp and scale it again.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
    }

    public void showBadge() {
        badgeView.setVisibility(View.VISIBLE);
    }

    public void hideBadge() {
        badgeView.setVisibility(View.GONE);
    }

    public MenuItem(Context context) {
        super(context);
        init(context);
    }

    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setIconSize(int width, int height) {
        // The cast holds because init gave the icon RelativeLayout params; width and height may
        // also be WRAP_CONTENT (-2).
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
    }

    public void setIcons(boolean useDrawable, int normalIconRes, int checkedIconRes) {
        this.useDrawable = useDrawable;
        this.normalIconRes = normalIconRes;
        this.checkedIconRes = checkedIconRes;
        // With useDrawable the ids are resolved through the theme once here; otherwise the ids are
        // kept and passed to setImageResource on every setChecked.
        if (useDrawable) {
            this.normalIcon = ViewUtils.getThemeDrawable(getContext(), normalIconRes);
            this.checkedIcon = ViewUtils.getThemeDrawable(getContext(), checkedIconRes);
        }
        setChecked(checked);
    }
}
