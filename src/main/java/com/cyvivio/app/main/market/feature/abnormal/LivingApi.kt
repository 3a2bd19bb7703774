/*
 * Wraps the live-streaming HTTP endpoints: teacher article and video lists, text-live lists,
 * teacher and employee chat rooms, chat config, image upload, like counts, course info and live
 * notices. Each request method starts a QueryBuilder with the session code and adds its own
 * fields. It joins AppConfig's fallback base URL with a fixed path and sends the request through
 * HttpUtils, as a GET query string or a POST form. The callback classes turn the JSON reply into
 * entities and report to the caller's listener. The companion object holds a process-wide bitmap
 * cache and the date helpers used to display and range-check live times.
 */
package com.cyvivio.app.main.market.feature.abnormal

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import app.callback.KeyedResultListener
import app.callback.ListResponseHandler
import app.callback.ListResultHandler
import app.callback.ListResultListener
import app.net.HttpUtils
import app.net.JsonResponseListener
import app.net.ListResponseListener
import app.net.QueryBuilder
import app.net.ResponseCallbackAdapter
import app.util.AccountManager
import app.util2.DateTimeUtils
import app.util2.EncodingUtils
import app.util2.JsonUtils
import app.util2.PrintUtils
import com.cyvivio.app.base.AppConfig
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingChat
import com.cyvivio.app.main.market.feature.entity.LivingClassDetail
import com.cyvivio.app.main.market.feature.entity.LivingFlow
import com.cyvivio.app.main.market.feature.entity.LivingPageParam
import com.cyvivio.app.main.market.feature.entity.LivingTeacherVideoArticle
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.entity.LivingUploadImage
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * 直播相关网络请求
 */
class LivingApi {
    /**
     * 获取文章列表
     */
    fun getArticleList(
        c: Context, teacherId: Int, pageNum: Int, pageSize: Int,
        listener: ListResultListener<LivingTeacherVideoArticle>?
    ) {
        // A teacherId of 0 means no teacherId key is sent, so the request is not tied to one
        // teacher; for example, teacherId 12 with pageNum 1 and pageSize 20 sends teacherId,
        // pageNum and pageSize after the sessionCode.
        val param = QueryBuilder()
        param.add("sessionCode", AccountManager.getSessionCode(c))
        if (teacherId != 0) {
            param.add("teacherId", teacherId)
        }
        param.add("pageNum", pageNum)
        param.add("pageSize", pageSize)
        val url =
            AppConfig.getFallbackBaseUrl() + "/shijiservice/liveTeacher/articleList"
        // The reply is parsed by TeacherArticleCallback, so an empty "list" reaches the listener
        // as onFailure, not as an empty onList.
        HttpUtils.getRequest(url, param.toQueryString(), createArticleCallback(listener))
    }

    /**
     * 获取视频列表
     */
    fun getVideoList(
        c: Context, teacherId: Int, pageNum: Int, pageSize: Int,
        listener: ListResultListener<LivingTeacherVideoArticle>?
    ) {
        // Same query rules as getArticleList, including the teacherId 0 skip; only the path
        // differs. Videos are parsed into the same LivingTeacherVideoArticle type by the same
        // callback.
        val param = QueryBuilder()
        param.add("sessionCode", AccountManager.getSessionCode(c))
        if (teacherId != 0) {
            param.add("teacherId", teacherId)
        }
        param.add("pageNum", pageNum)
        param.add("pageSize", pageSize)
        val url =
            AppConfig.getFallbackBaseUrl() + "/shijiservice/liveTeacher/videoList"
        HttpUtils.getRequest(url, param.toQueryString(), createArticleCallback(listener))
    }

    /**
     * 获取图文直播列表（前6条）
     */
    fun getTopTextLiveList(
        c: Context, listener: (List<Living>?, code: Int, msg: String?) -> Unit
    ) {
        val param = QueryBuilder()
        param.add("sessionCode", AccountManager.getSessionCode(c))
        // The count is fixed at 6 here; the paged getTeacherTextLiveList hits the same path
        // without "top".
        param.add("top", 6)
        val url =
            AppConfig.getFallbackBaseUrl() + "/shijiservice/textLive/list"
        // LivingListListener turns the Kotlin lambda into a ListResultHandler. The same instance
        // is passed to LivingListHandler in both constructor slots.
        val callback = LivingListListener(listener)
        HttpUtils.getRequest(
            url,
            param.toQueryString(),
            LivingListHandler(callback, callback)
        )
    }

