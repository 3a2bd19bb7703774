/*
 * Shows a per-stock annual-return breakdown for the DataShow passed in the launch Intent. Positive
 * returns appear as red bars in one list, and zero or negative returns as green bars in another,
 * each list with its own percentage scale row. Once content starts, the presenter is asked for
 * data. Its callbacks hop to the main looper, split the items by sign, set the bar bounds
 * justMaxValue and negativeMinValue, rebuild the scale rows and refill both adapters. Views,
 * adapters and the quote fragment are created in applyTitleBackground and later dereferenced with
 * !!, so that setup must run before any data arrives.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.PrintUtils
import app.util2.ViewUtils
import com.cyvivio.app.base.AppBaseActivity
import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter
import com.cyvivio.app.main.market.feature.abnormal.SpeakingStockListener
import com.cyvivio.app.main.market.feature.abnormal.SpeakingStockPresenter
import com.cyvivio.app.main.market.feature.entity.DataShow
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBeanObj
import com.cyvivio.app.main.market.feature.living.DataSpeakingStockFragment
import com.cyvivio.app.main.market.widget.NewNestedScrollView
import com.cyvivio.app.widget.UnderlineTextView
import dz.astock.shiji.R

/**
 * Acts as the presenter's listener and as the Handler.Callback of its own main-looper handler.
 */
class DataSpeakingDetailsActivity : AppBaseActivity(), SpeakingStockListener, Handler.Callback {

    /**
     * Set in readArguments. It is non-null after that, because a missing bundle or extra yields a
     * default DataShow whose fields may still be null.
     */
    private var dataShow: DataShow? = null

    private var tvChooseTime: TextView? = null
    private var tvStockNum: TextView? = null
    private var tvEarnRateYear: TextView? = null
    private var presenter: SpeakingStockPresenter? = null
    private var rvJustProfit: RecyclerView? = null
    private var rvNegativeProfit: RecyclerView? = null
    private var justAdapter: SimpleRecyclerAdapter<DataSpeakingStockBean>? = null
    private var negativeAdapter: SimpleRecyclerAdapter<DataSpeakingStockBean>? = null
    private var nestedScrollView: NewNestedScrollView? = null
    private var tabLayout: LinearLayout? = null
    private var tab1: UnderlineTextView? = null
    private var tab2: UnderlineTextView? = null
    //全部数据
    private var stockBeanList: List<DataSpeakingStockBeanObj>? = null
    private var llJust:LinearLayout? = null
    private var llNegative:LinearLayout? = null //亏损
    private var llJustScale:LinearLayout? = null //正刻度
    private var llNegativeScale:LinearLayout? = null
    private var stockQuoteRoot:FrameLayout? = null
    private var quoteFragment:DataSpeakingStockFragment? = null
    private var displayMetrics:DisplayMetrics? = null
    //1盈利，2亏损
    private var tabType:Int = 1
    //区间的最大值
    private var justMaxValue=0
    /**
     * Absolute value of the most negative return, used as the divisor for green bar widths;
     * justMaxValue plays the same role for red bars. The scale builders raise both to at least 10.
     */
    private var negativeMinValue=0
    /**
     * Main-looper handler. handleMessage returns false, so this handler only serves posted
     * Runnables.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper(), this)

    companion object Launcher {
        fun launch(context: Context, dataShow:DataShow) {
            val launchIntent = Intent(context, DataSpeakingDetailsActivity::class.java)
            val bundle = Bundle()
            // Stored under the "object" key, which readArguments reads back.
            bundle.putParcelable("object", dataShow)
            launchIntent.putExtras(bundle)
            context.startActivity(launchIntent)
        }
    }

    /**
     * Supplies the activity_data_speaking_details layout id to the base class.
     */
    override fun registerFinishReceiver(): Int {
        return R.layout.activity_data_speaking_details
    }

    override val context: Context
        get() = this

    override fun initContent() {
        loadPresenterData()
    }

