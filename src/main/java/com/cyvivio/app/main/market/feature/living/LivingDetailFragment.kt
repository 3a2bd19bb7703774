/*
 * Shows one live-room topic as a chat-style message list that keeps pulling newer messages.
 * restoreState reads the topic and two flags from the keys newInstance writes and builds the image
 * helper. initViews then creates an AutoRefreshThread whose callback fetches messages and appends
 * them at the bottom. Both that callback and onLoaded, which handles the first fetch started by
 * loadData with the fragment as listener, pass the last message's pushTime to setInterval, and the
 * next request is sent with that interval. Lifecycle and visibility callbacks pause, resume or
 * stop the thread.
 */
package com.cyvivio.app.main.market.feature.living

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback.SimpleListener
import app.util.AccountManager
import app.util.AppUtil
import app.util2.DateTimeUtils
import app.util2.NumberUtils
import app.util2.ViewUtils
import com.cyvivio.app.base.recycler.AbsRecyclerFragment
import com.cyvivio.app.base.recycler.BaseListAdapter
import com.cyvivio.app.base.recycler.ColorDividerDecoration
import com.cyvivio.app.main.market.feature.AutoRefreshThread
import com.cyvivio.app.main.market.feature.Emoticons
import com.cyvivio.app.main.market.feature.LivingRecordActivity
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.aistrategy.ChatImageHelper
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.widget.ChatLinearLayout
import com.cyvivio.app.widget.RoundCornerImageView
import dz.astock.shiji.R

class LivingDetailFragment : AbsRecyclerFragment<Living>() {

    /**
     * Always non-null after restoreState, which falls back to an empty LivingTitle; its id keys
     * every request and its name labels the thread and controls the enter button.
     */
    private var livingTitle: LivingTitle? = null
    /**
     * Null until initViews runs, so the ?. calls in earlier lifecycle callbacks do nothing.
     */
    private var refreshThread: AutoRefreshThread? = null
    /**
     * While this is null, row binding skips loading avatars and image grids.
     */
    private var imageLoader: ChatImageHelper? = null
    /**
     * When false, the thread starts paused and no first fetch runs until the first onShown.
     */
    private var needRequestData = true
    private var showEnterButton = true

