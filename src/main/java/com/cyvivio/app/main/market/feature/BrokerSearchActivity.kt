/*
 * Broker picker screen: initViews asks BrokerApi for all brokers, each edit of the search box asks
 * again with the trimmed text, and every reply replaces the list. brokers and the adapter rows are
 * filled together in the same order, so a tapped row's position indexes straight into brokers.
 */
package com.cyvivio.app.main.market.feature

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import app.bus.callback.SimpleTextWatcher
import com.cyvivio.app.base.BaseActivity
import com.cyvivio.app.main.market.feature.abnormal.BrokerApi
import com.cyvivio.app.main.market.feature.abnormal.NoOpRankListener
import com.cyvivio.app.main.market.feature.entity.BtBroker
import dz.astock.shiji.R

/**
 * Picks the broker that broker tracking follows. Extras: "arg" the current broker id, "arg1" its
 * name (shown as the title). Typing searches the brokers; a tap returns the broker as the
 * "object" extra of RESULT_OK.
 */
class BrokerSearchActivity : BaseActivity() {

    private val brokers = ArrayList<BtBroker>()
    private var adapter: ArrayAdapter<String>? = null

    private val api = BrokerApi(object : NoOpRankListener() {
        override fun onBrokers(list: List<BtBroker>?, code: Int, message: String?) {
            // A non-zero code or a null list shows an empty list instead of keeping stale rows;
            // the update is posted to the UI thread because it touches the adapter.
            runOnUiThread { showBrokers(if (code == 0 && list != null) list else listOf()) }
        }
    })

    override fun getLayoutId(): Int {
        return R.layout.activity_broker_search
    }

    override fun initListeners() {
        bindBackButton()
        setCenterTitleText(intent.getStringExtra("arg1") ?: "")
        val listView = findViewById<ListView>(R.id.broker_search_list_id)!!
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            val data = Intent()
            // BtBroker is Parcelable, so it can travel back to the caller in the result Intent.
            data.putExtra("object", brokers[position])
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        findViewById<EditText>(R.id.broker_search_edit_id)!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                api.requestBrokersByContent(s?.toString()?.trim() ?: "", null)
            }
        })
    }

    override fun initViews() {
        api.requestBrokers(null)
    }

    private fun showBrokers(list: List<BtBroker>) {
        brokers.clear()
        brokers.addAll(list)
        adapter?.clear()
        // Rows read as the name, two spaces, then the id.
        adapter?.addAll(list.map { "${it.name}  ${it.brokerId}" })
    }
}
