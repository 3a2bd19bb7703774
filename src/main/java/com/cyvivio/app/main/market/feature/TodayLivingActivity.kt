/*
 * Opens one teacher's live screen. Launcher.start parcels a LivingTitle under the key object,
 * readArguments restores it, and applyTitleBackground wires the header actions and embeds a
 * LivingDetailFragment for that title. The customer-service icon opens
 * CustomerServiceLivingActivity. The chat-room text either shows a contact dialog or opens
 * LivingRecordActivity, depending on a permission check.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.resource.ViewIds
import app.util.AccountManager
import app.util.FeatureAccessUtil
import com.cyvivio.app.base.AppBaseActivity
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.living.LivingDetailFragment
import dz.astock.shiji.R

class TodayLivingActivity : AppBaseActivity() {

    private var livingTitle: LivingTitle? = null

    private fun openLivingRecord() {
        LivingRecordActivity.start(this,livingTitle)
    }

    //客服
    private fun openCustomerService() {
        CustomerServiceLivingActivity.launcher2.start(this)
    }

    override fun initContent() {
        title = "${livingTitle?.name}"
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        // Falls back to an empty LivingTitle so livingTitle is non-null afterwards, which the !!
        // uses in applyTitleBackground depend on.
        livingTitle = bundle?.getParcelable("object") ?: LivingTitle()
    }

    override fun applyTitleBackground(ignored: View?) {
        // For this one name the chat-room entry is hidden with INVISIBLE, which keeps its space,
        // and the service icon with GONE; the click listeners below are still attached to both.
        if (livingTitle!!.name == "世基官方") {
            val enterChatRoomId = findViewById<TextView>(ViewIds.enter_chat_room_id)
            enterChatRoomId.visibility = View.INVISIBLE
            val getCustomerServiceId = findViewById<ImageView>(ViewIds.get_customer_service_id)
            getCustomerServiceId.visibility = View.GONE
        }

        val getCustomerServiceId = findViewById<ImageView>(ViewIds.get_customer_service_id)
        getCustomerServiceId.setOnClickListener {
            openCustomerService()
        }
        val enterChatRoomId = findViewById<TextView>(ViewIds.enter_chat_room_id)
        enterChatRoomId.setOnClickListener {
            // A permission result of 0 shows the contact dialog instead of opening the record
            // screen.
            if (FeatureAccessUtil.checkFunctionPermission(activity, "yx-wzzbhd") == 0) {
                FeatureAccessUtil.showContactUsDialog(activity, ignored);
            } else {
                openLivingRecord()
            }
        }
        val chatDetailFragment: LivingDetailFragment = LivingDetailFragment.newInstance(livingTitle!!,true,false)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.recycle_view_fragment_container_id, chatDetailFragment, "chat")
        // commitAllowingStateLoss lets the fragment be added even after the activity state has
        // been saved, though the add may then be lost when that state is restored.
        transaction.commitAllowingStateLoss()
        if (ignored != null){
            val bottomLayoutId: View? = ignored.findViewById<View>(R.id.bottom_layout_id)
            // Runs only when a root view was passed in; the bottom layout is hidden when pay is
            // enabled and shown otherwise.
            bottomLayoutId?.visibility = if (AccountManager.isPayEnabled(this)) View.GONE else {
                View.VISIBLE
            }
        }
    }

    override fun registerFinishReceiver(): Int {
        return R.layout.activity_living_recycler_view
    }

    companion object Launcher {
        fun start(context: Context, living: Living) {
            val intent = Intent(context, TodayLivingActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(
                "object",
                LivingTitle(living.teacherId, living.teacherName, living.header)
            )
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
