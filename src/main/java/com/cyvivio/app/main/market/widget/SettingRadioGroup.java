/*
 * Radio group built on LinearLayout whose radio buttons may be direct children or nested inside a
 * direct child layout. A pass-through hierarchy listener gives each such button one shared
 * CheckedChangeHandler. That handler unchecks the previously checked button by id, records the new
 * id and notifies the OnCheckedIdChangeListener. suppressCallback is raised around each internal
 * setChecked call so the handler ignores those changes. addView and onFinishInflate deal with
 * buttons that are already checked when added.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class SettingRadioGroup extends LinearLayout {

    /**
     * -1 means no button is checked.
     */
    private int checkedId = -1;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private PassThroughHierarchyChangeListener PassThroughHierarchyChangeListener;
    private SettingRadioGroup.OnCheckedIdChangeListener checkedIdListener;
    private boolean suppressCallback = false;

    public SettingRadioGroup(Context context,AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }


    private void setCheckedId(int id) {
        // The listener is notified on every call, even when the id is unchanged.
        checkedId = id;
        if (checkedIdListener != null) {
            checkedIdListener.onCheckedIdChanged(this, id);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Runs before super.addView, and so before the hierarchy listener attaches the handler. An
        // already-checked incoming button becomes the selection, and the previous one is unchecked
        // with callbacks suppressed.
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                suppressCallback = true;
                if (checkedId != -1) {
                    setRadioChecked(checkedId, false);
                }
                suppressCallback = false;
                setCheckedId(button.getId());
            }
        } else {
            if (child instanceof ViewGroup) {
                // For a wrapping layout, only the button that findRadioButton returns is
                // considered.
                final RadioButton button = findRadioButton((ViewGroup) child);
                if (button != null && button.isChecked()) {
                    suppressCallback = true;
                    if (checkedId != -1) {
                        setRadioChecked(checkedId, false);
                    }
                    suppressCallback = false;
                    setCheckedId(button.getId());
                }
            }
        }
        super.addView(child, index, params);
    }


    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof SettingRadioGroup.LayoutParams;
    }


    /*
     * Returns the id of the checked radio button, or -1 if none is checked
     */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate radio button as requested in the XML file
        if (checkedId != -1) {
            // Re-checks the recorded button with the handler muted, then notifies the listener
            // again with the same id.
            suppressCallback = true;
            setRadioChecked(checkedId, true);
            suppressCallback = false;
            setCheckedId(checkedId);
        }
    }

    public void setOnCheckedChangeListener(SettingRadioGroup.OnCheckedIdChangeListener listener) {
        checkedIdListener = listener;
    }


    /*
     * The internal pass-through listener stays installed and forwards its callbacks to the given listener.
     */
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        PassThroughHierarchyChangeListener.delegate = listener;
    }


    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without params default to WRAP_CONTENT in both directions.
        return new SettingRadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }


    @Override
    public SettingRadioGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new SettingRadioGroup.LayoutParams(getContext(), attrs);
    }

    private void initListeners() {
        checkedChangeListener = new CheckedChangeHandler();
        PassThroughHierarchyChangeListener = new PassThroughHierarchyChangeListener();
        // Calls the base method directly, because this class's override would only set the
        // delegate.
        super.setOnHierarchyChangeListener(PassThroughHierarchyChangeListener);
    }

    /*
     * Find radio button which in layout
     */
    public RadioButton findRadioButton(ViewGroup layout) {
        final int count = layout.getChildCount();
        RadioButton radioButton = null;
        // Depth-first search that keeps the last match in child order, so for children [RadioA,
        // Layout{RadioB}] it returns RadioB. It returns null when the layout holds no RadioButton.
        for (int i = 0; i < count; i++) {
            if (layout.getChildAt(i) instanceof RadioButton) {
                radioButton = (RadioButton) layout.getChildAt(i);
            } else {
                if (layout.getChildAt(i) instanceof ViewGroup) {
                    RadioButton nested = findRadioButton((ViewGroup) layout.getChildAt(i));
                    if (nested != null) {
                        radioButton = nested;
                    }
                }
            }
        }
        return radioButton;
    }

    private void setRadioChecked(int id, boolean isChecked) {
        // findViewById also searches nested descendants; ids that are not found or do not name a
        // RadioButton are ignored.
        View view = findViewById(id);
        if (view != null && view instanceof RadioButton) {

            ((RadioButton) view).setChecked(isChecked);
        }
    }

    private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (suppressCallback) {
                return;
            }
            // isChecked is not read: any change that arrives unmuted is taken as buttonView
            // becoming the selection. The flag is raised while the old button is unchecked so this
            // handler ignores that change.
            suppressCallback = true;
            // if a view is checked, uncheck the previous view
            if (checkedId != -1) {
                SettingRadioGroup.this.setRadioChecked(checkedId, false);
            }
            suppressCallback = false;
            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    /**
     * Receives the new id after each selection, including those made by addView and
     * onFinishInflate.
     */
    public static interface OnCheckedIdChangeListener {
        public void onCheckedIdChanged(SettingRadioGroup group, int checkedId);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }


        public LayoutParams(int w, int h) {
            super(w, h);
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            // A missing layout_width or layout_height falls back to WRAP_CONTENT, where the base
            // implementation would throw, so XML children may omit them.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }

    }

    private class PassThroughHierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;


        @Override
        public void onChildViewAdded(View parent, View child) {

            /*
             * 当radioButton 是子view时
             */
            if (parent == SettingRadioGroup.this && child instanceof RadioButton) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // The hashCode gives the button an id that checkedId and setRadioChecked can
                    // use.
                    id = child.hashCode();
                    child.setId(id);
                }
                ((RadioButton) child).setOnCheckedChangeListener(checkedChangeListener);
                // a child layout wrapping a radio button is handled below
            } else {
                if (parent == SettingRadioGroup.this && child instanceof ViewGroup) {
                    // Only one button per wrapping layout is wired: the last one findRadioButton
                    // finds. Other buttons in the same layout get no handler.
                    RadioButton radioButton = findRadioButton((ViewGroup) child);
                    if (radioButton != null) {
                        int buttonId = radioButton.getId();
                        if (buttonId == View.NO_ID) {
                            buttonId = radioButton.hashCode();
                            radioButton.setId(buttonId);
                        }
                        radioButton.setOnCheckedChangeListener(checkedChangeListener);
                    }
                }
            }

            // The external listener, if one is set, is told after the internal wiring.
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }


        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Detaches the handler; checkedId is not changed here, even if the removed button was
            // the checked one.
            if (parent == SettingRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            } else {
                if (parent == SettingRadioGroup.this && child instanceof ViewGroup) {
                    RadioButton radioButton = findRadioButton((ViewGroup) child);
                    if (radioButton != null) {
                        radioButton.setOnCheckedChangeListener(null);
                    }
                }
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }

    }

}