    /**
     * Fetches the chat room config as a list of strings; the same listener goes into both
     * ChatConfigCallback slots, and the callback in turn fills both ChatConfigHandler slots.
     */
    fun getChatConfig(c: Context, listener: ListResultListener<String>?) {
        val param = QueryBuilder()
        param.add("sessionCode", AccountManager.getSessionCode(c))
        val url =
            AppConfig.getFallbackBaseUrl() + "/shijiservice/teacherChatRoom/getChatConfig"
        val callback = ChatConfigCallback(listener, listener)
        HttpUtils.getRequest(
            url,
            param.toQueryString(),
            ChatConfigHandler(callback, callback)
        )
    }


    /**
     * Loads one page of teacher chat room messages. The customer id is read before sending,
     * because the callback needs it to mark which messages the current user sent.
     */
    fun getChatMessageList(
        context: Context, pageNum: Int, pageSize: Int, roomId: Int, showType: Int,
        updateTime: Long, sendEndTime: Long, listener: KeyedResultListener<Living, LivingPageParam>?
    ) {
        val sessionCode = AccountManager.getSessionCode(context)
        val customerId = AccountManager.getCustomerId(context)
        val param = QueryBuilder()
        param.add("sessionCode", sessionCode)
        param.add("pageNum", pageNum)
        param.add("pageSize", pageSize)
        param.add("roomId", roomId)
        param.add("showType", showType)
        // showStatus is always sent as 1; the caller cannot change it through this method.
        param.add("showStatus", 1)
        // A zero updateTime or sendEndTime leaves that key out, so 0 stands for "no bound" rather
        // than the epoch.
        if(updateTime != 0L){
            param.add("updateTime", updateTime)
        }
        if(sendEndTime != 0L){
            param.add("sendEndTime", sendEndTime)
        }

        val url =
            AppConfig.getFallbackBaseUrl() + "/shijiservice/teacherChatRoom/getMessageList"
        // This request is a POST form built with build(), unlike the GET calls above that use
        // toQueryString().
        HttpUtils.postForm(url, param.build(), ChatMessageListCallback(customerId, listener))
    }

    /**
     * Uses the same textLive/list path as getTopTextLiveList, but it is paged and optionally
     * filtered by teacher. It is parsed by LivingListCallback instead of the ListResponseListener
     * path.
     */
    fun getTeacherTextLiveList(
        c: Context, teacherId: Int, pageNum: Int, pageSize: Int,
        listener: ListResultListener<Living>?
    ) {
        val param = QueryBuilder()
        param.add("sessionCode", AccountManager.getSessionCode(c))
        if (teacherId != 0) {
            param.add("teacherId", teacherId)
        }
        param.add("pageNum", pageNum)
        param.add("pageSize", pageSize)
        val url =
            AppConfig.getFallbackBaseUrl() + "/shijiservice/textLive/list"
        HttpUtils.getRequest(url, param.toQueryString(), createLivingCallback(listener))
    }

    /**
     * 直播老师列表数据
     */
    fun getLivingTitleList(
        c: Context, bigCoffee: Int, listener: ListResultListener<LivingTitle>?
    ) {
        val builder = QueryBuilder()
        builder.add("sessionCode", AccountManager.getSessionCode(c))
        // bigCoffee is sent only when it equals 1; 0, 2 or any other value leaves the key out
        // entirely.
        if (bigCoffee == 1) {
            builder.add("bigCoffee", bigCoffee)
        }
        val callback = LivingTitleCallback(listener, listener)
        HttpUtils.getRequest(
            AppConfig.getFallbackBaseUrl() + "/shijiservice/liveTeacher/list",
            builder.toQueryString(), LivingTitleHandler(callback, callback)
        )
    }

    /**
     * 获取实时风向标
     */
    fun getCourseList(
        context: Context,
        listener: ListResultListener<LivingFlow>?
    ) {
        val url = AppConfig.getFallbackBaseUrl() + "/shijiservice/liveTeacher/courseList"
        val sessionCode = AccountManager.getSessionCode(context)
        val builder = QueryBuilder()
        builder.add("sessionCode", sessionCode)
        // LivingFlowHandler receives the listener plus a new ListResponseHandler wrapping it, with
        // the async flag set to true.
        HttpUtils.postForm(
            url, builder.build(), LivingFlowHandler(
                listener,
                ListResponseHandler(listener), true
            )
        )
    }

    /**
     * 获取查看图文直播详情
     */
    fun getLastDayList(
        c: Context,
        id: Int,
        pushTime: Long,
        listener: ListResultListener<Living>?
    ) {
        val builder = QueryBuilder()
        builder.add("sessionCode", AccountManager.getSessionCode(c))
        // teacherId is always added here, even when id is 0, unlike the list methods above that
        // skip a zero teacher.
        builder.add("teacherId", id)
        // pushTime 0 is omitted, matching the zero-means-absent rule used for the chat time
        // bounds.
        if (pushTime != 0L) {
            builder.add("pushTime", pushTime)
        }
        val callback = LastDayListCallback(listener, listener)
        HttpUtils.getRequest(
            AppConfig.getFallbackBaseUrl() + "/shijiservice/textLive/selectLastDayList",
            builder.toQueryString(), LastDayListHandler(callback, callback)
        )
    }

