/*
 * Receives the block list for BigOrderAnalysisActivity and writes the blocks and their names into
 * the activity's fields. It selects the first block, then updates the title and page on the UI
 * thread. Either error path asks the activity to load the list again.
 */
package com.cyvivio.app.main.market.feature;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.Block;

import dz.astock.shiji.R;

import java.util.List;

class BlockListCallback extends SimpleListener<Block> {
    final BigOrderAnalysisActivity activity;

    BlockListCallback(BigOrderAnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onList(List<Block> result, int total, String msg) {
        // blockNames is built from this copied list in the same order, so index i of both refers
        // to the same block.
        activity.blocks =
                activity.copyBlocks(result);
        int size = activity.blocks.size();

        activity.blockNames = new String[size];
        for (int i = 0; i < size; i++) {
            Block block = activity.blocks.get(i);
            activity.blockNames[i] = block.name;
        }
        // Needs a non-empty result; with no blocks, blockNames[0] throws
        // ArrayIndexOutOfBoundsException before any view is touched.
        activity.selectedBlockName = activity.blockNames[0];
        activity.selectedBlockIndex = 0;
        // View updates are posted with runOnUiThread, so they run on the main thread whatever
        // thread delivers the list.
        activity.runOnUiThread(() -> {
            activity.blockTitle.setText(activity.selectedBlockName);
            // With savedType 0 the first page is shown directly; otherwise checking the ranking
            // button in titleGroup leaves the page switch to that group's own handling.
            if (activity.savedType == 0) {
                activity.showPage(0);
            } else {
                activity.titleGroup.check(R.id.big_order_ranking_id);
            }
        });
    }

    @Override
    public void onError(int code, String error) {
        // An error response and a transport failure both reload the block list immediately from
        // this callback.
        activity.loadBlockList();
    }

    @Override
    public void onFailure(String message) {
        activity.loadBlockList();
    }
}
