/*
 * Shows the quote panel and an optional grid of labelled rows for one stock, filled by subclasses
 * through getTitles, getRowLabels, updateHandicap and updateHandicapRow. bindViews reads the type
 * argument, builds rows of three labels and wires taps to toggleHandicap. In portrait the grid
 * expands or collapses in place and the choice is saved in StatePreferences; in landscape the grid
 * is moved into an AlertDialog. setSymbol, setFinance, setWarrant, setRatios and pushed onSymbols
 * lists store or merge their data and then redraw through updateViews, which refreshes the title
 * panel and every row. Symbols of CAS markets also post a CasStock snapshot to updateCasStock.
 */
package com.cyvivio.app.market.handicap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.util.UiUtil;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.entity.CasStock;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.cyvivio.app.main.market.util.SymbolListListener;
import com.cyvivio.app.main.market.widget.HandicapLineView;
import com.cyvivio.app.main.market.widget.StockQuotePanel;
import com.cyvivio.app.preference.PreferenceManager;
import com.cyvivio.app.preference.StatePreferences;
import com.cyvivio.app.widget.dialog.DialogUtils;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @description 个股详情-盘口抽象类
 */
public abstract class AbsHandicapFragment extends TeletextBaseFragment implements SymbolListListener {

    // 0：竖屏；1：横屏，盘口内容在对话框中显示
    protected int handicapType = 0;
    /**
     * Outer layout; in landscape only its background is changed, to the theme's landscape color.
     */
    protected View handicapRoot;
    /**
     * handicapContent holds one HandicapLineView per three row labels and is the view moved into
     * the landscape dialog; casContent is only looked up here.
     */
    protected LinearLayout casContent, handicapContent;
    /**
     * Its width switches between WRAP_CONTENT and 1 pixel as the grid expands and collapses.
     */
    protected FrameLayout handicapContentParent;
    protected StockQuotePanel handicapTitle;
    /**
     * arrowLayout stays hidden for the whole fragment in landscape, while arrowImage is shown
     * whenever the grid is collapsed or the dialog closes.
     */
    protected View arrowLayout;
    protected ImageView arrowImage;
    /**
     * Created at most once, in landscape, and reused by every later toggle, since handicapContent
     * can have only one parent.
     */
    private AlertDialog dialog;

    protected Symbol symbol;
    protected String sourceTag;
    protected Finance finance;
    /**
     * NaN until setRatios is called; not read in this class, only stored for subclasses.
     */
    protected Double buyRatio = Double.NaN;
    protected Double sellRatio = Double.NaN;

    @Override
    public void onResume() {
        // The else pairs with the inner if, so outside the ready-and-visible case nothing is
        // toggled. super.onResume() always runs.
        if (isActive() && isVisibleToUser)
            if (PreferenceManager.getInstance().getStatePreferences().isHandicapExpanded())
                expandContent();
            else
                collapseContent();
        super.onResume();
    }

    @Override
    protected final int getLayoutRes() {
        return R.layout.fragment_market_stock_detail_handicap;
    }

    @Override
    protected final void bindViews(View rootView) {

        handicapRoot = rootView.findViewById(R.id.handicap_root_layout_id);
        casContent = (LinearLayout) rootView.findViewById(R.id.cas_content_layout_id);


        handicapContent = (LinearLayout) rootView.findViewById(R.id.handicap_content_layout_id);
        handicapContentParent = (FrameLayout) rootView.findViewById(R.id.handicap_content_parent_layout_id);

        arrowLayout = rootView.findViewById(R.id.handicap_arrow_layout_id);
        arrowImage = (ImageView) rootView.findViewById(R.id.handicap_arrow_id);

        handicapTitle = new StockQuotePanel(activity, rootView);

        // A bundle without a "type" key gives 0; getDefaultType is consulted only when there are
        // no arguments at all.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.handicapType = bundle.getInt("type", 0);
        } else handicapType = getDefaultType();

        String[] titles = getTitles();

        // Subclasses must return at least one title; null or an empty array aborts binding with a
        // NullPointerException.
        if (titles == null || titles.length == 0)
            throw new NullPointerException("handicap title is null or size is 0");
        //展示"展开"的箭头
        arrowLayout.setVisibility(handicapType == 1 ? View.GONE : View.VISIBLE);
        handicapTitle.setTitles(titles);

