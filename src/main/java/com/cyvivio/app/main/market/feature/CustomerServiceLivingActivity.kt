/*
 * Turns the live record screen into a customer service chat. It hides the record tabs, the
 * right-hand text and the manual page controls, and routes the base class hooks to LivingApi's
 * employee message calls. Text and images both go through sendEmployeeMessage, with the unused
 * argument left empty, and history comes from getEmployeeMessagePageList. Launcher starts the
 * screen with a LivingTitle of id 1 under the "object" key.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.callback.KeyedResultListener
import app.callback.ListResultListener
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingPageParam
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import dz.astock.shiji.R

/**
 * <p>客服</p>
 */
class CustomerServiceLivingActivity : LivingRecordActivity() {

    private var titleView3: TextView? = null

    override fun initViews() {
        titleView3 = findViewById(R.id.title_id)
        val backView = findViewById<View>(R.id.back_icon_layout_id)
        backView.setOnClickListener { finish() }
        findViewById<View>(R.id.living_record_hor_tab_layout_id)?.visibility = View.GONE
        findViewById<TextView>(R.id.right_text_id).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_manual_page_turning).visibility = View.GONE
        findViewById<TextView>(R.id.title_id).visibility = View.VISIBLE
        titleView3!!.text = "客服"
    }

    /**
     * Sends the typed message as text, with an empty image argument.
     */
    override fun queryHistoryFromHost(presenter: LivingApi, message: String, listener: ListResultListener<Living>?):Boolean {
        presenter.sendEmployeeMessage(this, message, "", listener)
        return true
    }

    /**
     * Makes the same call as a text message, but with empty text and the image URL.
     */
    override fun postCommentFromHost(presenter: LivingApi, imageUrl: String, listener: ListResultListener<Living>?) :Boolean{
        presenter.sendEmployeeMessage(this, "", imageUrl, listener)
        return true
    }

    override fun getTitles(): List<LivingTitle>? {
        return mutableListOf(LivingTitle(1,"客服"))
    }

    /**
     * Always asks for page 1 with 20 rows between startTime and endTime; pageNum, pageSize and
     * isSynTag are not used.
     */
    override fun requestRecordsFromHost(presenter: LivingApi, pageNum: Int, pageSize: Int, startTime: Long, endTime: Long, isSynTag: Boolean, listener: KeyedResultListener<Living, LivingPageParam>?): Boolean {
        presenter.getEmployeeMessagePageList(this, 1, 20, startTime, endTime, listener)
        return true
    }

    /**
     * Left empty, so this screen registers no finish receiver.
     */
    override fun registerFinishReceiver() {

    }

    override fun getLoadState(): Int {
        return 1
    }

    companion object {
        @JvmField
        val launcher2 = Launcher()
    }

    class Launcher internal constructor() {
        fun start(context: Context) {
            val intent = Intent(context, CustomerServiceLivingActivity::class.java)
            val bundle = Bundle()
            // Passes the same id-1 title that getTitles returns.
            bundle.putParcelable("object", LivingTitle(1,"客服"))
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

}