    /**
     * Kept beside createArticleCallback so both list requests build their parser the same way.
     */
    private fun createLivingCallback(listener: ListResultListener<Living>?): JsonResponseListener {
        return LivingListCallback(listener)
    }

    /**
     * Parses a reply whose "list" array holds text-live items into Living beans and reports them
     * through ListResultListener.
     */
    class LivingListCallback(private val listener: ListResultListener<Living>?) :
        JsonResponseListener() {
        override fun onSuccess(json: JSONObject?) {
            try {
                val array: JSONArray? = json?.optJSONArray("list")
                // A missing "list" key, or a null json, gives size 0, which falls through to the
                // empty-list failure below.
                val size = if (array != null) array.length() else 0
                val list: MutableList<Living> = ArrayList()
                for (i in 0 until size) {
                    // optJSONObject returns null for entries that are not objects, and these are
                    // skipped rather than failing the page.
                    val obj2 = array?.optJSONObject(i)
                    if (obj2 != null) {
                        val bean: Living? = JsonUtils.fromJson(
                            obj2.toString(),
                            Living::class.java
                        )
                        if (bean != null) {
                            list.add(bean)
                        }
                    }
                }
                // Zero rows, and rows that all failed to parse, both end here, so the listener
                // sees onFailure with the base class message in either case.
                if (list.isEmpty()) {
                    listener?.onFailure(message)
                } else {
                    // The listener always gets code 0 on success, whatever code the reply carried.
                    listener?.onList(list, 0, message)
                }
            } catch (e: Exception) {
                if (listener != null) {
                    // The exception text is appended after ">>" to the server message, so both
                    // show in one failure string.
                    listener.onFailure("$message>>$e")
                }
            }
        }

        /**
         * Transport or server errors pass through unchanged with their own code and message.
         */
        override fun onError(code: Int, msg: String?) {
            listener?.onError(code, msg)
        }
    }

    /**
     * Handles the reply for getLastDayList through ListResponseListener; callback1 is the handler
     * handed to the base class.
     */
    class LastDayListHandler(callback: LastDayListCallback, callback1: ListResultHandler<Living>?) :
        ListResponseListener<Living>(callback1) {
    }

    /**
     * Hands listener2 to ListResponseHandler; getLastDayList passes the same listener in both
     * slots.
     */
    class LastDayListCallback(
        listener: ListResultListener<Living>?,
        listener2: ListResultListener<Living>?
    ) :
        ListResponseHandler<Living>(listener2) {
    }

    /**
     * Same parsing and failure rules as LivingListCallback, but each item becomes a
     * LivingTeacherVideoArticle.
     */
    class TeacherArticleCallback(private val listener: ListResultListener<LivingTeacherVideoArticle>?) :
        JsonResponseListener() {
        override fun onSuccess(json: JSONObject?) {
            try {
                val array: JSONArray? = json?.optJSONArray("list")
                val size = if (array != null) array.length() else 0
                val list: MutableList<LivingTeacherVideoArticle> = ArrayList()
                for (i in 0 until size) {
                    val obj2 = array?.optJSONObject(i)
                    if (obj2 != null) {
                        val bean: LivingTeacherVideoArticle? =
                            JsonUtils.fromJson(
                                obj2.toString(),
                                LivingTeacherVideoArticle::class.java
                            )
                        if (bean != null) {
                            list.add(bean)
                        }
                    }
                }
                if (list.isEmpty()) {
                    listener?.onFailure(message)
                } else {
                    listener?.onList(list, 0, message)
                }
            } catch (e: Exception) {
                if (listener != null) {
                    listener.onFailure("$message>>$e")
                }
            }
        }

        override fun onError(code: Int, msg: String?) {
            listener?.onError(code, msg)
        }
    }

    private fun createArticleCallback(listener: ListResultListener<LivingTeacherVideoArticle>?): JsonResponseListener {
        return TeacherArticleCallback(listener)
    }

