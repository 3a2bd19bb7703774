/*
 * Shows the stock-picking result for one strategy: a header with its name and update date, a row
 * of condition chips, a tip counting conditions and matched stocks, a list fragment of matches,
 * and bottom actions to save the strategy or add every match to the watchlist. readArguments
 * creates the main-thread handler and the StrategyPresenter and gives it the "params" map. The
 * FpsSymbolCallback methods receive the chosen strategy, counts, save status and list results, and
 * the list results are forwarded to listFragment. showResult waits on the ready flag that
 * initContent sets. Saving and leaving each post a WebBusEvent on the default EventBus.
 */
package com.cyvivio.app.main.market.feature;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.ThemeUtil;
import app.bus.event.WebBusEvent;
import app.bus.callback.SimpleTextWatcher;
import app.util2.DateTimeUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.feature.abnormal.FpsSymbolCallback;
import com.cyvivio.app.main.market.feature.abnormal.StrategyPresenter;
import com.cyvivio.app.main.market.feature.entity.FpsSymbol;
import com.cyvivio.app.main.market.feature.living.FinancePickingStockFragment;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.web.bean.CommandBean;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.widget.dialog.DialogUtils;
import com.cyvivio.app.widget.quote.BaseQuoteListFragment;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class FinancePickingStockResultActivity extends AppBaseActivity implements FpsSymbolCallback {
    private TextView strategyNameView;
    private TextView updateTimeView;
    private TextView titleView4;
    private LinearLayout conditionLayout;
    private View bottomLeftView;
    private View bottomRightView;
    private View bottomDivider;
    private View bottomDivider2;
    private TextView rightItemView;
    private TextView rightItem2View;

    private FinancePickingStockFragment listFragment;
    private StrategyPresenter presenter;

    private Handler handler;
    private AlertDialog nameDialog;
    /**
     * Stays false until initContent runs; while it is false showResult keeps deferring, so it
     * never touches views that applyTitleBackground has not bound yet.
     */
    private boolean ready = false;
    /**
     * Locale choice passed to the presenter when asking for the strategy name and description;
     * refreshed in setupLocale.
     */
    private boolean showDescription = true;
    /**
     * Number of condition segments from the last showResult; it is the first number in the result
     * tip.
     */
    private int totalCount;
    /**
     * Latest matched-stock count from onCountChanged; it is the second number in the tip.
     */
    private int selectedCount;

    @Override
    protected int registerFinishReceiver() {
        // Supplies this screen's content layout through the base class hook.
        return R.layout.activity_finance_picking_stock_result;
    }

    @Override
    protected void setupLocale() {
        super.setupLocale();
        showDescription = ThemeUtil.isCustomLocaleEnabled(this);
    }

    @Override
    protected void readArguments(final Bundle bundle) {
        // Bound to the main looper so the delayed showResult calls run on the UI thread wherever
        // onItemSelected is called from.
        handler = new Handler(Looper.getMainLooper());
        presenter = new StrategyPresenter(this);
        // Only the "params" extra put by start() is read here; with no map the presenter never
        // receives arguments.
        HashMap extra = (HashMap) bundle.getSerializable("params");
        if (extra != null) {
            // runOnUiThread runs the parse inline when this is already the UI thread and queues it
            // otherwise.
            runOnUiThread(() -> presenter.parseArguments(extra));
        }
    }

    @Override
    protected void applyTitleBackground(View titleBarView) {
        strategyNameView = titleBarView.findViewById(R.id.finance_psr_strategy_name_id);
        updateTimeView = titleBarView.findViewById(R.id.finance_psr_update_time_id);
        titleView4 = titleBarView.findViewById(R.id.finance_psr_title_id);
        conditionLayout = titleBarView.findViewById(R.id.finance_picking_stock_condition_layout_id);

        bottomLeftView = titleBarView.findViewById(R.id.finance_picking_stock_bottom_left_id);
        bottomRightView = titleBarView.findViewById(R.id.finance_picking_stock_bottom_right_id);
        bottomDivider = titleBarView.findViewById(R.id.finance_picking_stock_bottom_hor_divide_id);
        bottomDivider2 = titleBarView.findViewById(R.id.finance_picking_stock_bottom_hor_divide2_id);
        rightItemView = titleBarView.findViewById(R.id.finance_picking_stock_bottom_right_item_id);
        rightItem2View = titleBarView.findViewById(R.id.finance_picking_stock_bottom_right_item2_id);

        setTitle(ViewUtils.getString(this, R.string.finance_picking_stock_result));
        // The right title text gets one of two labels: a description entry with a question icon
        // when the presenter has a description for the current locale, otherwise a history entry
        // for a user strategy with a non-zero id; in any other case its visibility is left as the
        // base class set it.
        String description = presenter.getDescription(showDescription);
        if (!TextUtils.isEmpty(description)) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(R.string.finance_picking_stock_desc_title);
            Drawable drawable = ViewUtils.getThemeDrawable(this, R.attr.app_question_iv);
            rightText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else if (presenter.isUserStrategy() && presenter.getId() != 0) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(R.string.finance_history_stock_title);
            rightText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        boolean dark = ThemeUtil.isDarkMode(this);
        View bgView = titleBarView.findViewById(R.id.finance_picking_stock_bg_id);
        bgView.setBackgroundResource(dark ?
                R.drawable.bg_shape_fps_bg_black_mode :
                R.drawable.bg_shape_fps_bg);

        // The right bottom button has two roles, chosen by which label is visible: the save label
        // opens the name dialog and the add label adds all listed stocks; if neither is visible
        // the tap does nothing.
        bottomRightView.setOnClickListener(v -> {
            if (rightItemView.getVisibility() == View.VISIBLE) {
                showNameInputDialog();
            } else if (rightItem2View.getVisibility() == View.VISIBLE) {
                addAllToWatchlist();
            }
        });
        bottomLeftView.setOnClickListener(v -> finishWithResult());

        // Cleared here and filled by updateHeader once a strategy has been shown.
        strategyNameView.setText("");
        updateTimeView.setText("");
    }

    @Override
    public StrategyPresenter getAdapter() {
        return presenter;
    }

    @Override
    public void onItemSelected(StrategyPresenter.StrategyParams item) {
        if (!isFinishing()) {
            // Skipped once the activity is finishing; the item's count becomes the matched total
            // in the tip.
            handler.postDelayed(() -> {
                showResult(item);
                onCountChanged(item.count);
            }, 100);
        }
    }

    @Override
    public void onCountChanged(int count) {
        selectedCount = count;
        updateResultTips();
    }

    @Override
    protected void initContent() {
        ready = true;
    }

    @Override
    public void onStatus(String name, int errorCode, String message) {
        // A success updates the header and buttons. The dialog is closed only on success with an
        // open dialog; in every other case, including success with no dialog, the message is shown
        // as a toast.
        if (errorCode == 0) {
            onSaveSuccess(name);
        }

        if (errorCode == 0 && nameDialog != null) {
            nameDialog.dismiss();
            nameDialog = null;
        } else {
            showToastText(message);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        if (listFragment != null && !isFinishing()) {
            listFragment.onError(errorCode, message);
        }
    }

    @Override
    public void onList(List<FpsSymbol> items, int errorCode, String message) {
        if (listFragment != null && !isFinishing()) {
            // FpsSymbol items are copied into a List<Symbol> because the fragment takes the wider
            // element type; an empty result is passed on as an empty list.
            List<Symbol> data = new ArrayList<>(items.size());
            data.addAll(items);
            listFragment.onList(data, errorCode, message);
        }
    }

    @Override
    public void onFailure(String message) {
        if (listFragment != null && !isFinishing()) {
            listFragment.onFailure(message);
        }
    }

    @Override
    protected void onRightTextClick() {
        // 自定义策略跳转到历史选股，否则显示策略介绍。
        if (presenter.isUserStrategy()) {
            HistoryStockCallOutActivity.Launcher.start(this,
                    presenter.getName(showDescription), presenter.getId());
        } else {
            DescriptionActivity.start(this, presenter.getName(showDescription),
                    presenter.getDescription(showDescription));
        }
    }

    /**
     * 通过命令启动选股结果界面。
     * @param context 上下文环境。
     * @param bean command 数据。
     */
    public static void start(Context context, CommandBean bean) {
        // FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-activity context; command and
        // content are stored, but readArguments here reads only params.
        Intent intent = new Intent(context, FinancePickingStockResultActivity.class);
        Bundle extras = new Bundle();
        extras.putString("command", bean.getCommand());
        extras.putString("content", bean.getContent());
        extras.putSerializable("params", bean.getParams());
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 显示选择的策略选股条件结果。
     * @param item 策略对象。
     */
    private void showResult(final StrategyPresenter.StrategyParams item) {
        if (!ready) {
            handler.postDelayed(() -> showResult(item), 100);
        } else {
            // Region code 0 selects the simplified condition text; any other code selects the
            // traditional one.
            String condition = ThemeUtil.getRegionCodeDefault(this) == 0 ?
                    item.simplifiedCondition : item.traditionalCondition;
            // Both "+" and "<br />" act as separators: "A+B<br />C" becomes A, B and C, so
            // totalCount is 3. String.split drops trailing empty strings, so "A+" gives a single
            // entry.
            String[] values = condition.replace("+", "<br />").split("<br />");
            List<Pair<String, String>> conditions = new ArrayList<>(values.length);
            totalCount = values.length;
            for (String value : values) {
                // Only the second element of each pair is displayed; the first stays empty.
                conditions.add(new Pair<>("", value));
            }
            updateResultTips();
            addConditionViews(conditions, item.userStrategy);
            // A fresh fragment replaces any earlier one in the container under the same tag, so
            // later list callbacks reach the new instance.
            listFragment = new FinancePickingStockFragment();
            Bundle extras = createListArgs(item);
            Field field = new Field(0, 1);
            extras.putParcelable("object", field);
            listFragment.setArguments(extras);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.finance_picking_stock_list_container_id,
                    listFragment, "fps list");
            // commitAllowingStateLoss lets this delayed call commit even after the state has been
            // saved, at the cost of the transaction not being restored.
            transaction.commitAllowingStateLoss();
            // The bottom bar shows only for user strategies whose pageType is not 0; the branches
            // below then choose which right label is visible.
            boolean visible = item.userStrategy && item.pageType != 0;
            setBottomVisible(visible);
            String time = presenter.getCreateTime();
            String strategyName = presenter.getName(ThemeUtil.isCustomLocaleEnabled(activity));
            updateHeader(strategyName, time);

            // Name and time both present means the strategy is already saved: pageType 0 hides the
            // whole bottom bar and any other type offers adding all stocks. Otherwise the save
            // label is shown.
            if (!TextUtils.isEmpty(strategyName) && !TextUtils.isEmpty(time)) {
                if (item.pageType == 0) {
                    bottomRightView.setVisibility(View.GONE);
                    bottomLeftView.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.GONE);
                    bottomDivider2.setVisibility(View.GONE);
                } else {
                    rightItemView.setVisibility(View.INVISIBLE);
                    rightItem2View.setVisibility(View.VISIBLE);
                }
            } else {
                // 没有保存过策略
                rightItemView.setVisibility(View.VISIBLE);
                rightItem2View.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setBottomVisible(boolean visible) {
        int value = visible ? View.VISIBLE : View.GONE;
        bottomLeftView.setVisibility(value);
        bottomRightView.setVisibility(value);

        bottomDivider.setVisibility(value);
        bottomDivider2.setVisibility(value);
    }

    private void saveStrategy(String name) {
        // The request items come from the presenter, so the saved strategy carries the same
        // conditions that produced this list.
        JSONArray requestItems = presenter.getRequestItems();
        presenter.saveStrategy(this, name, requestItems);
    }

    private void addAllToWatchlist() {
        BaseQuoteListFragment leftFragment = listFragment;
        // Does nothing while the list fragment is missing or empty; each row's market and code
        // become a SimpleStock added to the default group, and the completion callback ignores the
        // outcome.
        if (leftFragment != null && leftFragment.getDataCount() > 0) {
            List<Symbol> symbols = listFragment.getRightAdapter().getItems();
            List<SimpleStock> list = new ArrayList<>(symbols.size());
            for (Symbol symbol: symbols) {
                list.add(new SimpleStock(symbol.market, symbol.code));
            }
            int id = OptionalManager.Companion.getGroupCache().getDefaultGroupId();
            OptionalManager.Companion.getGroupCache().addStocksWithDialog(this, list, id, (errorCode, message) -> {});
        }
    }

    private void onSaveSuccess(String name) {
        // Event code 1 with an empty payload marks a save; finishWithResult posts code 0 instead.
        WebBusEvent event = new WebBusEvent(1, "");
        EventBus.getDefault().post(event);
        runOnUiThread(() -> {
            rightItem2View.setVisibility(View.VISIBLE);
            rightItemView.setVisibility(View.INVISIBLE);
            // The header date becomes the current time, since onStatus passes only the name.
            String time = DateTimeUtils.getNowDateTimeString();
            updateHeader(name, time);
        });
    }

    private void updateResultTips() {
        // Wrapped in runOnUiThread so callbacks on any thread can refresh the tip; the counts are
        // read when the runnable runs, not when it is posted.
        runOnUiThread(() -> {
            String value = getString(R.string.finance_picking_stock_result_tips);
            int color = ViewUtils.getThemeColor(activity, R.attr.finance_picking_stock_condition_number);
            String text = "<font color='" + ViewUtils.colorToHex(color) + "'>" + totalCount
                    + "</font>";
            String value1 = "<font color='" + ViewUtils.colorToHex(color) + "'>" + selectedCount
                    + "</font>";
            // The tip string takes two format arguments, total conditions then matched stocks,
            // each wrapped in a font tag of the theme color; counts of 3 and 25 render as a
            // colored "3" and a colored "25".
            String allText = String.format(value, text, value1);
            titleView4.setText(ViewUtils.fromHtml(allText));
        });
    }

    private void finishWithResult() {
        // Sends the presenter's request parameters with event code 0 before closing.
        WebBusEvent event = new WebBusEvent(0, presenter.getRequestParams());
        EventBus.getDefault().post(event);
        finish();
    }

    private void showNameInputDialog() {
        String title = getString(R.string.finance_picking_stock_input_name);
        String hint = getString(R.string.finance_picking_stock_input_hint);
        String cancel = getString(R.string.btn_cancel);
        String confirm = getString(R.string.btn_save);
        // The positive button saves with the typed text and leaves the dialog open until onStatus
        // reports success; any other button closes it and drops the reference.
        Pair result = DialogUtils.showInputDialog(activity, title,
                hint, "", cancel, confirm, false, 10,
                (content, button, message) -> {
                    if (button == Dialog.BUTTON_POSITIVE) {
                        saveStrategy(content);
                    } else {
                        if(nameDialog !=null){
                            nameDialog.dismiss();
                            nameDialog=null;
                        }
                    }
                });
        // The helper returns the edit field first and the dialog second; keeping the dialog lets
        // onStatus close it after a successful save.
        nameDialog = (AlertDialog) result.second;
        EditText editText = (EditText) result.first;
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // Past 10 characters the last character is removed. setText fires this watcher
                // again, so pasting 13 characters trims one at a time down to 10 and shows the
                // hint toast three times. The cut is always at the end, even when the text was
                // typed in the middle.
                if (value.length() > 10) {
                    editText.setText(value.substring(0, value.length() - 1));
                    editText.setSelection(editText.getText().length());
                    ToastUtils.showResourceCentered(activity, R.string.finance_picking_stock_input_hint);
                }
            }
        });
    }

    private Bundle createListArgs(StrategyPresenter.StrategyParams item) {
        // The titles are the default columns from resources followed by the strategy's own column
        // names for the current region; 3 defaults and 2 condition columns give 5 titles.
        String[] resCols = ViewUtils.getStringArray(getResources(), R.array.fps_default_cols);
        Context context = this;
        List<String> cols = item.getNames(ThemeUtil.getRegionCodeDefault(context));
        ArrayList<String> allCols = new ArrayList<>(resCols.length + cols.size());
        Collections.addAll(allCols, resCols);
        allCols.addAll(cols);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list_titles", allCols);
        return bundle;
    }

    /**
     * Existing chips are removed first, so repeated calls do not stack them. Each chip is 100 dp
     * wide with a 6 dp right gap, and user strategies render their text as HTML with newlines
     * turned into line breaks.
     */
    private void addConditionViews(List<Pair<String, String>> conditions, boolean showDetail) {
        conditionLayout.removeAllViews();
        for (Pair<String, String> condition: conditions) {
            TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.item_finance_picking_stock_condition_item, conditionLayout, false);
            if (showDetail) {
                view.setText(ViewUtils.fromHtml(condition.second.replace("\n", "<br />")));
            } else {
                view.setText(condition.second);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 100.0F), ViewGroup.LayoutParams.MATCH_PARENT);
            params.rightMargin = ViewUtils.dpToPx(this, 6.0F);
            conditionLayout.addView(view, params);
        }
    }

    /**
     * An empty name or time hides the matching view. The time is read as yyyy-MM-dd HH:mm:ss, and
     * only its date part is shown after the update title.
     */
    private void updateHeader(String name, String time) {
        if (!TextUtils.isEmpty(name)) {
            strategyNameView.setText(name);
            strategyNameView.setVisibility(View.VISIBLE);
        } else {
            strategyNameView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(time)) {
            String result = getString(R.string.finance_picking_stock_update_title) + " "
                    + DateTimeUtils.reformat(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            updateTimeView.setText(result);
            updateTimeView.setVisibility(View.VISIBLE);
        } else {
            updateTimeView.setVisibility(View.GONE);
        }
    }
}
