/*
 * Hosts a two-tab big-order page: a statistics fragment and a ranking fragment in a ViewSwitcher,
 * both fed by one FeatureRequest socket session opened in initContent. The block list, with names
 * and ids from paired string arrays, must be loaded before any page can show, because showPage
 * returns early while blocks is null. Tab clicks, the two cycle radio groups and the block picker
 * all lead into showPage. It reattaches only the shown fragment as a socket observer and either
 * adds that fragment with arguments or calls its onAction with the current cycle and block id.
 * onDestroy marks the page destroyed before closing the session, so no reconnect follows.
 */
package com.cyvivio.app.main.market.feature;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ThemeUtil;
import app.bus.callback.ValueProvider;
import app.net.WebSocketClient;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.recycler.InsetItemDecoration;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.feature.aistrategy.TextChoiceAdapter;
import com.cyvivio.app.main.market.feature.living.BigOrderRankingFragment;
import com.cyvivio.app.main.market.feature.living.BigOrderStatisticsFragment;
import com.cyvivio.app.main.market.feature.abnormal.FeatureRequest;
import com.cyvivio.app.main.market.feature.data.StockDataProvider;
import com.cyvivio.app.main.market.quotation.entity.Block;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.stats.StatsReporter;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the StockDataProvider for its fragments by handing out dataSession through getProvider.
 */