    /**
     * Parses a teacher chat room page for getMessagePageList. It returns the Living items together
     * with the paging fields as a LivingPageParam.
     */
    class LivingChatPageCallback(
        private val customerId: Int,
        private val listener: KeyedResultListener<Living, LivingPageParam>?
    ) : JsonResponseListener() {

        override fun onSuccess(json: JSONObject?) {
            try {
                val param = LivingPageParam()
                // optInt yields 0 for a missing key; if json itself is null, all four paging
                // fields stay null.
                param.pageIndex = json?.optInt("pageIndex")
                param.pageSize = json?.optInt("pageSize")
                param.total = json?.optInt("total")
                param.totalPage = json?.optInt("totalPage")
                val array: JSONArray? = json?.optJSONArray("list")
                val size = if (array != null) array.length() else 0
                val list: MutableList<Living> = ArrayList()
                for (i in 0 until size) {
                    val obj2 = array?.optJSONObject(i)
                    if (obj2 != null) {
                        val bean: LivingChat? =
                            JsonUtils.fromJson(
                                obj2.toString(),
                                LivingChat::class.java
                            )
                        if (bean != null) {
                            // sender stays 0 unless the item has type 3 and its fromId equals the
                            // current customer. For example, with customerId 42, type 3 and fromId
                            // 42 give sender 42, while type 3 and fromId 7, or type 1 and fromId
                            // 42, give 0.
                            var sender = 0
                            if (bean.type == 3) { //消息为自己发送的聊天室
                                if (bean.fromId == customerId) {
                                    sender = customerId
                                }
                            }
                            // toLiving builds the display item; sender is set afterwards, so any
                            // sender value toLiving chose is replaced.
                            val living = bean.toLiving()
                            living.sender = sender
                            list.add(living)
                        }
                    }
                }
                // As in the list callbacks, an empty page goes to onFailure, and the paging data
                // is dropped in that case.
                if (list.isEmpty()) {
                    listener?.onFailure(message)
                } else {
                    listener?.onSuccess(list, param, 0, message)
                }
            } catch (e: Exception) {
                if (listener != null) {
                    listener.onFailure("$message>>$e")
                }
            }
        }

        override fun onError(code: Int, msg: String?) {
            listener?.onError(code, msg)
        }
    }

    /**
     * Parses an employee chat room page with the same paging and sender rules. It builds each
     * Living through the full constructor instead of toLiving.
     */
    class EmployeeChatPageCallback(
        private val customerId: Int,
        private val listener: KeyedResultListener<Living, LivingPageParam>?
    ) : JsonResponseListener() {

        override fun onSuccess(json: JSONObject?) {
            try {
                val param = LivingPageParam()
                param.pageIndex = json?.optInt("pageIndex")
                param.pageSize = json?.optInt("pageSize")
                param.total = json?.optInt("total")
                param.totalPage = json?.optInt("totalPage")
                val array: JSONArray? = json?.optJSONArray("list")
                val size = if (array != null) array.length() else 0
                val list: MutableList<Living> = ArrayList()
                for (i in 0 until size) {
                    val obj2 = array?.optJSONObject(i)
                    if (obj2 != null) {
                        val bean: LivingChat? =
                            JsonUtils.fromJson(
                                obj2.toString(),
                                LivingChat::class.java
                            )
                        if (bean != null) {
                            var sender = 0
                            if (bean.type == 3) { //消息为自己发送的聊天室
                                if (bean.fromId == customerId) {
                                    sender = customerId
                                }
                            }
                            // updateTime and createTime are turned into strings with toString(),
                            // so the Living holds their text form, not the raw values.
                            val living = Living(
                                bean.fromId,
                                bean.name,
                                bean.message,
                                bean.updateTime.toString(),
                                bean.header,
                                bean.imgs,
                                sender,
                                bean.type,
                                false,
                                bean.showStatus,
                                bean.createTime.toString(),
                                bean.id
                            )
                            list.add(living)
                        }
                    }
                }
                if (list.isEmpty()) {
                    listener?.onFailure(message)
                } else {
                    listener?.onSuccess(list, param, 0, message)
                }
            } catch (e: Exception) {
                if (listener != null) {
                    listener.onFailure("$message>>$e")
                }
            }
        }

        override fun onError(code: Int, msg: String?) {
            listener?.onError(code, msg)
        }
    }


