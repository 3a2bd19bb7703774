/*
 * Keeps a set of radio buttons, each paired by position with an indicator view, so that the
 * checked button's indicator is VISIBLE and every other indicator is INVISIBLE. Items are added in
 * pairs with addItem. setClickListener must be called after all items are added, because it tags
 * each button with its list index and installs the click handler only on buttons present at that
 * time. Clicks are throttled: a click arriving while the throttle reports not elapsed changes no
 * selection and only reverts the clicked button if it was not the selected one.
 */
package com.cyvivio.app.stock.detail.chart;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import app.util2.Throttle;

import com.cyvivio.app.widget.CustomBgTextView;

import java.util.ArrayList;
import java.util.List;

public class CheckableGroup {

    /**
     * Gates click handling; when isElapsed reports false the click is treated as a repeat and goes
     * to the revert branch.
     */
    private final Throttle selectionGuard = new Throttle();
    private final List<RadioButton> buttons = new ArrayList<>();
    private final List<CustomBgTextView> indicators = new ArrayList<>();

    public void addItem(RadioButton button, CustomBgTextView indicator) {
        buttons.add(button);
        indicators.add(indicator);
    }

    public void setCheckedIndex(int index) {
        // Uses the shorter list length; an index at or past it, such as 5 with five items, leaves
        // everything unchanged, while a negative index passes the check and unchecks every item.
        int len = Math.min(buttons.size(), indicators.size());
        if (index < len){
            for(int i = 0; i < len; i++){
                RadioButton button = buttons.get(i);
                CustomBgTextView indicator = indicators.get(i);
                button.setChecked(i == index);
                indicator.setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public void setClickListener(View.OnClickListener outerClick) {
        View.OnClickListener innerClick = view -> {
            // 防止双击
            if (selectionGuard.isElapsed()) {
                int len = buttons.size();
                for (int i = 0; i < len; i++) {
                    RadioButton button = buttons.get(i);
                    // Matching is by view id, so each button needs a distinct id; buttons sharing
                    // an id would all end up checked.
                    if (button.getId() == view.getId()) {
                        button.setChecked(true);
                        indicators.get(i).setVisibility(View.VISIBLE);
                    } else {
                        button.setChecked(false);
                        indicators.get(i).setVisibility(View.INVISIBLE);
                    }
                }

                if (outerClick != null) {
                    outerClick.onClick(view);
                }
            }
            else {
                // By the time onClick runs, the RadioButton has already checked itself; this puts
                // it back to unchecked unless its indicator shows it was the selected item. A
                // missing tag makes the cast fail, which is caught and printed.
                try {
                    RadioButton radioButton = (RadioButton) view;
                    int tag = (int) radioButton.getTag();

                    int visibility = indicators.get(tag).getVisibility();
                    if (visibility != View.VISIBLE) {
                        radioButton.setChecked(false);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Each tag stores the button's list position, which the throttled branch uses to find the
        // paired indicator.
        int i = 0;
        for (RadioButton button : buttons) {
            button.setOnClickListener(innerClick);
            button.setTag(i);
            i++;
        }

        // All indicators start hidden; the buttons' checked state is not reset here.
        for (CustomBgTextView indicator : indicators) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    public int getCheckedId() {
        for (RadioButton button : buttons) {
            if (button.isChecked()) {
                return button.getId();
            }
        }

        // Returns -1 when no button is checked.
        return -1;
    }

    public void selectById(int id) {
        int len = Math.min(buttons.size(), indicators.size());
        for(int i = 0; i < len; i++){
            RadioButton button = buttons.get(i);
            TextView indicator = indicators.get(i);
            button.setChecked(button.getId() == id);
            indicator.setVisibility(button.getId() == id ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Hides or shows the button's parent container, not the button itself; only the first button
     * with a matching id is affected.
     */
    public void setGroupVisibility(int id, boolean visibility) {
        for (RadioButton button : buttons) {
            if (id == button.getId()) {
                if (button.getParent() instanceof View) {
                    View parent = (View) button.getParent();
                    parent.setVisibility(visibility ? View.VISIBLE : View.GONE);
                }
                break;
            }
        }
    }

}
