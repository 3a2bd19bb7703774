/*
 * Shows a ranking screen with three groups of sort buttons in the title bar: a stock group, a
 * warrant group and a bull-bear group. Checking a button goes through createRankingListener to
 * showStockRanking or showWarrantRanking. These create the matching list fragment on first use or
 * re-sort the existing one, tell the other fragment it is hidden, flip the ViewSwitcher and clear
 * the other groups' checks. After the switch, scrollToRankingItem scrolls the list sideways to the
 * column whose title matches the chosen sort code. Both fragments are created lazily and then
 * reused, and the warrant and bull-bear buttons share one fragment that only changes its market
 * code.
 */
package com.cyvivio.app.main.market.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentTransaction;

import app.util2.ViewUtils;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.util.StockCountListener;
import com.cyvivio.app.base.list.RankingFragment;
import com.cyvivio.app.base.list.WarrantRankingFragment;

import dz.astock.shiji.R;

import java.util.ArrayList;

public class RankingListActivity extends AppBaseActivity implements StockCountListener {
    private ViewSwitcher viewSwitcher;
    /**
     * Created on the first stock-group selection and reused afterwards; it is null until then,
     * which the show and scroll methods check before using it.
     */
    private RankingListFragment stockRankingFragment;
    /**
     * Shared by the warrant and bull-bear groups; only its market code changes when the user moves
     * between them.
     */
    private WarrantRankingFragment warrantRankingFragment;
    /**
     * The two market codes the stock ranking covers, built in initContent and passed again each
     * time an existing stock fragment is re-sorted.
     */
    private ArrayList<SimpleStock> rankingStocks;
    private RadioGroup stockRadioGroup, warrantRadioGroup, bullBearRadioGroup;

    @Override
    protected int registerFinishReceiver() {
        // Returns the layout resource for this screen.
        return R.layout.activity_ranking_list;
    }

    @Override
    protected void applyTitleBackground(View titleBg) {
        // The three groups and the ViewSwitcher are looked up in the title view, so these fields
        // stay null until this method has run.
        stockRadioGroup = (RadioGroup) titleBg.findViewById(R.id.stock_rb_group_layout_id);
        warrantRadioGroup = (RadioGroup) titleBg.findViewById(R.id.warrant_rb_group_layout_id);
        bullBearRadioGroup = (RadioGroup) titleBg.findViewById(R.id.bull_bear_rb_group_layout_id);

        RadioButton rbRise = titleBg.findViewById(R.id.rb_rise_id);
        RadioButton rbVolume = titleBg.findViewById(R.id.rb_volume_id);
        RadioButton rbAmount = titleBg.findViewById(R.id.rb_amount_id);

        // Each button gets a listener carrying its group and sort code; codes 2, 5 and 4 are
        // reused across all three groups, and getRankingTitle maps each code to a column title.
        rbRise.setOnCheckedChangeListener(createRankingListener(true, false, 2));
        rbVolume.setOnCheckedChangeListener(createRankingListener(true, false, 5));
        rbAmount.setOnCheckedChangeListener(createRankingListener(true, false, 4));

        RadioButton rbWarrantRise = titleBg.findViewById(R.id.warrant_rb_rise_id);
        RadioButton rbWarrantVolume = titleBg.findViewById(R.id.warrant_rb_volume_id);
        RadioButton rbWarrantAmount = titleBg.findViewById(R.id.warrant_rb_amount_id);
        RadioButton rbWarrantPremium = titleBg.findViewById(R.id.warrant_rb_premium_id);
        RadioButton rbWarrantLeverageRatio = titleBg.findViewById(R.id.warrant_rb_leverage_ratio_id);

        // Warrant buttons pass isWarrant true, which selects market 2003; the bull-bear buttons
        // below pass false and get 2004.
        rbWarrantRise.setOnCheckedChangeListener(createRankingListener(false, true, 2));
        rbWarrantVolume.setOnCheckedChangeListener(createRankingListener(false, true, 5));
        rbWarrantAmount.setOnCheckedChangeListener(createRankingListener(false, true, 4));
        rbWarrantPremium.setOnCheckedChangeListener(createRankingListener(false, true, 23));
        rbWarrantLeverageRatio.setOnCheckedChangeListener(createRankingListener(false, true, 30));

        RadioButton rbBullBearRise = titleBg.findViewById(R.id.bull_bear_rb_rise_id);
        RadioButton rbBullBearVolume = titleBg.findViewById(R.id.bull_bear_rb_volume_id);
        RadioButton rbBullBearAmount = titleBg.findViewById(R.id.bull_bear_rb_amount_id);

        rbBullBearRise.setOnCheckedChangeListener(createRankingListener(false, false, 2));
        rbBullBearVolume.setOnCheckedChangeListener(createRankingListener(false, false, 5));
        rbBullBearAmount.setOnCheckedChangeListener(createRankingListener(false, false, 4));

        viewSwitcher = (ViewSwitcher) titleBg.findViewById(R.id.view_switcher_id);
        setTitle(R.string.nav_hk_menu_ranking);
    }