    /**
     * Same logic as LivingChatPageCallback; getChatMessageList uses it for the getMessageList
     * path.
     */
    class ChatMessageListCallback(
        private val customerId: Int,
        private val listener: KeyedResultListener<Living, LivingPageParam>?) : JsonResponseListener() {
        override fun onSuccess(json: JSONObject?) {
            try {
                val param = LivingPageParam()
                param.pageIndex = json?.optInt("pageIndex")
                param.pageSize = json?.optInt("pageSize")
                param.total = json?.optInt("total")
                param.totalPage = json?.optInt("totalPage")
                val array: JSONArray? = json?.optJSONArray("list")
                val size = if (array != null) array.length() else 0
                val list: MutableList<Living> = ArrayList()
                for (i in 0 until size) {
                    val obj2 = array?.optJSONObject(i)
                    if (obj2 != null) {
                        val bean: LivingChat? =
                            JsonUtils.fromJson(
                                obj2.toString(),
                                LivingChat::class.java
                            )
                        if (bean != null) {
                            var sender = 0
                            if( bean.type == 3){ //消息为自己发送的聊天室
                                if(bean.fromId == customerId){
                                    sender = customerId
                                }
                            }
                            val living = bean.toLiving()
                            living.sender = sender
                            list.add(living)
                        }
                    }
                }
                if (list.isEmpty()) {
                    listener?.onFailure(message)
                } else {
                    listener?.onSuccess(list, param, 0, message)
                }
            } catch (e: Exception) {
                if (listener != null) {
                    listener.onFailure("$message>>$e")
                }
            }
        }

        override fun onError(code: Int, msg: String?) {
            listener?.onError(code, msg)
        }
    }


    /**
     * Takes the same arguments and sends the same fields as getChatMessageList, including the
     * fixed showStatus 1 and the zero-means-omit time bounds. It posts to getMessagePageList and
     * parses with LivingChatPageCallback.
     */
    fun getMessagePageList(
        context: Context, pageNum: Int, pageSize: Int, roomId: Int, showType: Int,
        updateTime: Long, sendEndTime: Long, listener: KeyedResultListener<Living, LivingPageParam>?
    ) {
        val sessionCode = AccountManager.getSessionCode(context)
        val customerId = AccountManager.getCustomerId(context)
        val param = QueryBuilder()
        param.add("sessionCode", sessionCode)
        param.add("pageNum", pageNum)
        param.add("pageSize", pageSize)
        param.add("roomId", roomId)
        param.add("showType", showType)
        param.add("showStatus", 1)
        if(updateTime != 0L){
            param.add("updateTime", updateTime)
        }
        if(sendEndTime != 0L){
            param.add("sendEndTime", sendEndTime)
        }

        val url =
            AppConfig.getFallbackBaseUrl() + "/shijiservice/teacherChatRoom/getMessagePageList"
        HttpUtils.postForm(url, param.build(), LivingChatPageCallback( customerId, listener))
    }

    /**
     * Sends a teacher chat room message and builds a local Living for it. The callback hands that
     * local item back instead of anything from the reply.
     */
    fun sendTeacherMessage(context: Context, roomId: Int, message: String?, imgs: String?,
        listener: ListResultListener<Living>?
    ) {
        val sessionCode = AccountManager.getSessionCode(context)
        val userInfo = AccountManager.getUserInfo(context)
        // With no stored user info, the local item's sender id falls back to 1.
        val customerId = userInfo?.customerId?:1
        val param = QueryBuilder()
        param.add("sessionCode", sessionCode)
        param.add("roomId", roomId)
        // The message is URL-encoded before it goes into the form; a null or empty message or imgs
        // leaves that key out.
        if(!message.isNullOrEmpty()){
            param.add("message", EncodingUtils.urlEncode(message))
        }
        if(!imgs.isNullOrEmpty()){
            param.add("imgs", imgs)
        }
        // A missing nickname falls back to the account key, and a missing picture becomes an empty
        // header string.
        val name = userInfo?.nickName?: AccountManager.getAccountKey(context)
        val header = userInfo?.pic?:""
        //view消息
        var msg :String = message?:""
        // The local item is stamped with the current time in milliseconds as text. A non-empty
        // imgs string becomes a one-element list, otherwise null.
        val view = Living(customerId,name,msg,DateTimeUtils.nowMillis().toString(), header,if(imgs.isNullOrEmpty()) null else mutableListOf(imgs), 3, 3,false)
        val url = AppConfig.getFallbackBaseUrl() + "/shijiservice/teacherChatRoom/sendMessage"
        HttpUtils.postForm(url, param.build(), TeacherSendMessageCallback(listener,view))
    }

    /**
     * 发送消息
     */
    class TeacherSendMessageCallback(
        private val listener: ListResultListener<Living>?,
        private val living: Living
    ) : JsonResponseListener() {

        /**
         * The reply body is ignored; the listener gets the locally built message with code 0 and
         * the base class message.
         */
        override fun onSuccess(json: JSONObject?) {
            listener?.onList(arrayListOf(living), 0, message)
        }

        override fun onError(code: Int, msg: String?) {
            // On error, the listener first gets the local message with showStatus set to 2 through
            // onList, then onError with the same code and text.
            living.showStatus = 2
            listener?.onList(arrayListOf(living), 0, msg)
            listener?.onError(code, msg)
        }
    }


