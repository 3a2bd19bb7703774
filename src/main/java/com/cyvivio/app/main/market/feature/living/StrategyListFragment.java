/*
 * Shows a two-part quote table of strategy stocks: a left column with name, code and an add/remove
 * optional button, and right columns drawn by StrategyItemStyler. The caller fills it through
 * updateList, and this class turns off sorting, loading more and refresh. Each row's access is
 * checked from its index type, and rows without access get a blurred name and code, a disabled
 * button and no detail screen. Scroll events go on to the parent fragment, or to the activity when
 * there is none, if it implements OnScrollBottomListener.
 */
package com.cyvivio.app.main.market.feature.living;

import android.graphics.BlurMaskFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AccountManager;
import app.util.FeatureAccessUtil;
import app.util2.JsonUtils;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.list.AbsTitledQuoteFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.abnormal.SmartPoolManager;
import com.cyvivio.app.main.market.feature.aistrategy.StrategyItemStyler;
import com.cyvivio.app.main.market.feature.entity.SjStrategyData;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteLeftColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteSortHeader;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class StrategyListFragment extends AbsTitledQuoteFragment<SjStrategyData> {
    /**
     * A value of 1 picks the old title array and 0 shows the new-mark icon. It is also passed to
     * StrategyItemStyler.
     */
    private int strategyType;
    private NewNestedScrollView.OnScrollBottomListener scrollListener;

    public StrategyListFragment(int type) {
        this.strategyType = type;
    }

    @Override
    public int getItemWidth() {
        // Each column takes 30 percent of the screen width; for example, 1080 px gives 324 px.
        return (int) (getScreenWidth() * 0.3f);
    }

    @Override
    protected void onInitData() {
        // setupHeader returns false in this class, so attachContentView runs here.
        if (!setupHeader()) attachContentView();
        // A host that does not implement the listener makes the cast throw, and the catch leaves
        // scrollListener null. The finally block requests focus on both list views either way.
        try {
            if (getParentFragment() == null) {
                scrollListener = (NewNestedScrollView.OnScrollBottomListener) getActivity();
            } else {
                scrollListener = (NewNestedScrollView.OnScrollBottomListener) getParentFragment();
            }
        } catch (Exception e) {
            scrollListener = null;
        } finally {
            ViewUtils.requestFocusCompat(getLeftListView());
            ViewUtils.requestFocusCompat(getRightListView());
        }
    }

    @Override
    protected int createSortClickListener() {
        //列表标题
        if (strategyType == 1) {
            return R.array.sj_strategy_list_old_titles;
        }
        return R.array.sj_strategy_list_new_titles;
    }

    @Override
    protected void onRowsScrolled(View view, int referenceY) {
        // The base class handles the scroll first, and then the position is passed on to the host.
        super.onRowsScrolled(view, referenceY);
        if (scrollListener != null) {
            scrollListener.onScrollPosition(view, referenceY);
        }
    }

    @Override
    protected SingleColumnAdapter<SjStrategyData> createLeftAdapter() {
        return new QuoteLeftColumnAdapter<SjStrategyData>(getContext(), this) {
            @Override
            protected boolean bindContent(SingleRowHolder holder, SjStrategyData item) {
                TextView title = holder.view.findViewById(R.id.title_id);
                TextView code = holder.view.findViewById(R.id.code_id);
                ImageView mark = holder.view.findViewById(R.id.mark_id);
                ImageView ivAdd = holder.view.findViewById(R.id.ai_strategy_add_optional_id);
                ImageView newMarkIv = holder.view.findViewById(R.id.ai_strategy_new_mark_id);
                mark.setVisibility(View.GONE);
                ivAdd.setVisibility(View.VISIBLE);
                title.setText(item.getName());
                code.setText(item.getCode());
                // The default group is where the add button puts or removes stocks. A value of 0
                // or less makes the button do nothing.
                int value = OptionalManager.Companion.getGroupCache().getDefaultGroupId();
                // The access code comes from the row's index type through SmartPoolManager.helper.
                boolean checkFunc = FeatureAccessUtil.hasAccess(StrategyListFragment.this.getContext(), SmartPoolManager.helper.getTypeCode(item.getIndexType()));
                PrintUtils.debugLogger.log("是否有权限:" + checkFunc + "，cell.getIndexType()" + item.getIndexType() +",getFunCodeByType:"+ SmartPoolManager.helper.getTypeCode(item.getIndexType()) + "，cellJsong:" + JsonUtils.toJson(item));
                if (strategyType == 0) {
                    newMarkIv.setVisibility(View.VISIBLE);
                } else {
                    newMarkIv.setVisibility(View.GONE);
                }
                // Rows are reused, so a row with access must clear any blur left from an earlier
                // item.
                if (checkFunc) {
                    title.getPaint().setMaskFilter(null);
                    code.getPaint().setMaskFilter(null);
                    ivAdd.setEnabled(true);
                } else {
                    ivAdd.setEnabled(false);

                    float radius = ViewUtils.dpToPx(StrategyListFragment.this.getContext(), 5f); // 模糊半径
                    // BlurMaskFilter is not drawn under hardware acceleration, so both text views
                    // switch to software layers before the blur is set.
                    title.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    code.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    title.getPaint().setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
                    code.getPaint().setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
                }
                // Without access the icon always shows the add drawable, and the group cache is
                // not checked.
                boolean isOptional = false;
                if (checkFunc) {
                    isOptional = OptionalManager.Companion.getGroupCache().isGroupStock(value,item.getMarket(), item.getCode());
                }
                ivAdd.setImageDrawable(ViewUtils.getThemeDrawable(StrategyListFragment.this.getContext(),
                        isOptional ? R.attr.optional_reduce_iv : R.attr.optional_add_iv));
                // The button is disabled before the request and turned back on by
                // OptionalToggleCallback. Group membership is read again from the cache on click,
                // so the choice follows the current cache rather than the icon set at bind time.
                ivAdd.setOnClickListener(v -> {
                    String session = AccountManager.getSessionCode(StrategyListFragment.this.getContext());
                    OptionalManager manager = new OptionalManager(session, new OptionalToggleCallback(StrategyListFragment.this,ivAdd));
                    if (value > 0) {
                        ivAdd.setEnabled(false);
                        if (OptionalManager.Companion.getGroupCache().isGroupStock(value, item.getMarket(), item.getCode())) {
                            manager.removeStock(value, new SimpleStock(item.getMarket(), item.getCode()));
                        } else {
                            manager.addStockByCode(value, item.getMarket(), item.getCode());
                        }
                    }
                });


                return true;
            }
        };
    }

    @Override
    protected MultiColumnAdapter<SjStrategyData> createRightAdapter() {
        return new StrategyItemStyler(activity, this, strategyType);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The row index is used with the right adapter's items. A failed access check stops here,
        // before any detail screen opens.
        String funcCode = SmartPoolManager.helper.getTypeCode(getRightAdapter().getItems().get(index).getIndexType());
        boolean checkFunc = FeatureAccessUtil.handleAccessCheck(getContext(), view, funcCode);
        if (!checkFunc) {//没有权限，直接禁止跳转详情
            return;
        }
        // Every listed stock is passed along with the clicked index, so the detail screen starts
        // at that row.
        ArrayList<BaseStock> stocks = new ArrayList<>();
        for (SjStrategyData bean : getRightAdapter().getItems()) {
            stocks.add(new BaseStock(bean.getMarket(), bean.getCode()));
        }
        StockDetailActivity.startActivityWithStocks(activity, new Bundle(), stocks, index, "");
    }

    @Override
    public void onSortChanged(QuoteSortHeader header, String name, int order) {
    }

    /**
     * Sorting is off: there is no sort column (-1) and isSortable returns false.
     */
    @Override
    protected int getSortColumn(String name, int order) {
        return -1;
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    /**
     * Both return false, so no title row is set up and onInitData calls attachContentView.
     */
    protected boolean initTitles() {
        return false;
    }

    protected boolean setupHeader() {
        return false;
    }


    public void updateList(List<SjStrategyData> list) {
        // Hands the list to the base class's appendData.
        appendData(list, false);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    public void onScrollBottomReached(View container, int hScrollX, int hScrollY, int vScrollX, int vScrollY) {
        // The base class handles the event first, and then it is passed on to the host.
        super.onScrollBottomReached(container, hScrollX, hScrollY, vScrollX, vScrollY);
        if (scrollListener != null) {
            scrollListener.onScrollBottomReached(container, hScrollX, hScrollY, vScrollX, vScrollY);
        }
    }

    @Override
    public void onScrollSettled(int hX, int vY, int oldHX, int oldVY) {
        // The settled position goes to the host as onScrollChanged.
        super.onScrollSettled(hX, vY, oldHX, oldVY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(hX, vY, oldHX, oldVY);
        }
    }


    @Override
    public void onRefresh(RefreshAndLoadView view) {
    }

    @Override
    protected int getColumnDivisor() {
        return 3;
    }


}