    /**
     * The request depends on orgVersionId. Id 1 asks for a flat stock list, answered in
     * onSpeakingStocks. Any other id asks for grouped objects with pre and suf lists, answered in
     * onSpeakingStockObjs. A null id sends no request, so both lists stay empty.
     */
    private fun loadPresenterData(){
        presenter = SpeakingStockPresenter(this)
        if(dataShow?.orgVersionId==null) return
        if(dataShow?.orgVersionId==null || dataShow?.orgVersionId!=1) {
            presenter?.loadSpeakingStockObjs(dataShow?.orgVersionId!!)
        }else{
            presenter?.loadSpeakingStocks(dataShow?.orgVersionId!!)
        }
    }

    /**
     * 主线程执行
     */
    fun postToHandler(r: () -> Unit) {
        // Lets presenter callbacks touch views on the main thread, whatever thread they arrive on.
        getHandler().post(r)
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        dataShow = if (null == bundle) {
            DataShow()
        } else {
            bundle.getParcelable<DataShow>("object") ?: DataShow()
        }
    }

    override fun applyTitleBackground(view: View?) {
        displayMetrics = resources.displayMetrics

        setTitle("数据说话(" + dataShow?.orgVersionName+")")
        //刷选时间
        tvChooseTime = findViewById(R.id.tv_choose_time)
        //年收益率
        tvEarnRateYear = findViewById(R.id.tv_earn_rate_year)
        //支股票
        tvStockNum = findViewById(R.id.tv_stock_num)

        //盈利
        rvJustProfit =  findViewById(R.id.rv_just_profit)
        //亏损
        rvNegativeProfit = findViewById(R.id.rv_negative_profit)

        val tvStockTitle = findViewById<TextView>(R.id.tv_stock_title)
        nestedScrollView = findViewById<NewNestedScrollView>(R.id.nested_scroll_view_id)

        tabLayout = findViewById<LinearLayout>(R.id.sgm_tab_layout_id)
        tab1 = findViewById<UnderlineTextView>(R.id.sgm_tab1_id)
        tab2 = findViewById<UnderlineTextView>(R.id.sgm_tab2_id)
        llJust = findViewById(R.id.ll_just)
        llNegative = findViewById(R.id.ll_negative)
        llJustScale = findViewById(R.id.ll_just_scale)
        llNegativeScale = findViewById(R.id.ll_negative_scale)
        stockQuoteRoot = findViewById(R.id.stock_quote_root_layout_id)

        tvChooseTime?.text = dataShow?.tradeDayLastYear
        // The header picks its summary entry by the same id rule as loadPresenterData: index 0 for
        // id 1, index 1 otherwise. The list must hold that index, or this line throws.
        if(dataShow?.orgVersionId==null || dataShow?.orgVersionId!=1) {
            tvStockNum?.text =
                dataShow?.orgVersionEarnRateVoItemList?.get(1)!!.stockNum.toString() + "支股票"
            tvEarnRateYear?.text = dataShow?.orgVersionEarnRateVoItemList?.get(1)!!.earnRateYear.toString() + "%"
        }else{
            tvStockNum?.text =
                dataShow?.orgVersionEarnRateVoItemList?.get(0)!!.stockNum.toString() + "支股票"
            tvEarnRateYear?.text = dataShow?.orgVersionEarnRateVoItemList?.get(0)!!.earnRateYear.toString() + "%"
        }

        // The adapter starts on an empty list; refreshData and the presenter callbacks swap items
        // in with replaceItems.
        val stockList = mutableListOf<DataSpeakingStockBean>()

        justAdapter =
            object :
                SimpleRecyclerAdapter<DataSpeakingStockBean>(mActivity, R.layout.item_data_speaking_ear, stockList,
                    { view, data, position ->
                        val tvProgress = view.findViewById<TextView>(R.id.tv_progress)
                        val tvStockName = view.findViewById<TextView>(R.id.tv_stock_name)
                        val tvStockCode =  view.findViewById<TextView>(R.id.tv_stock_code)

                        tvProgress.setBackgroundResource(R.drawable.bg_data_speak_progress_red)
                        tvStockName.text = data.stockName
                        tvStockCode.text = data.stockCode
                        val layoutParams = LinearLayout.LayoutParams(ViewUtils.dpToPx(mActivity, 14f),LinearLayout.LayoutParams.WRAP_CONTENT)

                        // The red track is the screen width minus 26dp and 47dp, which is the same
                        // span buildJustScale splits into nine steps.
                        val totalWidth = ViewUtils.getDisplayMetrics(mActivity).widthPixels - ViewUtils.dpToPx(mActivity, 26f) - ViewUtils.dpToPx(mActivity, 47f)
                        //刻度=年收益率/区间的最大值*总的长度
                        val scaleWidth = data?.earnRateYear!!.toDouble() / justMaxValue * totalWidth
                        if(scaleWidth <= ViewUtils.dpToPx(mActivity, 39f)){
                            layoutParams.width = ViewUtils.dpToPx(mActivity, 39f)
                        }else{
                            layoutParams.width = scaleWidth.toInt()
                        }
                        tvProgress.layoutParams = layoutParams
                        // The raw earnRateYear text is shown with % appended.
                        tvProgress.text = data?.earnRateYear+"%"
                    }) {

                fun onItemClick(view: View, data: DataSpeakingStockBean, position: Int) {

                }
            }
        rvJustProfit!!.apply {
            isNestedScrollingEnabled = true
            layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            adapter = justAdapter
        }


        val stockList1 = mutableListOf<DataSpeakingStockBean>()
        negativeAdapter =
            object :
                SimpleRecyclerAdapter<DataSpeakingStockBean>(mActivity, R.layout.item_data_speaking_ear, stockList1,
                    { view, data, position ->
                        val tvProgress = view.findViewById<TextView>(R.id.tv_progress)
                        val tvStockName = view.findViewById<TextView>(R.id.tv_stock_name)
                        val tvStockCode =  view.findViewById<TextView>(R.id.tv_stock_code)

                        tvProgress.setBackgroundResource(R.drawable.bg_data_speak_progress_green)
                        tvStockName.text = data.stockName
                        tvStockCode.text = data.stockCode
                        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(mActivity, 14f))
                        // The green track is the screen width minus 26dp and 58dp.
                        val totalWidth = ViewUtils.getDisplayMetrics(mActivity).widthPixels - ViewUtils.dpToPx(mActivity, 26f) - ViewUtils.dpToPx(mActivity, 58f)
                        //刻度=年收益率/区间的最大值*总的长度
                        val value = if(data?.earnRateYear!!.toDouble()<0) negate(data?.earnRateYear!!.toDouble()) else data?.earnRateYear!!.toDouble()
                        val scaleWidth =value/ negativeMinValue * totalWidth
                        if(scaleWidth <= ViewUtils.dpToPx(mActivity, 39f)){
                            layoutParams.width = ViewUtils.dpToPx(mActivity, 39f)
                        }else{
                            layoutParams.width = scaleWidth.toInt()
                        }
                        tvProgress.layoutParams = layoutParams
                        // The label shows the absolute value as a Double, so "-12.5" becomes
                        // "12.5%" and "-3" becomes "3.0%".
                        val value2 = if(data?.earnRateYear!!.toDouble()<0) negate(data?.earnRateYear!!.toDouble()) else data?.earnRateYear!!.toDouble()
                        tvProgress.text = value2.toString()+"%"
                    }) {

                fun onItemClick(view: View, data: DataSpeakingStockBean, position: Int) {

                }
            }