    /**
     * Employee chat has no room or display type, so only paging, the fixed showStatus 1 and the
     * optional time bounds are sent.
     */
    fun getEmployeeMessagePageList(
        context: Context, pageNum: Int, pageSize: Int,
        updateTime: Long, sendEndTime: Long,
        listener: KeyedResultListener<Living, LivingPageParam>?
    ) {
        val sessionCode = AccountManager.getSessionCode(context)
        val customerId = AccountManager.getCustomerId(context)
        val param = QueryBuilder()
        param.add("sessionCode", sessionCode)
        param.add("pageNum", pageNum)
        param.add("pageSize", pageSize)
        param.add("showStatus", 1)
        if(updateTime != 0L){
            param.add("updateTime", updateTime)
        }
        if(sendEndTime != 0L){
            param.add("sendEndTime", sendEndTime)
        }

        val url =
            AppConfig.getFallbackBaseUrl() + "/shijiservice/employeeChatRoom/getMessagePageList"
        HttpUtils.postForm(url, param.build(), EmployeeChatPageCallback( customerId, listener))
    }

    /**
     * Same flow as sendTeacherMessage but for the employee room. The message goes into the form as
     * given, without the URL encoding the teacher path applies.
     */
    fun sendEmployeeMessage(context: Context,message: String?, imgs: String?,
                              listener: ListResultListener<Living>?
    ) {
        val sessionCode = AccountManager.getSessionCode(context)
        val userInfo = AccountManager.getUserInfo(context)
        val customerId = userInfo?.customerId?:1
        val param = QueryBuilder()
        param.add("sessionCode", sessionCode)
        if(!message.isNullOrEmpty()){
            param.add("message", message)
        }
        if(!imgs.isNullOrEmpty()){
            param.add("imgs", imgs)
        }
        val name = userInfo?.nickName?: AccountManager.getAccountKey(context)
        val header = userInfo?.pic?:""
        //view消息
        var msg :String = message?:""
        // The local item is built exactly as in sendTeacherMessage, including the sender fallback
        // of 1 and the one-element imgs list.
        val view = Living(customerId,name,msg,DateTimeUtils.nowMillis().toString(), header,if(imgs.isNullOrEmpty()) null else mutableListOf(imgs), 3, 3,false)
        val url = AppConfig.getFallbackBaseUrl() + "/shijiservice/employeeChatRoom/sendMessage"
        HttpUtils.postForm(url, param.build(), EmployeeSendMessageCallback(listener,view))
    }

    /**
     * 发送消息
     */
    class EmployeeSendMessageCallback(
        private val listener: ListResultListener<Living>?,
        private val living: Living
    ) : JsonResponseListener() {

        override fun onSuccess(json: JSONObject?) {
            // The local item is echoed back unchanged; nothing from the reply is read.
            listener?.onList(arrayListOf(living), 0, message)
        }

        override fun onError(code: Int, msg: String?) {
            // Same two-call order on error: onList with showStatus 2 first, then onError.
            living.showStatus = 2
            listener?.onList(arrayListOf(living), 0, msg)
            listener?.onError(code, msg)
        }
    }

    /**
     * Connects the teacher list reply to ListResponseListener; only handler is passed to the base
     * class.
     */
    class LivingTitleHandler(
        callback: LivingTitleCallback,
        handler: ListResultHandler<LivingTitle>?
    ) :
        ListResponseListener<LivingTitle>(handler)

    /**
     * Passes the second listener to ListResponseHandler; getLivingTitleList fills both slots with
     * the same listener.
     */
    class LivingTitleCallback(
        listener: ListResultListener<LivingTitle>?,
        handler: ListResultListener<LivingTitle>?
    ) : ListResponseHandler<LivingTitle>(
        handler
    )

    /**
     * Handles the chat config reply as a list of strings through ListResponseListener.
     */
    class ChatConfigHandler(callback: ChatConfigCallback, handler: ListResultHandler<String>?) :
        ListResponseListener<String>(handler) {
    }

    /**
     * getChatConfig fills both listener slots with the same instance; handler is the one given to
     * the base class.
     */
    class ChatConfigCallback(
        listener: ListResultListener<String>?,
        handler: ListResultListener<String>?
    ) : ListResponseHandler<String>(
        handler
    ) {

    }