    /**
     * Uses 0 for a missing topic id or thread interval; the result goes to onLoaded, which moves
     * the interval forward.
     */
    private fun loadData() {
        livingRepository.getLastDayList(
            requireContext(),
            livingTitle?.id ?: 0,
            refreshThread?.getInterval() ?: 0,
            this
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Timed fetching ends with the view that its callback writes into.
        refreshThread?.stopRefresh()
    }

    override fun onStart() {
        super.onStart()

        // Timed fetching runs only between onStart and onStop, which pauses it again.
        refreshThread?.resumeRefresh()
    }

    override fun onStop() {
        super.onStop()

        refreshThread?.pause()
    }

    override fun initViews() {
        val topicId = livingTitle?.id ?: 0
        adapter?.setHasMore(false)
        // The thread is created paused exactly when needRequestData is false; the lambda receives
        // a topic id and an interval from the thread and performs one fetch with them.
        refreshThread = AutoRefreshThread("${livingTitle?.name}直播间", topicId, 0, paused = !needRequestData)
            { topicId, interval ->
                livingRepository.getLastDayList(
                    requireContext(),
                    topicId,
                    interval,
                    object : SimpleListener<Living>(){
                        override fun onList(list: MutableList<Living>?, code: Int, msg: String?) {
                            // A null or empty batch changes nothing, so the interval stays at its
                            // last value.
                            if (list.isNullOrEmpty()){
                                return
                            }

                            // A result that arrives after the view is gone is dropped.
                            if (view != null){
                                post(Runnable {
                                    // The last element is taken as the newest: a batch ending with
                                    // pushTime "500" makes the next request use interval 500.
                                    if (list.size > 0){
                                        val fastLiving = list.get(list.size - 1)
                                        refreshThread?.setInterval(NumberUtils.parseLong(fastLiving.pushTime))
                                    }
                                    // The list then scrolls to the last data row so the newest
                                    // message stays visible.
                                    adapter.addItems(list, true)
                                    recyclerView.scrollToPosition(adapter.dataCount - 1)
                                })
                            }
                        }
                    })
            }
        // The same theme color is used for the divider in initActivity, so gaps between rows blend
        // into the background.
        val color = ViewUtils.getThemeColor(context, R.attr.living_sub_bg)
        recyclerView.setBackgroundColor(color)
        refreshLayout?.setBackgroundColor(color)
        // The thread is started even when paused, but the first fetch runs only when
        // needRequestData is true.
        refreshThread!!.start()
        if (needRequestData){
            loadData()
        }
    }

    /**
     * Initialized during construction despite its position, so it is ready before initViews or
     * loadData can run.
     */
    private val livingRepository = LivingApi()

    /**
     * Returns the list's item decoration: a 10dp divider in the sub background color.
     */
    override fun initActivity(): RecyclerView.ItemDecoration {
        return ColorDividerDecoration(ViewUtils.getThemeColor(context, R.attr.living_sub_bg),
            ViewUtils.dpToPx(context, 10f))
    }

    override fun createAdapter(): BaseListAdapter<Living, *> {
        val list = ArrayList<Living>()
        return object : BaseListAdapter<Living, LivingViewHolder>(context, list){
            override fun onBindItem(holder: LivingViewHolder, position: Int) {
                val living = getItem(position)
                // A row is a teacher message only when sender is 0 and teacherId is positive:
                // sender 0 with teacherId 12 is a teacher, while sender 0 with teacherId 0 counts
                // as a user.
                val isUser = !(living.sender == 0 && living.teacherId > 0)
                val rightContentColor = ViewUtils.getThemeColor(context, R.attr.living_chat_content_bg_user)
                val normalTextColor = ViewUtils.getThemeColor(context, R.attr.living_chat_content_user)
                // Both branches use the same bubble color; only the bubble side and the mark
                // differ.
                if (isUser){
                    holder.contentLayout.setRightBubbleColor(rightContentColor)
                    holder.markView.visibility = View.GONE
                }else{
                    holder.contentLayout.setLeftBubbleColor(rightContentColor)
                    holder.markView.visibility = View.VISIBLE

                    // For teacher rows, the mark is hidden only for this one exact teacher name.
                    if (living.teacherName == "世基官方"){
                        holder.markView.visibility = View.GONE
                    }else{
                        holder.markView.visibility = View.VISIBLE
                    }
                }

                holder.titleView.text = living.teacherName
                holder.timeView.text = LivingApi.formatTime(living.pushTime.toLong())

                holder.contentView.setText(
                    Emoticons.replaceEmoticons(context,
                        living.message ?: ""))
                holder.contentView.setTextColor(normalTextColor)
                // A null or empty message hides the text view, although it still receives an empty
                // string.
                holder.contentView.visibility = if (TextUtils.isEmpty(living.message))  View.GONE else View.VISIBLE

                // The listener is set on every bind and replaces the one a recycled holder had.
                holder.headView.setOnClickListener(View.OnClickListener {
                    AppUtil.openGreatMaster(context, living)
                })

                // 回复消息
                if (living.fromMessage != null){
                    holder.fromMessageLayout.visibility = View.VISIBLE
                    val fromMessage = living.fromMessage!!
                    // A null or empty teacherName falls back to the quoted sender's name.
                    if (fromMessage.teacherName != null && fromMessage.teacherName != ""){
                        holder.fromMessageTitle.text = fromMessage.teacherName
                    }else{
                        holder.fromMessageTitle.text = fromMessage.name
                    }

                    holder.fromMessageTime.setText(DateTimeUtils.formatMillis(NumberUtils.parseLong(fromMessage.createTime), "HH:mm:ss"))

                    holder.fromMessageContent.setText(
                        Emoticons.replaceEmoticons(context,
                            fromMessage.message ?: ""))

                    val fromMessageImgs = fromMessage.imgs
                    // Quoted images pass an extra size of 80 to the grid; the main grid call below
                    // leaves it out.
                    if (fromMessageImgs != null && !fromMessageImgs.isEmpty()){
                        holder.fromMessageRv.visibility = View.VISIBLE
                        imageLoader?.showImageGrid(fromMessageImgs, holder.fromMessageRv, 80f)
                    }else{
                        holder.fromMessageRv.visibility = View.GONE
                    }
                }else{
                    // Every branch sets visibility explicitly so a recycled holder never shows an
                    // earlier row's quote.
                    holder.fromMessageLayout.visibility = View.GONE
                }

                if (!TextUtils.isEmpty(living.header)){
                    imageLoader?.loadHeader(holder.headView, living.header)
                }else{
                    // The tag and bitmap are both cleared so a reused holder shows no earlier
                    // avatar.
                    holder.headView.tag = null
                    holder.headView.setImageBitmap(null)
                }

                if (living.imgs != null && !living.imgs!!.isEmpty()){
                    holder.imageRv.visibility = View.VISIBLE
                    imageLoader?.showImageGrid(living.imgs!!, holder.imageRv)
                }else{
                    holder.imageRv.visibility = View.GONE
                }
            }

            // The layout choice uses sender alone: any nonzero sender gets type 1 and the "my"
            // layout. A row with sender 0 and teacherId 0 therefore gets the other layout but a
            // right-side bubble.
            override fun getItemType(position: Int): Int {
                return if (getItem(position).sender != 0) 1 else super.getItemType(
                    position)
            }

            override fun onCreateItem(parent: ViewGroup, viewType: Int): LivingViewHolder {
                val layoutId = if (viewType == 1) R.layout.item_home_living_my_detail else R.layout.item_home_living_detail
                return LivingViewHolder(LayoutInflater.from(mActivity).inflate(layoutId, parent, false))
            }

        }
    }

    override fun onHidden(isHidden: Boolean) {
        super.onHidden(isHidden)
        // A hidden fragment stops timed fetching until onShown.
        refreshThread?.pause()
    }

    override fun onShown(isShow: Boolean) {
        super.onShown(isShow)
        refreshThread?.resumeRefresh()

        // This is a deferred first load: a fragment created with needRequestData false fetches
        // once on its first show and not on later shows.
        if (!needRequestData){
            needRequestData = true

            loadData()
        }
    }

    /**
     * Every id is looked up for both view types, so both item layouts need all of them: a missing
     * id gives null to a non-null property and throws on construction.
     */
    class LivingViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val rootLayout: View = itemView.findViewById(R.id.home_living_root_layout_id)
        var contentLayout: ChatLinearLayout = itemView.findViewById(R.id.living_content_layout_id)
        var titleView: TextView = itemView.findViewById(R.id.living_title_id)
        var timeView: TextView = itemView.findViewById(R.id.living_time_id)
        var contentView: TextView = itemView.findViewById(R.id.living_content_id)
        var headView: RoundCornerImageView = itemView.findViewById(R.id.living_head_id)
        var markView: TextView = itemView.findViewById(R.id.living_mark_id)
        val imageRv: RecyclerView = itemView.findViewById(R.id.living_content_image_rv_id)

        // 回复消息
        val fromMessageLayout: View = itemView.findViewById(R.id.living_from_message_layout_id)
        val fromMessageTitle: TextView = itemView.findViewById(R.id.living_from_message_title_id)
        val fromMessageTime: TextView = itemView.findViewById(R.id.living_from_message_time_id)
        val fromMessageContent: TextView = itemView.findViewById(R.id.living_from_message_content_id)
        val fromMessageRv: RecyclerView = itemView.findViewById(R.id.living_from_message_rv_id)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)

