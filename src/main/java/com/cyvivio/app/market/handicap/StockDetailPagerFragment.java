/*
 * Hosts the five tabs of a stock detail page: quote, fund, finance, info and profile. Each tab is
 * a child fragment in its own container, registered by tag in a FragmentRegistry. bindViews builds
 * the tab bar and registry and must run before initViews, which adds the quote fragment right
 * away; the other tabs are created the first time they are selected and afterwards only shown.
 * Quotation callbacks go to the quote tab when it implements QuotationListener, and a FlagListener
 * host is told whether the quote tab is the current one. mode holds the selected tab's tag and
 * decides which page is hidden or shown along with this fragment.
 */
package com.cyvivio.app.market.handicap;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.util2.ViewUtils;
import app.util.UiUtil;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.base.list.FragmentRegistry;
import com.cyvivio.app.fund.flow.FinanceFragment;
import com.cyvivio.app.fund.flow.HKStockInfoFragment;
import com.cyvivio.app.fund.flow.ProfileFragment;
import com.cyvivio.app.main.market.quotation.QuotationListener;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.util.FlagListener;
import com.cyvivio.app.main.market.util.MarketPageFactory;
import com.cyvivio.app.main.market.util.UnderlineTabGroup;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.app.stock.detail.tab.AbsStockPagerFragment;
import com.cyvivio.app.stock.detail.tab.FundTabFragment;
import com.cyvivio.app.stock.detail.tab.NewsTabFragment;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description:股票行情详情
 */
public class StockDetailPagerFragment extends TeletextBaseFragment implements QuotationListener {

    /**
     * Indexes match the order of the tab views added in bindViews and the which value from the tab
     * bar; each name is also the child fragment tag and the registry key.
     */
    private static final String[] TAB_NAMES = {"quote", "fund", "finance", "info", "profile"};
    private String mode = TAB_NAMES[0];
    private FlagListener quoteListener;
    private FragmentRegistry pageManager;
    private UnderlineTabGroup tabBar;

    /**
     * Fund tab arguments carry only the SimpleStock form of stock under "object".
     */
    private Bundle createArguments() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", stock.getSimpleStock());
        return bundle;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private AbsStockPagerFragment createQuoteFragment() {
        // Any page from MarketPageFactory other than a FundTabFragment or NewsTabFragment is
        // replaced by a new FundTabFragment, so the quote tab is always one of those two types.
        AbsStockPagerFragment fragment = new MarketPageFactory().createQuoteView(stock);
        if (fragment instanceof FundTabFragment || fragment instanceof NewsTabFragment) {
            return fragment;
        }
        return new FundTabFragment();
    }