        rvNegativeProfit!!.apply {
            isNestedScrollingEnabled = true
            layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            adapter = negativeAdapter
        }

        // Scroll handoff. Any scroll of the outer view unbinds the quote fragment and lets the
        // outer view intercept touches again. Reaching the bottom binds the fragment to the outer
        // view's touchInterceptHelper and turns interception off, but only if the fragment reports
        // it can scroll.
        nestedScrollView!!.let {  nestedScrollView ->
            nestedScrollView.setOnScrollBottomListener(object :
                NewNestedScrollView.OnScrollBottomListener {
                override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    PrintUtils.debugLogger.log("再次滚动:" + scrollY)
                    quoteFragment!!.setScrollBinding(
                        false,
                        nestedScrollView.touchInterceptHelper,
                        nestedScrollView
                    )
                    nestedScrollView.touchInterceptHelper.setNeedIntercept(true)
                }

                override fun onScrollBottomReached(view: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    PrintUtils.debugLogger.log("滚动到底部了")
                    if(quoteFragment!!.canScroll()) {
                        quoteFragment!!.setScrollBinding(
                            true,
                            nestedScrollView.touchInterceptHelper,
                            nestedScrollView
                        )
                        nestedScrollView.touchInterceptHelper.setNeedIntercept(false)
                    }
                }

                override fun onScrollPosition(view: View?, scrollState: Int) {

                }


            })
        }

        //设置行情布局的高度
        val height: Int = displayMetrics?.heightPixels!! - ViewUtils.dpToPx(mActivity, 132f)
        // The quote container is the screen height minus 132dp; for example, 2000px at density 3
        // gives 2000 - 396 = 1604px.
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,height.toInt())
        stockQuoteRoot!!.setLayoutParams(layoutParams)
        // Both tabs share the gradient, and tab1 starts selected to match the default tabType of
        // 1.
        tab1!!.setGradientColors(Color.parseColor("#F75C00"), Color.parseColor("#FFA500"))
        tab1!!.isSelected = true
        tab2!!.setGradientColors(Color.parseColor("#F75C00"), Color.parseColor("#FFA500"))
        // Each tab click sets selection and underline on both tabs, stores the tab type and
        // rebuilds the lists from the cached grouped result.
        tab1!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                tab1!!.isSelected = true
                tab2!!.isSelected = false

                tab1!!.setUnderlineVisible(true)
                tab2!!.setUnderlineVisible(false)

                setTabType(1)
                refreshData()
            }
        })

        tab2!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                tab2!!.isSelected = true
                tab1!!.isSelected = false

                tab1!!.setUnderlineVisible(false)
                tab2!!.setUnderlineVisible(true)
                setTabType(2)
                refreshData()
            }
        })

        quoteFragment = DataSpeakingStockFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.stock_quote_root_layout_id,quoteFragment!!)
        // commit schedules the fragment add rather than running it at once.
        transaction.commit()
    }

    /**
     * Rebuilds both lists from the first element of stockBeanList, so onSpeakingStockObjs must
     * already have delivered a non-empty list. Tab 1 reads preList and summary entry 1, and any
     * other tab reads sufList and summary entry 2. Items above 0 go to the red list; zero and
     * below go to the green list.
     */
    fun refreshData(){
        when (tabType) {
            1 -> {
                dataShow?.let {
                    tvStockNum?.text =
                        it.orgVersionEarnRateVoItemList!!.get(1)!!.stockNum.toString() + "支股票"
                    tvEarnRateYear?.text =
                        it.orgVersionEarnRateVoItemList!!.get(1)!!.earnRateYear.toString() + "%"
                    tvEarnRateYear?.setTextColor(Color.parseColor("#F74141"))
                }

                val stockList = mutableListOf<DataSpeakingStockBean>()
                val dataBeanList = mutableListOf<DataSpeakingStockBean>()
                stockBeanList!!.get(0).preList.forEach {
                    if(it.earnRateYear!!.toDouble()>0){
                        stockList.add(it)
                    }else{
                        dataBeanList.add(it)
                    }
                }

                // The first positive item is taken as the largest and the last non-positive item
                // as the most negative, so items must arrive sorted by return, highest first.
                // Bounds are set and scales rebuilt before the adapters refresh, because bar
                // widths read bounds the scale builder may raise. An empty side keeps its previous
                // bound and scale row.
                if(stockList.size>0) {
                    justMaxValue = stockList.get(0).earnRateYear!!.toDouble().toInt()
                    buildJustScale(justMaxValue)
                }
                if(dataBeanList.size>0) {
                    negativeMinValue =
                        negate(dataBeanList.get(dataBeanList.size - 1).earnRateYear!!.toDouble()).toInt()
                    buildNegativeScale(negate(dataBeanList.get(dataBeanList.size - 1).earnRateYear!!.toDouble()).toInt())
                }
                justAdapter!!.replaceItems(stockList)
                justAdapter!!.notifyDataSetChanged()
                negativeAdapter!!.replaceItems(dataBeanList)
                negativeAdapter!!.notifyDataSetChanged()
                //更新行情界面
                updateQuoteVisibility(stockBeanList!!.get(0).preList)
                // On the profit tab the red list is always shown, and the green list only when it
                // has items.
                llJust!!.visibility = View.VISIBLE
                if(dataBeanList.size==0){
                    llNegative!!.visibility = View.GONE
                }else{
                    llNegative!!.visibility = View.VISIBLE
                }
            }

            else -> {
                dataShow?.let {
                    tvStockNum?.text =
                        it.orgVersionEarnRateVoItemList!!.get(2)!!.stockNum.toString() + "支股票"
                    tvEarnRateYear?.text =
                        it.orgVersionEarnRateVoItemList!!.get(2)!!.earnRateYear.toString() + '%'
                    tvEarnRateYear?.setTextColor(Color.parseColor("#28C828"))
                }
                val stockList = mutableListOf<DataSpeakingStockBean>()
                val dataBeanList = mutableListOf<DataSpeakingStockBean>()
                stockBeanList!!.get(0).sufList.forEach {
                    if(it.earnRateYear!!.toDouble()>0){
                        stockList.add(it)
                    }else{
                        dataBeanList.add(it)
                    }
                }

                if(stockList.size>0) {
                    justMaxValue = stockList[0].earnRateYear!!.toDouble().toInt()
                    buildJustScale(justMaxValue)
                }
                if(dataBeanList.size>0) {
                    negativeMinValue =
                        negate(dataBeanList.get(dataBeanList.size - 1).earnRateYear!!.toDouble()).toInt()
                    buildNegativeScale(negate(dataBeanList.get(dataBeanList.size - 1).earnRateYear!!.toDouble()).toInt())
                }
                justAdapter!!.replaceItems(stockList)
                justAdapter!!.notifyDataSetChanged()
                negativeAdapter!!.replaceItems(dataBeanList)
                negativeAdapter!!.notifyDataSetChanged()
                // When a side is empty, its adapter is handed a fresh empty list after the
                // refresh.
                if(stockList.size==0){
                    justAdapter!!.replaceItems(mutableListOf())
                }
                if(dataBeanList.size==0){
                    negativeAdapter!!.replaceItems(mutableListOf())
                }
                updateQuoteVisibility(stockBeanList!!.get(0).sufList)
                // On the loss tab the green list is always shown, and the red list only when it
                // has items.
                llNegative!!.visibility = View.VISIBLE
                if(stockList.size==0){
                    llJust!!.visibility = View.GONE
                }else{
                    llJust!!.visibility = View.VISIBLE
                }
            }
        }
    }

    //设置刻度
    fun buildJustScale(maxValue:Int){
        // Clears old labels so repeated calls don't stack them. Ten labels are then built,
        // stepping by justMaxValue / 9 with integer division; for example, a bound of 45 gives 0,
        // 5%, …, 45%.
        llJustScale!!.removeAllViews()
        var  i = 0
        var levelLength = 0 //分为10等分

        // A bound under 10 is raised to 10 in the field, giving a step of 1 and labels 0 to 9%.
        // That raised value also becomes the red bars' divisor on their next bind.
        if(maxValue < 10){
            justMaxValue = 10
        }
        levelLength = justMaxValue/9
        var totalWidth = ViewUtils.getDisplayMetrics(mActivity).widthPixels - ViewUtils.dpToPx(mActivity, 26f) - ViewUtils.dpToPx(mActivity, 47f)
        val dp21 = ViewUtils.dpToPx(mActivity, 21f)
        val dp8 = ViewUtils.dpToPx(mActivity, 8f)
        // Every label after the first is one ninth of the track width; the first label is a fixed
        // 21dp.
        totalWidth = totalWidth / 9

        var percent = 0
        while (i <= 9){
            val textView = TextView(mActivity)
            val layoutParams = LinearLayout.LayoutParams(totalWidth , LinearLayout.LayoutParams.WRAP_CONTENT)
            if(i==0){
                layoutParams.width = dp21
            }

            // Labels from 100% up are 8dp wider. With a bound of 180 the step is 20, so the labels
            // 100% through 180% get the extra width.
            if(percent>=100) {
                layoutParams.width = dp8 + totalWidth
            }
            textView.layoutParams = layoutParams
            textView.gravity = Gravity.LEFT
            textView.setTextSize(11f)
            // Only the zero label has no % sign.
            if (0 == percent) {
                textView.text = percent.toString()
            } else {
                textView.text = percent.toString() + "%"
            }
            percent = percent+levelLength
            val color = Color.parseColor("#666666")
            textView.setTextColor(color)
            llJustScale!!.addView(textView)
            i++
        }
    }

    //设置刻度
    fun buildNegativeScale(maxValue:Int){
        // Builds the green row the same way on negativeMinValue, with labels written as negative
        // percentages. For example, a bound of 27 gives 0, -3%, …, -27%.
        llNegativeScale!!.removeAllViews()
        var  i = 0
        var levelLength = 0 //分为10等分
        // A bound under 10 is raised to 10 in the field, which the green bars then divide by.
        if(maxValue < 10){
            negativeMinValue = 10
        }
        levelLength = negativeMinValue/9
        var totalWidth = ViewUtils.getDisplayMetrics(mActivity).widthPixels - ViewUtils.dpToPx(mActivity, 26f) - ViewUtils.dpToPx(mActivity, 53f)
        val dp21 = ViewUtils.dpToPx(mActivity, 21f)
        val dp8 = ViewUtils.dpToPx(mActivity, 8f)
        totalWidth = totalWidth / 9

        var percent = 0
        while (i <= 9){
            val textView = TextView(mActivity)
            val layoutParams = LinearLayout.LayoutParams(totalWidth , LinearLayout.LayoutParams.WRAP_CONTENT)
            if(i==0){
                layoutParams.width = dp21
            }

            if(percent>=100) {
                layoutParams.width = dp8 + totalWidth
            }
            textView.layoutParams = layoutParams
            textView.gravity = Gravity.LEFT
            textView.setTextSize(11f)
            if (0== percent) {
                textView.text = percent.toString()
            } else {
                textView.text = "-"+percent.toString() + "%"
            }
            percent += levelLength
            val color = Color.parseColor("#666666")
            textView.setTextColor(color)
            llNegativeScale!!.addView(textView)
            i++
        }
    }

    override fun onSpeakingStockObjs(
        list: List<DataSpeakingStockBeanObj>,
        resultCode: Int,
        msg: String?
    ) {
        // The whole list is cached before posting, so later tab clicks can rebuild from it without
        // a new request. resultCode and msg are not read.
        stockBeanList = list
        postToHandler {
            // An empty list leaves the tab bar, lists and scales as they were.
            if(list.size==0) return@postToHandler
            tabLayout!!.visibility = View.VISIBLE
            val stockList = mutableListOf<DataSpeakingStockBean>()
            val dataBeanList = mutableListOf<DataSpeakingStockBean>()
            // The first load always shows the pre list, which matches tabType 1. Both scales are
            // rebuilt on this path.
            list.get(0).preList.forEach {
                if(it.earnRateYear!!.toDouble()>0){
                    stockList.add(it)
                }else{
                    dataBeanList.add(it)
                }
            }
            if(stockList.size>0) {
                justMaxValue = stockList[0].earnRateYear!!.toDouble().toInt()
                buildJustScale(justMaxValue)
            }
            if(dataBeanList.size>0) {
                negativeMinValue =
                    negate(dataBeanList.get(dataBeanList.size - 1).earnRateYear!!.toDouble()).toInt()
                buildNegativeScale(negativeMinValue)
            }
            justAdapter!!.replaceItems(stockList)
            justAdapter!!.notifyDataSetChanged()
            negativeAdapter!!.replaceItems(dataBeanList)
            negativeAdapter!!.notifyDataSetChanged()
            // On this path the green list is only hidden when empty; it is never set to visible.
            if(dataBeanList.size==0){
                llNegative!!.visibility = View.GONE
            }

            // The quote fragment gets the same pre list, and its container is hidden when that
            // list is empty.
            updateQuoteVisibility(list.get(0).preList)
        }
    }

    /**
     * Shows the quote container only when there are stocks, but passes the list to the fragment
     * even when it is empty.
     */
    fun updateQuoteVisibility(list:List<DataSpeakingStockBean>){
        if(list.size>0){
            stockQuoteRoot!!.visibility = View.VISIBLE
        }else{
            stockQuoteRoot!!.visibility = View.GONE
        }
        quoteFragment!!.addStocks(list)
    }


    /**
     * Handles the flat list for orgVersionId 1. It does the same sign split and bound setup as the
     * grouped path, but it neither caches the list nor changes the tab bar or list visibility.
     */
    override fun onSpeakingStocks(
        list: List<DataSpeakingStockBean>,
        resultCode: Int,
        msg: String?
    ) {
        PrintUtils.debugLogger.log("数据量View："+list.size)
        postToHandler{
            val justStockList = mutableListOf<DataSpeakingStockBean>()
            val negativeStockList = mutableListOf<DataSpeakingStockBean>()
            list.forEach {
                if(it.earnRateYear!!.toDouble()>0){
                    justStockList.add(it)
                }else{
                    negativeStockList.add(it)
                }
            }

            if(justStockList.size>0) {
                justMaxValue = justStockList[0].earnRateYear!!.toDouble().toInt()
                buildJustScale(justMaxValue)
            }
            if(negativeStockList.size>0) {
                negativeMinValue =
                    negate(negativeStockList.get(negativeStockList.size - 1).earnRateYear!!.toDouble()).toInt()
                buildNegativeScale(negate(negativeStockList.get(negativeStockList.size - 1).earnRateYear!!.toDouble()).toInt())
            }

            justAdapter!!.replaceItems(justStockList)
            justAdapter!!.notifyDataSetChanged()
            negativeAdapter!!.replaceItems(negativeStockList)
            negativeAdapter!!.notifyDataSetChanged()

            updateQuoteVisibility(list)
        }
    }

    fun negate(value: Double): Double {
        // Arithmetic negation, so -12.5 gives 12.5 and 0 gives 0.0.
        return 0 - value
    }

    fun setTabType(tabType:Int){
        this.tabType = tabType
    }

    /**
     * Sets the bound directly, without the minimum of 10 the scale builders apply; the next bar
     * bind divides by it.
     */
    fun setJustMaxValue(justMaxValue:Int){
        this.justMaxValue = justMaxValue
    }

    fun setNegativeMinValue(negativeMinValue: Int){
        this.negativeMinValue = negativeMinValue
    }

    /**
     * Recreates the main-looper handler if the field has been cleared to null.
     */
    fun getHandler(): Handler {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper(), this)
        }
        return handler!!
    }

    /**
     * Returning false passes messages on to Handler's own handling; this class only posts
     * Runnables.
     */
    override fun handleMessage(msg: Message): Boolean {
        return false
    }

    fun getJustMaxValue(): Int{
        return justMaxValue
    }

    fun getNegativeMinValue(): Int {
        return negativeMinValue
    }
}