        // With no bundle, this gives an empty topic, fetching on and the button shown.
        livingTitle = savedInstanceState?.getParcelable("object") ?: LivingTitle()
        needRequestData = savedInstanceState?.getBoolean("need_request_data") ?: true
        showEnterButton = savedInstanceState?.getBoolean("arg") ?: true

        val mainLooper = Looper.getMainLooper()
        val handler = Handler(mainLooper)
        // The helper gets a handler bound to the main looper.
        imageLoader = ChatImageHelper(requireContext(), handler)


    }

    companion object {
        /**
         * The keys must match the ones restoreState reads: "object", "need_request_data" and
         * "arg".
         */
        fun newInstance(livingTitle: LivingTitle, needRequestData: Boolean, showEnterButton: Boolean): LivingDetailFragment {
            return LivingDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("object", livingTitle)
                    putBoolean("need_request_data", needRequestData)
                    putBoolean("arg", showEnterButton)
                }
            }
        }
    }

    override fun onLoadMoreItem(item: Living?) {

    }

    /**
     * The thread's interval is reset before fetching, so a pull-to-refresh request does not start
     * from the last pushTime.
     */
    override fun onRefresh() {
        refreshThread?.resetInterval()
        loadData()
    }

    override fun bindViews(view: View?) {
        super.bindViews(view)
        // The bottom button is added only when it is requested and pay is not enabled.
        if (showEnterButton && !AccountManager.isPayEnabled(context)) {
            applyStatusBar(view)
        }
    }

    /**
     * Adds a 52dp button bar at the bottom of the root and gives the list an equal bottom margin
     * so the last row is not covered. The root must be a FrameLayout and the list's params
     * FrameLayout.LayoutParams, or the cast throws.
     */
    private fun applyStatusBar(view: View?){
        val rootLayout: FrameLayout = view!!.findViewById(R.id.recycle_view_root_layout_id)
        val buttonLayout = LayoutInflater.from(context).inflate(R.layout.item_living_bottom_button, rootLayout, false)
        val buttonView = buttonLayout.findViewById<TextView>(R.id.enter_chat_room_id)

        val buttonLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 52f))
        buttonLayoutParams.gravity = Gravity.BOTTOM

        rootLayout.addView(buttonLayout, buttonLayoutParams)
        val recycleViewLayoutParams = recyclerView.layoutParams as FrameLayout.LayoutParams
        recycleViewLayoutParams.bottomMargin = ViewUtils.dpToPx(context, 52f)

        // For the fixed name, the bar is still added and takes space, but the button itself is
        // hidden.
        if (livingTitle!!.name == "世基官方"){
            buttonView.visibility = View.GONE
        }else{
            buttonView.visibility = View.VISIBLE
        }
        buttonView.setOnClickListener {
            LivingRecordActivity.start(requireContext(), livingTitle)
        }
    }

    /**
     * Page and hasMore are ignored; only the last item's pushTime is used, and it becomes the
     * thread's next interval.
     */
    override fun onLoaded(data: MutableList<Living>?, currentPage: Int, hasMore: Boolean) {
        if (data != null && data.size > 0){
            val fastLiving = data.lastOrNull()
            refreshThread?.setInterval(NumberUtils.parseLong(fastLiving?.pushTime))
        }
    }
}