    @Override
    protected void initViews() {
        // quoteContainer stays null when the view is not available; the fragment is still
        // registered with it, but the height change is skipped.
        View quoteContainer = null;
        if (getView() != null) {
            quoteContainer = getView()
                    .findViewById(R.id.pager_content_quote_layout_id);
        }
        final FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        AbsStockPagerFragment fragment = createQuoteFragment();
        // extraFlag ("what") is passed on to the quote page.
        fragment.setArguments(buildArguments(extraFlag));
        tx.add(R.id.pager_content_quote_layout_id,
               fragment, TAB_NAMES[0]);
        tx.commit();
        pageManager.register(TAB_NAMES[0], quoteContainer, fragment);

        if (quoteContainer != null) {
            View finalQ = quoteContainer;
            // Deferred with post; the container is then set to the screen height less 105dp.
            post(() -> {
                ViewUtils.setViewHeight(finalQ, UiUtil.getScreenHeight() - ViewUtils.dpToPx(getContext(), 105));
            });
        }

        post(() -> {
                    int underlineStart = ViewUtils.getThemeColor(getContext(), R.attr.underline_default_start);
                    int underlineEnd = ViewUtils.getThemeColor(getContext(), R.attr.underline_default_end);
                    tabBar.setUnderlineOffsets(underlineStart, underlineEnd);
                }
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a FlagListener clears quoteListener, so syncQuoteListener does
        // nothing.
        if (context instanceof FlagListener) {
            quoteListener = (FlagListener) context;
        } else {
            quoteListener = null;
        }
    }

    @Override
    public void onSymbolPush(List<Symbol> list, int index) {
        // Pushes go only to the quote tab; when it is missing or not a listener they are dropped.
        QuotationListener cb = getQuoteCallback();
        if (cb != null) {
            cb.onSymbolPush(list, index);
        }
    }

    @Override
    protected void bindViews(View view) {
        pageManager = new FragmentRegistry();
        List<UnderlineTextView> tabs = new ArrayList<>(5);
        tabs.add(view.findViewById(R.id.pager_tab_quote_id));
        tabs.add(view.findViewById(R.id.pager_tab_fund_id));
        tabs.add(view.findViewById(R.id.pager_tab_finance_id));
        tabs.add(view.findViewById(R.id.pager_tab_info_id));
        tabs.add(view.findViewById(R.id.pager_tab_profile_id));
        NewNestedScrollView tabScrollView = view.findViewById(R.id.new_nested_scroll_view_id);
        tabBar = new UnderlineTabGroup(tabs);
        tabBar.setTextSizes(16, 18);
        tabBar.setSelectListener((view1, o, which) -> {
            // The tab bar is selected for any which; switching the page, logging and updating the
            // flag only run for indexes 0 to 4.
            tabBar.select(which);
            if (which >= 0 && which < TAB_NAMES.length) {
                mode = TAB_NAMES[which];
                showPage(which);
                logTabStat(which);
                syncQuoteListener();
            }
            // 第三、第五个标签页时拦截触摸
            tabScrollView.getTouchInterceptHelper().setNeedIntercept(which == 2 || which == 4);
        });
        // The starting tab is selected and logged here; logTabStat(0) reports nothing, and the
        // quote page itself is added by initViews.
        tabBar.select(0);
        logTabStat(0);
    }

    @Override
    protected void onHidden(boolean hidden) {
        super.onHidden(hidden);
        // Only hiding affects the current page here; showing is handled in onShown.
        if (hidden) {
            pageManager.hideFragment(mode);
        }
    }

    @Override
    protected void onShown(boolean shownToUser) {
        super.onShown(shownToUser);
        // The page is shown only when visible to the user, but the flag is resynced in either
        // case.
        if (shownToUser) {
            pageManager.showFragment(mode);
        }
        syncQuoteListener();
    }

    @Override
    public void onBrokerSet(BrokerSet bs) {
        QuotationListener cb = getQuoteCallback();
        if (cb != null) {
            cb.onBrokerSet(bs);
        }
    }

    @Override
    public void onServerTime(String s) {
        QuotationListener cb = getQuoteCallback();
        if (cb != null) {
            cb.onServerTime(s);
        }
    }

    @Override
    public void onTickPush(List<TickPush> list, int index) {
        QuotationListener cb = getQuoteCallback();
        if (cb != null) {
            cb.onTickPush(list, index);
        }
    }

    private QuotationListener getQuoteCallback() {
        // The quote tab is looked up by its tag each time, so this returns null before initViews
        // has registered it.
        BaseFragment fragment = pageManager.getFragment(TAB_NAMES[0]);
        if (fragment instanceof QuotationListener) {
            return (QuotationListener) fragment;
        }
        return null;
    }

    private void syncQuoteListener() {
        // While resumed, the host learns whether the quote tab is current, so being on the finance
        // tab sends false; when not resumed it is always told true.
        if (quoteListener != null) {
            if (isResumed) {
                quoteListener.onFlagChanged(TAB_NAMES[0].equals(mode));
            } else{
                quoteListener.onFlagChanged(true);
            }
        }
    }

    /**
     * pushFlag is stored under "what": the quote page gets extraFlag and the info page always gets
     * true. Unlike createArguments, this puts in the full stock along with argument and
     * fromSource.
     */
    private Bundle buildArguments(boolean pushFlag) {
        final Bundle data = new Bundle();
        data.putParcelable("object", stock);
        data.putBoolean("what", pushFlag);
        data.putInt("arg", argument);
        data.putString("from", fromSource);
        return data;
    }

    /**
     * which must be 0 to 4, as the select listener checks. A page already in the registry is just
     * shown; otherwise its tag is mapped to a code and then to a new fragment and container.
     */
    private void showPage(int which) {
        String tag = TAB_NAMES[which];
        BaseFragment fragment = pageManager.getFragment(tag);
        if (fragment == null) {
            int layoutId = 0;
            int code;
            switch (tag) {
                case "fund": {
                    code = 0;
                    break;
                }
                case "finance": {
                    code = 1;
                    break;
                }
                case "info": {
                    code = 2;
                    break;
                }
                case "profile": {
                    code = 3;
                    break;
                }
                // "quote" maps to -1 and creates nothing, so an unregistered quote tab stays empty
                // here.
                default: {
                    code = -1;
                    break;
                }
            }

            switch (code) {
                case 0:
                    fragment = new FundFlowFragment();
                    fragment.setArguments(createArguments());
                    layoutId = R.id.pager_content_fund_layout_id;
                    break;
                case 1:
                    fragment = FinanceFragment.newInstance(stock.marketId, stock.code);
                    layoutId = R.id.pager_content_finance_layout_id;
                    break;
                case 2:
                    fragment = new HKStockInfoFragment();
                    fragment.setArguments(buildArguments(true));
                    layoutId = R.id.pager_content_info_layout_id;
                    break;
                case 3:
                    fragment = ProfileFragment.newInstance(stock.code);
                    layoutId = R.id.pager_content_profile_layout_id;
                    break;
                default:
                    break;
            }

            // The new page is added with commitAllowingStateLoss and registered at once; its
            // container is looked up only if the view exists, else null is registered.
            if (fragment != null) {
                final FragmentTransaction tx = getChildFragmentManager().beginTransaction();
                tx.add(layoutId, fragment, tag);
                tx.commitAllowingStateLoss();
                View container = null;
                if (getView() != null) {
                    container = getView().findViewById(layoutId);
                }
                pageManager.register(tag, container, fragment);
                pageManager.showFragment(tag);
            }

        } else {
            pageManager.showFragment(tag);
        }
    }

    /**
     * Only the fund, finance and info tabs report a statistic; quote and profile report nothing.
     */
    private void logTabStat(int which) {
        switch (which) {
            case 1:
                StatsReporter.reportStatistics(getContext(), R.string.stat_quote_fund);
                break;
            case 2:
                StatsReporter.reportStatistics(getContext(), R.string.stat_quote_finance);
                break;
            case 3:
                StatsReporter.reportStatistics(getContext(), R.string.stat_quote_info);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_market_stock_detail_pager2;
    }
}