        // Taps do nothing until buildTitleRows has added at least one row, which happens only when
        // getRowLabels returned labels.
        View.OnClickListener l = v -> {
            if (handicapContent.getChildCount() > 0)
                toggleHandicap();
        };
        rootView.findViewById(R.id.line_layout_id).setOnClickListener(l);
        rootView.findViewById(R.id.line2_layout_id).setOnClickListener(l);
        arrowLayout.setOnClickListener(l);
        arrowImage.setOnClickListener(l);
        // Tapping the content area toggles only in portrait.
        handicapContentParent.setOnClickListener(v -> {
            if (handicapType == 0 && handicapContent.getChildCount() > 0)
                toggleHandicap();
        });
        // In landscape this also creates the dialog, which detaches handicapContent from this
        // layout right away.
        buildTitleRows();
        applyTheme();
        // When isAdded() is false, restoring the expanded state waits 500 ms.
        if (isAdded()) showWhenCached();
        else {
            // 延时500ms执行
            postDelayed(this::showWhenCached, 500);
        }
        if (handicapType == 1) {
            if (handicapRoot != null) {
                // 横屏时的盘口背景色
                handicapRoot.setBackgroundColor(ViewUtils.getThemeColor(getContext(),
                        R.attr.market_stock_detail_handicap_land_bg));
            }
        }
    }

    /**
     * 竖屏且配置为展开时，展开盘口
     */
    private void showWhenCached() {
        // The expand is queued through post instead of running inside this call.
        if (handicapType == 0 && PreferenceManager.getInstance().getStatePreferences().isHandicapExpanded())
            post(this::expandContent);
    }

    /**
     * A null symbol is ignored and the previous one is kept. The inherited stock is refreshed from
     * the symbol before any stored finance is merged into the symbol, and then the views are
     * redrawn.
     */
    public final void setSymbol(Symbol symbol) {
        if (symbol == null) return;
        this.symbol = symbol;
        if (stock != null)
            stock.copy(this.symbol);
        if (finance != null) this.symbol.copy(finance);
        updateViews(this.symbol, finance);

        // The argument is the same object as this.symbol, so its market decides whether a CAS
        // snapshot is posted.
        if (MarketUtils.isCasMarket(symbol.market)) {
            postCasStock(toCasStock(this.symbol));
        }
    }


    /**
     * A null symbol is replaced by an empty Symbol, so subclass hooks never receive null. A null
     * finance falls back to the symbol's own finance.
     */
    private void updateViews(Symbol symbol, Finance finance) {
        if (symbol == null) symbol = new Symbol();
        if (finance == null) finance = symbol.getFinance();
        else finance = this.finance;

        updateStock(stock);
        updateHandicap(symbol, finance, handicapTitle);

        // Row i receives index i, so with labels grouped three per row, row 1 holds labels 3 to 5.
        // The cast expects each child's tag to be a HandicapLineView.
        int contentChildCount = handicapContent.getChildCount();
        for (int i = 0; i < contentChildCount; i++) {
            View child = handicapContent.getChildAt(i);
            HandicapLineView line = (HandicapLineView) child.getTag();
            updateHandicapRow(symbol, finance, line, i);
        }
    }


    /**
     * When no symbol has been set yet, the warrant data is dropped and the views are redrawn from
     * an empty Symbol.
     */
    public final void setWarrant(SymbolWarrant symbol) {
        if (this.symbol != null) {
            this.symbol.copy(symbol);
        }
        updateViews(this.symbol, finance);
    }

    /**
     * Labels are cut into rows of three: 7 labels give rows [0,3), [3,6) and [6,7), the last
     * holding a single title. Each pass adds a row before checking for the end, so any non-empty
     * array yields at least one row.
     */
    private void buildTitleRows() {
        String[] labels = getRowLabels();
        if (labels != null && labels.length > 0) {
            handicapContent.removeAllViews();
            List<String> list = new ArrayList<>(labels.length);
            //把labels 添加到 list
            list.addAll(Arrays.asList(labels));
            int size = list.size();
            int idx = 0;
            //每3个标签构造 handicapContent 中的一行
            while (true) {
                int step = 3;
                HandicapLineView hl = new HandicapLineView(activity);
                int toIndex = Math.min(idx + step, size);
                //截取list
                List<String> subList = list.subList(idx, toIndex);
                hl.setTitles(subList.toArray(new String[subList.size()]));
                // Width -1 matches the parent; the height is 25 passed through UiUtil.pxToDp.
                handicapContent.addView(hl.getRootView(), new LinearLayout.LayoutParams(-1, UiUtil.pxToDp(25)));
                if (toIndex >= size) {
                    if (handicapType != 1)
                        arrowLayout.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.VISIBLE);
                    break;
                }
                idx = toIndex;
            }
        } else {
            if (handicapType != 1)
                arrowLayout.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
        }
        if (handicapType == 1) {
            dialog = createLandscapeDialog();
        }
    }

    /**
     * The values are stored for the subclass hooks before the redraw.
     */
    public void setRatios(double b, double s) {
        buyRatio = b;
        sellRatio = s;
        updateViews(symbol, finance);
    }

    /**
     * A null finance is stored too, but only a non-null one is merged into the symbol.
     */
    public final void setFinance(Finance finance) {
        this.finance = finance;
        if (finance != null && symbol != null) symbol.copy(finance);
        updateViews(symbol, finance);
    }

    public final void setUpDown(UpDownNum upDown) {
        updateUpDownNum(upDown, handicapTitle);
    }

    public final void postCasStock(final CasStock stock) {
        // Runs later from the handler's queue, so updateCasStock never runs inside the calling
        // method.
        getHandler().post(() -> updateCasStock(stock));
    }

    @Override
    protected void initViews() {
        // Draws the inherited stock into the title panel once the views exist.
        updateStock(stock);
    }

    public void updateStock(BaseStock stock) {
        handicapTitle.onResult(stock);
    }

    protected void updateUpDownNum(UpDownNum upDown, StockQuotePanel panel) {

    }

    protected void updateCasStock(CasStock stock) {
        // 操作cas数据在子类中实现
    }

    /**
     * After copyOnly copies from s, the reference price, the upper and lower reference prices and
     * the order imbalance quantity and direction go into CasStock's price, high, low and balance
     * fields.
     */
    private CasStock toCasStock(Symbol s) {
        CasStock c = new CasStock();
        c.copyOnly(s);
        c.price = s.referencePrice;
        c.high = s.referenceUpperPrice;
        c.low = s.referenceLowerPrice;
        c.balance = s.orderImbQuantity;
        c.balanceDirection = s.orderImbDirection;
        return c;
    }

    // 没有传入参数时使用的盘口类型
    protected int getDefaultType() {
        // Used only when the fragment has no arguments bundle.
        return 0;
    }

    // 行标题
    protected abstract String[] getRowLabels();

    // 全标题
    protected abstract String[] getTitles();

    /**
     * Fills the title panel; when called from updateViews, s is never null.
     */
    protected abstract void updateHandicap(Symbol s, Finance f, StockQuotePanel titleView);

    // 更新各项数据
    protected abstract void updateHandicapRow(Symbol s, Finance f, HandicapLineView hl, int idx);

    private void applyTheme() {
        handicapTitle.setScreenScale(ViewUtils.getDensity(getContext()));
    }


    /**
     * 展开盘口内容并隐藏箭头
     */
    private void expandContent() {
        handicapContent.setVisibility(View.VISIBLE);
        hideArrow();
        try {
            // getLayoutParams can be null before the view is attached to a layout; the exception
            // is caught and printed, so the visibility change still stands.
            ViewGroup.LayoutParams lp = handicapContentParent.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            handicapContentParent.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inverse of expandContent: hides the grid, shows the arrow and narrows the parent to 1 pixel.
     */
    private void collapseContent() {
        handicapContent.setVisibility(View.GONE);
        showArrow();
        try {
            ViewGroup.LayoutParams lp = handicapContentParent.getLayoutParams();
            lp.width = 1;
            handicapContentParent.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showArrow() {
        arrowImage.setVisibility(View.VISIBLE);
    }

    private void hideArrow() {
        arrowImage.setVisibility(View.GONE);
    }

    /**
     * createLandscapeDialog returns the cached dialog after the first call and null outside
     * landscape; in that case nothing is shown.
     */
    private void showLandscapeDialog() {
        handicapContent.setVisibility(View.VISIBLE);
        dialog = createLandscapeDialog();
        if (dialog != null) dialog.show();
    }

    private AlertDialog createLandscapeDialog() {
        if (handicapType == 1) {
            // Built once; later calls return the same dialog with handicapContent already inside.
            if (dialog == null) {
                int id = R.layout.dialog_landscape_handicap;
                View contentView = LayoutInflater.from(activity).inflate(id, null);
                View close = contentView.findViewById(R.id.close_id);
                FrameLayout content = (FrameLayout) contentView.findViewById(R.id.dialog_more_layout_id);
                close.setOnClickListener(v -> {
                    showArrow();
                    if (dialog != null) dialog.cancel();
                });
                // A view that still has a parent cannot be added to another ViewGroup, so the grid
                // is detached first.
                detachContent();
                content.addView(handicapContent, new FrameLayout.LayoutParams(-1, -2));
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(contentView);
                builder.setOnDismissListener(dialog -> {
                    showArrow();
                    dialog.cancel();
                });
                // Back presses and outside taps do not close it. The close view cancels it, and
                // the dismiss listener then restores the arrow.
                builder.setCancelable(false);
                dialog = builder.create();
                DialogUtils.setWindowWidth(activity, dialog.getWindow(), 60);
                Window window = dialog.getWindow();
                // getWindow can be null; the decor background is made transparent so that only the
                // inflated layout shows.
                if (window != null)
                    window.getDecorView().setBackgroundColor(activity.getResources()
                            .getColor(android.R.color.transparent));
            }
            return dialog;
        }
        return null;
    }

    // 移除挂载的handicapContent
    private void detachContent(){
        ViewParent parent = handicapContent.getParent();
        // A parent that is not a ViewGroup is left in place.
        if (parent instanceof ViewGroup){
            ((ViewGroup) parent).removeView(handicapContent);
        }
    }

    public final int initActivity() {
        // Gives the symbol's decimal count, or 2 before any symbol is set.
        return symbol != null ? symbol.getDec() : 2;
    }

    /**
     * 竖屏时展开/收起盘口并保存状态，横屏时弹出盘口对话框
     */
    public void toggleHandicap() {
        // Toggling needs both isActive() and isAdded(). Otherwise the tap is dropped.
        if (isActive() && isAdded()) {
            if (handicapType == 0) {
                StatePreferences preferences = PreferenceManager.getInstance().getStatePreferences();
                try {
                    // The current visibility decides the direction: a hidden grid expands and
                    // saves true, a visible one collapses and saves false.
                    if (handicapContent.getVisibility() != View.VISIBLE) {
                        preferences.setHandicapExpanded(true);
                        expandContent();
                    } else {
                        preferences.setHandicapExpanded(false);
                        collapseContent();
                    }
                } finally {
                    // Saving sits in finally, so the preference is written even if the expand or
                    // collapse throws.
                    preferences.save(getContext());
                }
            } else {
                // In landscape each tap shows the dialog again; the arrow comes back when the
                // dialog closes.
                handicapContent.setVisibility(View.VISIBLE);
                hideArrow();
                showLandscapeDialog();
            }
        }
    }

    /**
     * 竖屏显示时按配置展开或收起盘口
     *
     * @param showed 是否显示
     */
    @Override
    protected void onShown(boolean showed) {
        super.onShown(showed);
        // Landscape is skipped because the grid lives in the dialog there.
        if (showed && handicapType == 0) {
            boolean expanded = PreferenceManager.getInstance().getStatePreferences().isHandicapExpanded();
            if (expanded) expandContent();
            else collapseContent();
        }
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    public void onSymbols(List<Symbol> l) {
        // Calls stock.toString, so the inherited stock must be set before pushes arrive.
        PrintUtils.debugLogger.d("AbsHandicapFragment", "当前股票：" + stock.toString());
        // Every matching entry is merged in list order, so when one symbol appears twice, the
        // later entry is applied last.
        for (Symbol symbol : l) {
            PrintUtils.debugLogger.d("AbsHandicapFragment", "推送股票：" + symbol.toString());
            if (stock.isSameAs(symbol)) {
                stock.copyPush(symbol);
            }
            if (this.symbol != null && this.symbol.isSameAs(symbol)) {
                PrintUtils.debugLogger.d("AbsHandicapFragment", "当前商品：" + this.symbol.toString());
                this.symbol.copyPush(symbol);
            }
        }
        // The refresh is posted and skipped while loading. The CAS snapshot is pushed only when
        // this.symbol is set, because its market is read.
        post(() -> {
            if (!isLoading()) {
                updateViews(this.symbol, finance);
                if (this.symbol != null && MarketUtils.isCasMarket(this.symbol.market)) {
                    postCasStock(toCasStock(this.symbol));
                }
            }
        });
    }

}
