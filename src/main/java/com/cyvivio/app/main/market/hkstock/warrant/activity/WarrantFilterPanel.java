/*
 * Drives the four filter tabs above the warrant list (type, publisher, expiry and the extra
 * condition panel) and turns the choices into a QuoteFilter. A tap toggles that tab's underline.
 * When the underline turns on, a ConditionFilterView menu or a WarrantConditionPanel is placed in
 * the shared container, and resetOthers closes every other tab so only one stays open. A choice is
 * stored as its display string or merged into condition, the tab label and color are updated, and
 * the listener receives buildCondition. buildCondition maps the stored strings to numeric codes
 * and writes them into the single condition object the panel owns.
 */
package com.cyvivio.app.main.market.hkstock.warrant.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import app.callback.ItemBinder;
import app.callback.ResponseListener;
import app.util.UiUtil;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.quotation.QuoteFilter;
import com.cyvivio.app.main.market.widget.ConditionFilterView;
import com.cyvivio.app.widget.UnderlineTextView;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WarrantFilterPanel {

    private final Context context;

    private final FrameLayout container;

    /**
     * The one QuoteFilter this panel keeps: the condition panel merges into it, and buildCondition
     * returns this same instance rather than a copy.
     */
    private final QuoteFilter condition;

    private final UnderlineTextView typeView, publisherView, overdueView, filtrateView;

    /**
     * List order is the tab index used throughout: 0 type, 1 publisher, 2 expiry, 3 filtrate.
     * labelFor, setUnderline and resetOthers all assume it.
     */
    private final List<UnderlineTextView> filterViews;

    //三个过滤条件筛选框
    private String typeFilter, publisherFilter, overdueFilter;

    /**
     * Receives buildCondition after every choice; while it is null, choices are stored but not
     * reported.
     */
    private ResponseListener<QuoteFilter> listener;

    /**
     * view must contain the four tab ids; container holds whichever menu is open and is hidden and
     * emptied as menus close.
     */
    WarrantFilterPanel(Context context, View view, FrameLayout container) {
        this.context = context;
        this.container = container;
        condition = new QuoteFilter();
        typeView = view.findViewById(R.id.type_id);
        publisherView = view.findViewById(R.id.publisher_id);
        overdueView = view.findViewById(R.id.overdue_id);
        filtrateView = view.findViewById(R.id.filtrate_id);

        filterViews = new ArrayList<>(4);
        filterViews.add(typeView);
        filterViews.add(publisherView);
        filterViews.add(overdueView);
        filterViews.add(filtrateView);

        // All four tabs share the theme's default underline gradient.
        int startColor = ViewUtils.getThemeColor(context, R.attr.underline_default_start);
        int endColor = ViewUtils.getThemeColor(context, R.attr.underline_default_end);
        typeView.setGradientColors(startColor, endColor);
        publisherView.setGradientColors(startColor, endColor);
        overdueView.setGradientColors(startColor, endColor);
        filtrateView.setGradientColors(startColor, endColor);
        bindClicks();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onResponse(buildCondition(), 0, "");
        }
    }

    private void bindClicks() {
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeMenu(typeView);
            }
        });

        publisherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublisherMenu(publisherView);
            }
        });

        overdueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverdueMenu(overdueView);
            }
        });

        filtrateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFiltrate(filtrateView);
            }
        });
    }

    private String stringOf(int strId) {
        return context.getResources().getString(strId);
    }

    private List<String> typeOptions() {
        List<String> options = new ArrayList<>(5);
        options.add(stringOf(R.string.warrant_type_all));
        options.add(stringOf(R.string.warrant_type_buy));
        options.add(stringOf(R.string.warrant_type_sell));
        options.add(stringOf(R.string.warrant_type_bull));
        options.add(stringOf(R.string.warrant_type_bear));
        return options;
    }

    private int typeIndexOf(String type) {
        // Maps the chosen label to a type code: buy 1, sell 2, bull 3, bear 4. The "all" label,
        // null before any choice, or any other text gives 5.
        if (stringOf(R.string.warrant_type_buy).equals(type)) {
            return 1;
        } else if (stringOf(R.string.warrant_type_sell).equals(type)) {
            return 2;
        } else if (stringOf(R.string.warrant_type_bull).equals(type)) {
            return 3;
        } else if (stringOf(R.string.warrant_type_bear).equals(type)) {
            return 4;
        }
        return 5;
    }

    //显示或隐藏类型筛选菜单
    private void showTypeMenu(final UnderlineTextView anchor) {
        // Index 0 ties this menu to the type tab in filterViews and labelFor.
        int filterIndex = 0;
        showMenu(anchor, filterIndex, typeOptions(), typeFilter, new ItemBinder<String>() {
            @Override
            public void bindItem(View itemView, String data, int len) {
                // A selection closes the container, stores the label, redraws the tab and then
                // reports the full condition.
                container.setVisibility(View.GONE);
                typeFilter = data;
                updateLabel(anchor, data, len, R.string.type);

                notifyListener();
            }
        });
        // Runs after the toggle, so the other tabs lose their underline and color whichever way
        // this tab switched.
        resetOthers(filterIndex);
    }

    private List<String> publisherOptions() {
        // Publishers come straight from a string array, and the chosen text itself is later sent
        // as the publisher, not an index.
        String[] array = context.getResources().getStringArray(R.array.market_hk_warrant_publishers);
        return Arrays.asList(array);
    }

    //显示或隐藏发行商筛选菜单
    private void showPublisherMenu(final UnderlineTextView anchor) {
        int filterIndex = 1;
        showMenu(anchor, filterIndex, publisherOptions(), publisherFilter, new ItemBinder<String>() {
            @Override
            public void bindItem(View itemView, String data, int len) {
                container.setVisibility(View.GONE);
                publisherFilter = data;
                updateLabel(anchor, data, len, R.string.publisher);

                notifyListener();
            }
        });
        resetOthers(filterIndex);
    }

    private List<String> overdueOptions() {
        List<String> options = new ArrayList<>(5);
        options.add(stringOf(R.string.warrant_end_date_all));
        options.add(stringOf(R.string.warrant_end_date_lt_3month));
        options.add(stringOf(R.string.warrant_end_date_3_6month));
        options.add(stringOf(R.string.warrant_end_date_6_12month));
        options.add(stringOf(R.string.warrant_end_date_gt_12month));
        return options;
    }

    private int overdueIndexOf(String titleText) {
        // Unlike the type codes, expiry codes give 1 for "all" or no choice, then 2 to 5 for under
        // 3 months, 3 to 6, 6 to 12 and over 12 months.
        if (stringOf(R.string.warrant_end_date_lt_3month).equals(titleText)) {
            return 2;
        } else if (stringOf(R.string.warrant_end_date_3_6month).equals(titleText)) {
            return 3;
        } else if (stringOf(R.string.warrant_end_date_6_12month).equals(titleText)) {
            return 4;
        } else if (stringOf(R.string.warrant_end_date_gt_12month).equals(titleText)) {
            return 5;
        } else {
            return 1;
        }
    }

    //显示或隐藏到期日筛选菜单
    private void showOverdueMenu(final UnderlineTextView anchor) {
        int filterIndex = 2;
        showMenu(anchor, filterIndex, overdueOptions(), overdueFilter, new ItemBinder<String>() {
            @Override
            public void bindItem(View itemView, String data, int len) {
                container.setVisibility(View.GONE);
                overdueFilter = data;
                updateLabel(anchor, data, len, R.string.overdue);

                notifyListener();
            }
        });
        resetOthers(filterIndex);
    }

    private void toggleFiltrate(final UnderlineTextView anchor) {
        // Same toggle as showMenu but with the condition panel; the container is emptied first so
        // an earlier menu or panel does not stay under the new one.
        container.removeAllViews();
        int filterIndex = 3;
        setUnderline(filterIndex, !anchor.isUnderlineVisible());
        if (anchor.isUnderlineVisible()) {
            WarrantConditionPanel panel = new WarrantConditionPanel();
            // Passing condition pre-fills the new panel with the current extra filters; a new
            // panel is made on every opening.
            panel.show(context, container, condition);
            panel.setListener(new ResponseListener<QuoteFilter>() {
                @Override
                public void onResponse(QuoteFilter data, int code, String msg) {
                    // The submitted ranges are merged into condition before notifying, so the
                    // report carries both the extra ranges and the tab choices added by
                    // buildCondition.
                    condition.copyFrom(data);
                    notifyListener();

                    container.setVisibility(View.GONE);
                    container.removeAllViews();
                    // The count is 1 while any extra filter is set and 0 otherwise; with 0,
                    // updateLabel restores the default title in the normal color.
                    int filterLen = condition.hasAnyFilter() ? 1 : 0;
                    String title = ViewUtils.getString(context, R.string.filtrate);
                    updateLabel(anchor, title, filterLen, R.string.filtrate);
                    anchor.setUnderlineVisible(false);

                    // labelFor(3) is null while filters are set, so updateTextColor keeps this tab
                    // in the checked color.
                    updateTextColor(anchor, labelFor(filterIndex));
                }
            });
            container.setVisibility(View.VISIBLE);
            anchor.setTextColor(ViewUtils.getThemeColor(context, R.attr.market_hk_warrant_underline_checked));
        } else {
            container.setVisibility(View.GONE);
            updateTextColor(anchor, labelFor(filterIndex));
        }
        resetOthers(filterIndex);
    }

    private String labelFor(int type) {
        // Gives each tab's default title. Tab 3 gets its title only while no extra filter is set;
        // otherwise, and for any index outside 0 to 3, the result is null.
        if (type == 0) {
            return ViewUtils.getString(context, R.string.type);
        } else if (type == 1) {
            return ViewUtils.getString(context, R.string.publisher);
        } else if (type == 2) {
            return ViewUtils.getString(context, R.string.overdue);
        } else if (type == 3) {
            if (!condition.hasAnyFilter()) {
                return ViewUtils.getString(context, R.string.filtrate);
            }
        }
        return null;
    }

    //显示或隐藏下拉菜单
    private void showMenu(final UnderlineTextView anchor, int type, List<String> options,
                          String defValue, ItemBinder<String> listener) {
        // The underline is flipped first and then read back, so a second tap on an open tab takes
        // the else branch and closes the menu.
        container.removeAllViews();
        setUnderline(type, !anchor.isUnderlineVisible());
        if (anchor.isUnderlineVisible()) {
            ConditionFilterView conditionFilterView = new ConditionFilterView();

            conditionFilterView.show(context, container, options, defValue);
            conditionFilterView.setOnItemSelectedListener(listener);

            container.setVisibility(View.VISIBLE);
            anchor.setTextColor(ViewUtils.getThemeColor(context, R.attr.market_hk_warrant_underline_checked));
        } else {
            container.setVisibility(View.GONE);
            // Closing recolors this tab from its label: the default title gets the normal color,
            // and a chosen value keeps the checked color.
            UnderlineTextView underlineTextView = filterViews.get(type);
            updateTextColor(underlineTextView, labelFor(type));
        }
    }

    //0:类型, 1:发行商, 2:到期日, 3:过滤
    private void setUnderline(int type, boolean visible) {
        // Indexes outside 0 to 3 are ignored.
        if (0 <= type && type < 4) {
            filterViews.get(type).setUnderlineVisible(visible);
        }
    }

    public void resetOthers(int updateIndex) {
        // Passing an index outside 0 to 3, such as -1, resets all four tabs.
        for (int i = 0; i < 4; i++) {
            if (i == updateIndex) {
                continue;
            }
            filterViews.get(i).setUnderlineVisible(false);
            updateTextColor(filterViews.get(i), labelFor(i));
        }
    }

    private void updateTextColor(UnderlineTextView textView, String text) {
        // The normal color is used only when the shown text equals the default label; a null label
        // never matches, so for example the filtrate tab stays checked while any extra filter is
        // set.
        String old = textView.getText().toString();
        textView.setTextColor(ViewUtils.getThemeColor(context,
                TextUtils.equals(text, old) ? R.attr.market_hk_warrant_underline_normal : R.attr.market_hk_warrant_underline_checked));
    }

    private void updateLabel(UnderlineTextView anchor, String newText, int len, int id) {
        // A len of 0 means no selection: the tab shows its default string from id in the normal
        // color; otherwise it shows newText in the checked color. The container and underline are
        // closed here as well.
        container.removeAllViews();
        container.setVisibility(View.GONE);
        anchor.setUnderlineVisible(false);

        if (len == 0) {
            anchor.setText(ViewUtils.getString(context, id));
            anchor.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_hk_warrant_underline_normal));
        } else {
            anchor.setText(newText);
            anchor.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_hk_warrant_underline_checked));
        }
    }

    /**
     * 根据当前筛选条件生成查询请求参数
     *
     * @return QuoteFilter
     */
    public final QuoteFilter buildCondition() {
        // Writes into and returns condition itself, so all callers share one object and each call
        // overwrites type, publisher and end date from the stored strings. For example, with no
        // choices made, type is 5, end date is 1 and publisher stays null.
        QuoteFilter filter = condition;
        int type = typeIndexOf(typeFilter);
        filter.setType(type);
        filter.setPublisher(publisherFilter);
        int endDate = overdueIndexOf(overdueFilter);
        filter.setEndDate(endDate);
        return filter;
    }

    /**
     * 筛选条件变化时回调
     *
     * @param listener ResponseListener<QuoteFilter>
     */
    public void setListener(ResponseListener<QuoteFilter> listener) {
        this.listener = listener;
    }
}