    /**
     * Uploads one file with the session code. The result lambda is always called once per reply,
     * with a list of zero or one LivingUploadImage.
     */
    fun uploadFile(
        context: Context, file: File,
        result: (List<LivingUploadImage>, Int, String) -> Unit) {
        val call: JsonResponseListener = UploadImageCallback(result)
        val sessionCode = AccountManager.getSessionCode(context)
        val url = AppConfig.getFallbackBaseUrl() + "/shijiservice/file/upload"
        // The session code is passed twice, as a map entry and as an android.util.Pair in a list,
        // as HttpUtils.uploadFile's two collection parameters require.
        val params = mutableMapOf(Pair("sessionCode", sessionCode))
        val estKeys = mutableListOf(android.util.Pair("sessionCode", sessionCode))
        HttpUtils.uploadFile(url, file, params, estKeys, call)
    }

    class UploadImageCallback(private val result: (List<LivingUploadImage>, Int, String) -> Unit) :
        JsonResponseListener() {
        /**
         * The whole reply object, not a nested field, is parsed as one LivingUploadImage; on
         * success the base class code and message are passed through.
         */
        override fun onSuccess(json: JSONObject?) {
            if (json != null) {
                val bean: LivingUploadImage? = JsonUtils.fromJson(
                        json.toString(),
                        LivingUploadImage::class.java
                    )
                if (bean != null) {
                    result.invoke(arrayListOf(bean), code, message)
                    return
                }
            }
            // A null json or a failed parse returns an empty list with the fixed code 2018 and the
            // base class message.
            result.invoke(emptyList(), 2018, message)
        }

        override fun onError(code: Int, msg: String?) {
            // A null message is replaced with "error parse" so the lambda's non-null String
            // parameter is met; the error is also logged.
            result.invoke(emptyList(), code, msg?:"error parse")
            PrintUtils.debugLogger.e("直播上传", "code=$code, msg=$msg")
        }
    }

    /**
     * Creates a new LiveApi for each call and asks it to add one show count for liveId; no result
     * is returned.
     */
    fun handleLivingAction(liveId :Int) {
        val api = LiveApi()
        api.addShowCount(liveId)
    }