    @Override
    public void onSortChanged(int sortCode, int marketCode) {
    }

    private CompoundButton.OnCheckedChangeListener createRankingListener(
            final boolean isStock,
            final boolean isWarrant,
            final int sortType) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a button becoming checked acts; the uncheck events fired when
                // resetRadioSelection clears a group are ignored, so clearing a group never
                // switches the screen again.
                if (isStock) {
                    if (isChecked) {
                        showStockRanking(sortType);
                    }
                } else {
                    if (isChecked) {
                        showWarrantRanking(isWarrant ? 2003 : 2004, sortType);
                    }
                }
            }
        };
    }

    private void showStockRanking(final int sortType) {
        // The first call builds the fragment from a Field holding the sort code and both stock
        // markets; later calls re-sort the live fragment instead of replacing it.
        if (stockRankingFragment == null) {
            Field field = new Field(3, sortType,
                    1, new int[]{2002, 2031});

            Bundle args = new Bundle();
            args.putParcelable("object", field);
            args.putBoolean("arg", true);

            stockRankingFragment = new RankingListFragment();
            stockRankingFragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.stock_ranking_fragment_id, stockRankingFragment, "Stock");
            // commitAllowingStateLoss lets the transaction go through even after the activity's
            // state has been saved, accepting that it may be lost if the activity is restored.
            transaction.commitAllowingStateLoss();
        } else {
            stockRankingFragment.updateSortAndMarkets(rankingStocks, sortType, 1);
        }

        // Only one list is active at a time: the warrant list is told it is hidden before the
        // stock list is told it is shown.
        if (warrantRankingFragment != null) {
            warrantRankingFragment.dispatchHidden();
        }

        stockRankingFragment.dispatchShown();
        // Child 0 of the switcher holds the stock list and child 1 the warrant list.
        viewSwitcher.setDisplayedChild(0);
        resetRadioSelection(true, false);

        // Scrolling is queued after the switch so it acts on the fragment that was just shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollToRankingItem(true, sortType);
            }
        });
    }

    private void showWarrantRanking(int warrantType, final int sortType) {
        if (warrantRankingFragment == null) {
            ensureWarrantFragment(warrantType, sortType);
        } else {
            // For an existing fragment the market list is rebuilt with only the requested code, so
            // moving between warrant and bull-bear buttons swaps the market without a new
            // fragment.
            ArrayList<SimpleStock> stocks = new ArrayList<>(1);
            stocks.add(new SimpleStock(warrantType, ""));
            warrantRankingFragment.updateSortAndMarkets(stocks, sortType, 1);
        }

        if (stockRankingFragment != null) {
            stockRankingFragment.dispatchHidden();
        }

        warrantRankingFragment.dispatchShown();
        viewSwitcher.setDisplayedChild(1);
        // Passing true for market 2003 clears the bull-bear group, and false clears the warrant
        // group; the stock group is cleared in both cases.
        resetRadioSelection(false, warrantType == 2003);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollToRankingItem(false, sortType);
            }
        });
    }

    @Override
    protected void initContent() {
        // Holds market codes 2002 and 2031, the same pair the stock fragment is first created
        // with.
        rankingStocks = new ArrayList<>(2);
        rankingStocks.add(new SimpleStock(2002, ""));
        rankingStocks.add(new SimpleStock(2031, ""));

        // Checking the rise button fires its listener, which opens the stock ranking sorted by
        // code 2 as the first screen.
        stockRadioGroup.check(R.id.rb_rise_id);
    }

    private void ensureWarrantFragment(int warrantType, int sortType) {
        // The guard keeps a second call from adding another fragment; unlike the stock list, this
        // fragment is built with a single-market array.
        if (warrantRankingFragment == null) {
            int[] markets = new int[]{warrantType};
            Field field = new Field(3, sortType,
                    1, markets);

            Bundle args = new Bundle();
            args.putParcelable("object", field);
            args.putBoolean("arg", true);

            warrantRankingFragment = new WarrantRankingFragment();
            warrantRankingFragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.warrant_ranking_fragment_id, warrantRankingFragment, "Warrant");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * RadioGroup.check(-1) clears a group's selection, so only the group just used keeps a checked
     * button.
     */
    private void resetRadioSelection(boolean isStock, boolean isBullBearWarrant) {
        if (isStock) {
            bullBearRadioGroup.check(-1);
            warrantRadioGroup.check(-1);
        } else {
            if (isBullBearWarrant) {
                bullBearRadioGroup.check(-1);
            } else {
                warrantRadioGroup.check(-1);
            }
            stockRadioGroup.check(-1);
        }
    }

    private void scrollToRankingItem(boolean isStock, int sortType) {
        if (isStock) {
            if (stockRankingFragment != null) {
                // The titles are scanned for the one matching the sort code; a match at index 5
                // scrolls to 3, while a match at index 0 or 1, or no match (-1), scrolls to 0.
                String[] titles = stockRankingFragment.getColumnTitles().toArray(new String[0]);
                int position = findRankingIndex(titles, sortType);
                // 要显示在可视区域的第二行
                stockRankingFragment.scrollHorizontalTo(position < 2 ? 0 : position - 2);
            }
        } else {
            if (warrantRankingFragment != null) {
                // The warrant fragment may still be starting when first shown, so until isActive()
                // is true the scroll is retried every 500 ms through the switcher for as long as
                // the fragment exists.
                if (warrantRankingFragment.isActive()) {
                    String[] titles = warrantRankingFragment.getColumnTitles().toArray(new String[0]);
                    int position = findRankingIndex(titles, sortType);
                    // 要显示在可视区域的第二行
                    warrantRankingFragment.scrollHorizontalTo(position < 2 ? 0 : position - 2);
                } else {
                    // 尚未就绪，稍后再滚动
                    viewSwitcher.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToRankingItem(false, sortType);
                        }
                    }, 500);
                }
            }
        }
    }

    private int findRankingIndex(String[] titles, int sortType) {
        // Returns the index of the first title containing the sort's title text, or -1 when titles
        // is null, the sort code is unknown or nothing matches; contains is used, so a column
        // title with extra text around it still matches.
        int location = -1;

        if (titles != null) {
            final String title = getRankingTitle(sortType);

            for (int i = 0; i < titles.length; i++) {
                if (titles[i] != null
                        && title != null
                        && titles[i].contains(title)) {
                    location = i;
                    break;
                }
            }
        }

        return location;
    }

    private String getRankingTitle(int rankingType) {
        // Maps the five sort codes used by the buttons to their column title strings; any other
        // code gives null.
        if (rankingType == 2) {
            return getString(R.string.ranking_rise_fall);
        } else if (rankingType == 5) {
            return getString(R.string.ranking_volume);
        } else if (rankingType == 4) {
            return getString(R.string.ranking_amount);
        } else if (rankingType == 23) {
            return getString(R.string.ranking_premium);
        } else if (rankingType == 30) {
            return getString(R.string.ranking_leverage_ratio);
        } else {
            return null;
        }
    }

    /**
     * Stock list fragment styled with the ranking title background color, showing one page of 50
     * rows with loading more turned off.
     */
    public static class RankingListFragment extends RankingFragment {

        @Override
        protected int getTitleBgColor() {
            return ViewUtils.getThemeColor(getContext(), dz.astock.shiji.R.attr.market_ranking_more_list_title_bg);
        }

        @Override
        protected boolean canLoadMore() {
            return false;
        }

        @Override
        protected int getPageSize() {
            return 50;
        }
    }
}