public class BigOrderAnalysisActivity extends AppBaseActivity implements
        RadioGroup.OnCheckedChangeListener, StockDataProvider {

    // 顶部标签
    RadioGroup titleGroup;

    // 板块列表
    List<Block> blocks;

    // 板块名称
    String[] blockNames ;

    // 板块名称
    String selectedBlockName;

    // 板块索引
    int selectedBlockIndex = 0;

    // 切换周期
    private int statisticsCycle = 1;
    /**
     * Each page keeps its own cycle in days (1, 3, 5 or 10, via cycleListener), so switching tabs
     * reuses that page's last choice; both start at 1.
     */
    private int rankingCycle = 1;

    // 视图切换
    private ViewSwitcher viewSwitcher;

    // 板块标题
    TextView blockTitle;

    // 板块选择列表
    private View recyclerLayout;
    private RecyclerView recyclerView;
    /**
     * Created the first time the picker opens and reused afterwards; later openings only replace
     * its items.
     */
    private TextChoiceAdapter blockAdapter;

    private BigOrderStatisticsFragment statisticsFragment;

    private BigOrderRankingFragment rankingFragment;

    private FeatureRequest dataSession;

    private boolean destroyed = false;

    int savedType = 0;

    // 获取板块信息
    private QuotationRepository blockLoader;

    @Override
    protected void initContent() {
        // One socket session serves both fragments, which receive its events as observers added in
        // showPage.
        dataSession = new FeatureRequest("BigOrderAnalysis");
        dataSession.addObserver((observable, data) -> {
            if (WebSocketClient.EventType.OPEN.equals(data)) {
                PrintUtils.logger.i("BigOrderAnalysis", ">>open()");
            } else if (WebSocketClient.EventType.CLOSE.equals(data)){
                // Reconnects only while the page is alive. onDestroy sets destroyed before
                // close(), so a deliberate close is not followed by a reconnect.
                if(!dataSession.isConnected() && !destroyed) {
                    dataSession.scheduleReconnect();
                }
                PrintUtils.logger.i("BigOrderAnalysis", ">>close()");
            }
        });
        dataSession.connect();

        blockLoader = new QuotationRepository();
        // Blocks are requested through ThreadUtils.executeRequest and delivered to
        // BlockListCallback; until blocks is filled, showPage does nothing.
        ThreadUtils.executeRequest(() -> {
            blockLoader.loadBlocksDefault(new BlockListCallback(this), ThemeUtil.getRegionCodeDefault(this));
        });

        // 上报统计信息
        StatsReporter.reportStatistics(this, R.string.stat_big_order_analysis);
    }

    /**
     * 读取页面传参
     */
    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);

        if (args != null) {
            // A missing argument keeps savedType at 0.
            savedType = args.getInt("type", 0);
        }
    }

    @Override
    protected int registerFinishReceiver() {
        // Returns the layout resource for this page.
        return R.layout.activity_big_order_analysis;
    }

    @Override
    protected void applyTitleBackground(View container) {
        // Binds the title tab group, view switcher, block title, both cycle groups and the picker
        // list from the inflated container; the picker starts hidden.
        RadioGroup group = (RadioGroup) container
                .findViewById(R.id.big_order_title_layout_id);
        group.setOnCheckedChangeListener(this);
        this.titleGroup = group;

        this.viewSwitcher = (ViewSwitcher) container.findViewById(R.id.big_order_view_switcher_id);

        final TextView blockTitle = (TextView) container.findViewById(R.id.bos_block_id);
        blockTitle.setOnClickListener(v -> showBlockPicker(blockTitle));
        this.blockTitle = blockTitle;

        // 周期
        final RadioGroup bosCycle = (RadioGroup)container.findViewById(R.id.bos_cycle_layout_id);
        final RadioGroup borCycle =  (RadioGroup)container.findViewById(R.id.bor_cycle_layout_id);
        // Argument 0 routes the statistics cycle group to the statistics page, and 1 routes the
        // ranking group to the ranking page.
        bosCycle.setOnCheckedChangeListener(cycleListener(0));
        borCycle.setOnCheckedChangeListener(cycleListener(1));

        recyclerLayout = container.findViewById(R.id.bos_recycler_view_layout_id);
        //弹出板块选中框
        recyclerView = (RecyclerView) container.findViewById(R.id.bos_recycler_view_id);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        InsetItemDecoration decoration = new InsetItemDecoration(0, 0, 0, ViewUtils.dpToPx(this, 1.0F));
        recyclerView.addItemDecoration(decoration);
        recyclerLayout.setVisibility(View.GONE);
    }

    private RadioGroup.OnCheckedChangeListener cycleListener(int type){
        // Maps each cycle button to its day count. For example, checking the 3-day button in the
        // ranking group calls setCycle(1, 3), which stores rankingCycle = 3 and reloads page 1.
        // Unknown ids do nothing.
        return (group,id)->{
            switch (id){
                case R.id.big_order_cycle_1day_id:
                    setCycle(type, 1);
                    break;
                case R.id.big_order_cycle_3day_id:
                    setCycle(type, 3);
                    break;
                case R.id.big_order_cycle_5day_id:
                    setCycle(type, 5);
                    break;
                case R.id.big_order_cycle_10day_id:
                    setCycle(type, 10);
                    break;
            }
        };
    }

    /**
     * 显示板块
     */
    final void loadBlockList() {
        // Names and ids are paired by position, and only the shorter array's length is used, so
        // with 5 names and 4 ids the fifth name is dropped.
        String[] names = getResources().getStringArray(R.array.big_order_blocks);
        String[] values = getResources().getStringArray(R.array.big_order_block_ids);
        int size = Math.min(values.length, names.length);

        blocks = new ArrayList<>(size);
        blockNames = new String[size];

        for (int i = 0; i < size; ++i) {
            Block block = new Block();
            block.name = names[i];
            block.blockId = NumberUtils.parseInt(values[i]);
            block.type = 0;
            block.parentId = 0x4c;
            blocks.add(block);

            blockNames[i] = names[i];
            // Each load resets the selection to the first block.
            if(i == 0){
                selectedBlockName = blockNames[i];
                selectedBlockIndex = 0;
            }
        }

        // The title and first page are updated through runOnUiThread, so this method can be called
        // from a worker thread.
        runOnUiThread(() -> {
            blockTitle.setText(selectedBlockName);

            //初始化显示
            showPage(0);
        });
    }

    private void showBlockPicker(final TextView blockTitle) {
        final String[] blocks = blockNames;
        // Nothing to show until the block names are loaded.
        if (blocks == null) {
            return;
        }

        ArrayList<String> items = new ArrayList<>(blocks.length);
        items.addAll(Arrays.asList(blocks));
        if (blockAdapter == null) {
            blockAdapter = new TextChoiceAdapter(this, items, new ValueProvider<Integer>() {
                @Override
                public Integer get() {
                    return selectedBlockIndex;
                }
            }, v -> {
                // The clicked row's tag is its position, which indexes both the names array and
                // the block list used by showPage.
                int tag = NumberUtils.parseInt(v.getTag() + "");
                blockTitle.setText(blocks[tag]);
                selectedBlockName = blocks[tag];
                selectedBlockIndex = tag;

                //选中板块后，显示板块对应的大单信息
                setCycle(0, statisticsCycle);

                recyclerLayout.setVisibility(View.GONE);
            });
            blockAdapter.setHasMore(false);

            //设置显示框数据
            recyclerView.setAdapter(blockAdapter);
        } else {
            blockAdapter.setItems(items);
        }

        // Each tap on the block title flips the picker between shown and hidden.
        toggleRecyclerLayout();
    }

    private void toggleRecyclerLayout() {
        // 板块列表
        if (recyclerLayout.getVisibility() == View.VISIBLE) {
            recyclerLayout.setVisibility(View.GONE);
        } else {
            recyclerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The underline drawable follows the checked tab; any id other than the statistics tab
        // shows the ranking page.
        if (R.id.big_order_statistics_id == checkedId) {
            showPage(0);

            RadioButton button1 = group.findViewById(checkedId);
            RadioButton button2 = group.findViewById(R.id.big_order_ranking_id);
            button1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.bg_shape_underline_checked);
            button2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            showPage(1);

            RadioButton button1 = group.findViewById(R.id.big_order_statistics_id);
            RadioButton button2 = group.findViewById(checkedId);
            button1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            button2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.bg_shape_underline_checked);
        }
        // Switching tabs always closes the block picker.
        recyclerLayout.setVisibility(View.GONE);
    }

    private void setCycle(int position, int cycle) {
        // Position 0 is the statistics page and 1 is the ranking page; other values change
        // nothing.
        if (position == 0) {
            statisticsCycle = cycle;
            showPage(0); // 刷新我的统计
        } else if (position == 1) {
            rankingCycle = cycle;
            showPage(1); // 刷新成交排名
        }
    }

    void showPage(int index) {
        // Skips until blocks are loaded, and ignores indexes outside the switcher's children.
        if (blocks == null || index >= viewSwitcher.getChildCount() || index < 0) {
            return;
        }

        // Both fragments are detached from the session first, so only the fragment of the shown
        // page is observing socket events afterwards.
        if (rankingFragment != null) {
            dataSession.removeObserver(rankingFragment);
        }

        if (statisticsFragment != null) {
            dataSession.removeObserver(statisticsFragment);
        }

        viewSwitcher.setDisplayedChild(index);

        if (index == 0) //展示我的统计
        {
            // 我的统计
            if (getSupportFragmentManager().findFragmentById(R.id.bos_fragment_id) == null) {
                // On first display the fragment gets the cycle as "what", the selected block id as
                // "type" and a ranking Field as "object", and is then added to its container.
                statisticsFragment = new BigOrderStatisticsFragment();
                dataSession.addObserver(statisticsFragment);

                Bundle bundle = new Bundle();
                bundle.putInt("what", statisticsCycle);
                bundle.putInt("type", blocks.get(selectedBlockIndex).blockId);
                // Field(119, 1) is a TYPE_RANKING query with sort type 119, desc 1 and a
                // placeholder stock of id -1.
                bundle.putParcelable("object", new Field(119, 1));

                statisticsFragment.setArguments(bundle);

                // 添加 Fragment
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.bos_fragment_id, statisticsFragment);
                // commitAllowingStateLoss lets the transaction run even after state has been
                // saved, at the cost of it possibly not being restored.
                ft.commitAllowingStateLoss();
            } else {
                // Later displays reuse the attached fragment and pass the cycle and the block id
                // as a string; e.g. cycle 5 and block id 12 become onAction(5, "12").
                statisticsFragment = (BigOrderStatisticsFragment) getSupportFragmentManager().findFragmentById(R.id.bos_fragment_id);
                dataSession.addObserver(statisticsFragment);
                statisticsFragment.onAction(statisticsCycle, blocks.get(selectedBlockIndex).blockId + "");

            }
        }
        else if(index == 1) //成交排名
        {
            // 加载成交排名
            if (getSupportFragmentManager().findFragmentById(R.id.bor_fragment_id) == null) {
                // The ranking page follows the same pattern, without the Field argument.
                rankingFragment = new BigOrderRankingFragment();
                dataSession.addObserver(rankingFragment);
                Bundle bundle = new Bundle();
                bundle.putInt("what", rankingCycle);
                bundle.putInt("type", blocks.get(selectedBlockIndex).blockId);
                rankingFragment.setArguments(bundle);

                // 添加 Fragment
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.bor_fragment_id, rankingFragment);
                ft.commitAllowingStateLoss();
            } else {
                rankingFragment = (BigOrderRankingFragment) getSupportFragmentManager().findFragmentById(R.id.bor_fragment_id);
                dataSession.addObserver(rankingFragment);
                rankingFragment.onAction(rankingCycle, blocks.get(selectedBlockIndex).blockId + "");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This must be set before close(), so the resulting CLOSE event does not schedule a
        // reconnect.
        destroyed = true;

        // 关闭 Socket，连接成功了应该主动关闭
        dataSession.close();
    }

    List<Block> copyBlocks(List<Block> data) {
        // Returns a new list holding the same Block objects, so adding or removing entries in one
        // list leaves the other unchanged; a null argument throws.
        ArrayList<Block> list = new ArrayList<>(data.size());
        list.addAll(data);

        return list;
    }

    @Override
    public WebSocketClient getProvider() {
        // Fragments obtain the shared socket session through this StockDataProvider method.
        return dataSession;
    }
}