    companion object {
        /**
         * Lives in the companion object, so every LivingApi instance shares this cache. Entries
         * are keyed by image URL in insertion order and stay until clearBitmaps.
         */
        private val bitmapCache: MutableMap<String, Bitmap> = LinkedHashMap()

        /**
         * Returns null when nothing has been cached for the URL.
         */
        fun getBitmap(url: String): Bitmap? {
            return bitmapCache[url]
        }

        fun putBitmap(url: String, bitmap: Bitmap) {
            // Storing under an existing URL replaces the old bitmap and keeps that key's first
            // insertion position.
            bitmapCache[url] = bitmap
        }

        fun clearBitmaps() {
            bitmapCache.clear()
        }

        /**
         * Today's times drop the date. If today is 2020-01-01, 09:05 that day gives "今天 09:05",
         * while 09:05 on the day before gives "12-31 09:05".
         */
        fun formatTime(time: Long): String {
            val pattern: String = if (isToday(time)) {
                "今天 HH:mm"
            } else {
                "MM-dd HH:mm"
            }
            return DateTimeUtils.formatWithPattern(time, pattern)
        }

        private fun isToday(time: Long): Boolean {
            // Compares calendar days as "yyyy-MM-dd" strings, so any two moments on the same local
            // date match regardless of hour.
            val today: String = DateTimeUtils.formatNow("yyyy-MM-dd")
            val target: String = DateTimeUtils.formatWithPattern(time, "yyyy-MM-dd")
            return today == target
        }

        /**
         * 判断时间在某范围内
         */
        fun isInTimeRange(target: Long, startTime: String, endTime: String): Boolean {
            var isIn = false
            // If either bound string is empty, the result stays false without parsing.
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                val start = DateTimeUtils.parseMillisOrCurrent(startTime, "yyyy-MM-dd HH:mm:ss")
                val end = DateTimeUtils.parseMillisOrCurrent(endTime, "yyyy-MM-dd HH:mm:ss")
                // The range includes start and excludes end. With start 10:00:00 and end 11:00:00,
                // a target at 10:00:00 is inside and one at 11:00:00 is not.
                if (start <= target && end > target) {
                    isIn = true
                }
            }
            return isIn
        }
    }





























    /**
     * 更新点赞数
     */
    fun updateUpCount(
        context: Context,
        id: Int,
        zanOrNot: String,
        listener: ListResultListener<Int>?
    ) {
        // Sends the item id and the caller's zanOrNot string unchanged as "flag"; the callback
        // returns the server's integer result.
        val url = AppConfig.getFallbackBaseUrl() + "/shijiservice/course/updateUpCount"
        val sessionCode = AccountManager.getSessionCode(context)
        val builder = QueryBuilder()
        builder.add("sessionCode", sessionCode)
        builder.add("id", id)
        builder.add("flag", zanOrNot)
        HttpUtils.postForm(url, builder.build(), UpCountCallback(listener))
    }

    /**
     * 获取课程详情
     */
    fun getLiveInfo(
        context: Context,
        listener: ListResultListener<LivingClassDetail>?
    ) {
        val url = AppConfig.getFallbackBaseUrl() + "/shijiservice/course/liveInfo"
        val sessionCode = AccountManager.getSessionCode(context)
        val builder = QueryBuilder()
        builder.add("sessionCode", sessionCode)
        // The same ListResponseHandler fills both constructor slots of LivingClassDetailHandler,
        // and the async flag is true.
        val handler = ListResponseHandler(listener)
        HttpUtils.postForm(url, builder.build(), LivingClassDetailHandler(handler, handler, true))
    }
    /**
     * 更新点赞数回调
     */
    class UpCountCallback(private val listener: ListResultListener<Int>?) :
        ResponseCallbackAdapter() {
        /**
         * Reads code, message and result directly from the reply object; a null reply gives
         * onFailure("empty data").
         */
        override fun onSuccess(json: JSONObject?) {
            if (json == null) {
                listener?.onFailure("empty data")
            } else {
                val code = json.optInt("code")
                val msg = json.optString("message")
                // isNull is true both when "result" is missing and when it is JSON null, and both
                // go to onFailure with the server message.
                if (json.isNull("result")) {
                    listener?.onFailure(msg)
                } else {
                    // optInt turns a numeric string into an int and gives 0 for a value it cannot
                    // convert, so a malformed result arrives as 0.
                    val result = json.optInt("result")
                    listener?.onList(arrayListOf(result), code, msg)
                }
            }
        }

        override fun onError(code: Int, msg: String?) {
            listener?.onError(code, msg)
        }
    }
    /**
     * Wires the course list reply into ListResponseListener; only resultHandler and the async flag
     * are passed to the base class.
     */
    class LivingFlowHandler(
        flowListener: ListResultListener<LivingFlow>?,
        resultHandler: ListResultHandler<LivingFlow>, isAsyn: Boolean
    ) :
        ListResponseListener<LivingFlow>(resultHandler, isAsyn)

    class LivingClassDetailHandler(
        messageHandler: ListResponseHandler<LivingClassDetail>,
        resultHandler: ListResultHandler<LivingClassDetail>, isAsyn: Boolean
    ) :
        ListResponseListener<LivingClassDetail>(resultHandler, isAsyn)

    /**
     * Turns the lambda of getTopTextLiveList into a ListResultHandler. data, code and msg are
     * passed through unchanged, null list included.
     */
    class LivingListListener(private val listener: ((List<Living>?, code: Int, msg: String?) -> Unit)) :
        ListResultHandler<Living>() {
        override fun onResult(data: MutableList<Living>?, code: Int, msg: String?) {
            listener.invoke(data, code, msg)
        }
    }

    /**
     * Only callback reaches the ListResponseListener base class.
     */
    class LivingListHandler(listener: LivingListListener, callback: ListResultHandler<Living>) :
        ListResponseListener<Living>(callback) {
    }

    /**
     * 发送通知
     */
    fun sendNotice(context: Context, roomId: Int, type: String, liveType: Int,  listener: ListResultListener<Int>?) {
        val url = AppConfig.getFallbackBaseUrl() + "/shijiservice/cusliveonline/notice"
        val sessionCode = AccountManager.getSessionCode(context)
        val builder = QueryBuilder()
        builder.add("sessionCode", sessionCode)
        builder.add("roomId", roomId)
        // The customer id comes from AccountManager.getCurrentCustomerId(), not from the context
        // the way the chat methods read it.
        builder.add("cusId", AccountManager.getCurrentCustomerId())
        builder.add("type", type)
        builder.add("liveType", liveType)
        HttpUtils.postForm(url, builder.build(), NoticeCallback(listener))
    }

    /**
     * 直播发送通知回调
     */
    class NoticeCallback(private val listener: ListResultListener<Int>?) :
        ResponseCallbackAdapter() {
        /**
         * Same reply rules as UpCountCallback: a null reply or a missing or null "result" gives
         * onFailure, otherwise a one-element list with the integer result.
         */
        override fun onSuccess(json: JSONObject?) {
            if (json == null) {
                listener?.onFailure("empty data")
            } else {
                val code = json.optInt("code")
                val msg = json.optString("message")
                if (json.isNull("result")) {
                    listener?.onFailure(msg)
                } else {
                    val result = json.optInt("result")
                    listener?.onList(arrayListOf(result), code, msg)
                }
            }
        }

        override fun onError(code: Int, msg: String?) {
            listener?.onError(code, msg)
        }
    }
}
