/*
 * Hosts a single AiStrategyFragment as a child in the content container and forwards this
 * fragment's hide and show events to it.
 */
package com.cyvivio.app.main.market.feature.living

import android.view.View
import com.cyvivio.app.base.BaseFragment
import dz.astock.shiji.R

class StrategyPickingFragment: BaseFragment() {

    override fun bindViews(view: View?) {
        // A new child is added only when none is present; the "strategy" tag identifies it.
        strategyFragment = childFragmentManager.findFragmentByTag("strategy") as? AiStrategyFragment
        if (strategyFragment != null) return
        strategyFragment = AiStrategyFragment()
        childFragmentManager.beginTransaction()
            .add(R.id.cyvivio_selection_content_id, strategyFragment!!, "strategy")
            .commit()
    }

    override fun onHidden(isHidden: Boolean) {
        super.onHidden(isHidden)

        strategyFragment?.dispatchHidden()
    }

    override fun onShown(isShow: Boolean) {
        super.onShown(isShow)

        strategyFragment?.dispatchShown()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_strategy_picking_stock
    }

    override fun initViews() {
    }

    /**
     * Null until bindViews finds or adds the child, so events forwarded before then are dropped.
     */
    private var strategyFragment: AiStrategyFragment?= null

    override fun getStatusBarBackground(): Int {
        return R.drawable.bg_user_from_strategy
    }


}
