/*
 * Fetches the home screen's data from several network sources and passes each result to the
 * LiveDataCallback held in contract. The contract also supplies the Context used for the session
 * code and for the requests. loadAll starts the private loaders in one background block, while
 * loadLcTypeLives, loadGiftInfo, loadServerTime and loadInfoTabs are public and can also be called
 * on their own. Each loader reshapes its reply by trimming, sorting or taking the first element,
 * then reports through its own contract method. Most error and failure paths report an empty list
 * or null, with the incoming code or with 2018 when the failure carries no code.
 */
package com.cyvivio.app.home.datashow

import android.util.Pair
import app.callback.ListResultHandler
import app.callback.ListResultListener
import app.util.AccountManager
import app.util2.DateTimeUtils
import app.util2.PrintUtils
import app.util2.ThreadUtils
import com.cyvivio.app.info.network.InfoNetworkApi
import com.cyvivio.app.main.info.bean.ArticleInfo
import com.cyvivio.app.main.info.bean.InfoTabItemBean
import com.cyvivio.app.main.info.bean.InfoTitlesBean
import com.cyvivio.app.main.market.feature.abnormal.FiwRepository
import com.cyvivio.app.main.market.feature.abnormal.LiveApi
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.entity.DataShow
import com.cyvivio.app.main.market.feature.entity.LivingFlow
import com.cyvivio.app.main.user.bean.GetGiftInfo
import com.cyvivio.app.market.data.MarketDataLoader

class HotVideoListener(val contract: LiveDataCallback) {
    /**
     * 所有数据
     */
    fun loadAll(){
        // All seven loaders are started from a single block given to ThreadUtils.executeRequest,
        // and each reports through a separate contract method, so results do not come back
        // together.
        ThreadUtils.executeRequest {
            loadLcTypes()
            loadLiving()
            loadDataShow()
            loadServerTime()
            loadInfoTitles()
            loadLivingFlow()
            loadGiftInfo()
        }
    }
    /**
     * Forwards topic, code and message unchanged and trims only the list. For example, ten lives
     * become the four at indices 0 to 3, while a reply of two lives stays two.
     */
    fun loadLcTypeLives(typeId: Int){
        LiveApi().fetchLiveTypeLives(AccountManager.getSessionCode(contract.getContext()), typeId
        ) { lives, topic, code, message ->
            //只取头4条数据
            val newLives = lives.filterIndexed { index, _ ->
                index < 4
            }
            contract.onLcTypeLivesLoaded(newLives, topic, code, message)
        }
    }
    private fun loadLcTypes(){
        // sortedByDescending passes a new sorted list to the contract. For example, weights 3, 9
        // and 5 arrive as 9, 5 and 3.
        LiveApi().fetchLiveTypes(AccountManager.getSessionCode(contract.getContext())){ lcTypes, code, message ->
            //重新按 权重 从大到小 排序
            contract.onLcTypesLoaded(lcTypes.sortedByDescending { it.weight }, code, message)
        }
    }
    private fun loadLiving(){
        LivingApi().getTopTextLiveList(contract.getContext()){ list, code, message ->
            PrintUtils.debugLogger.info("文字直播：" + list!!.size)
            contract.onLivingLoaded(list, code, message)
        }
    }
    private fun loadLivingFlow(){
        LivingApi().getCourseList(contract.getContext(), object : ListResultListener<LivingFlow> {
            override fun onList(list: List<LivingFlow>?, code: Int, message: String?) {
                // A null list is replaced by an empty one, so the contract always gets a non-null
                // list. onFailure has no code, so 2018 is supplied there.
                contract.onLivingFlowLoaded(list ?: listOf(), code, message)
            }

            override fun onError(code: Int, message: String?) {
                contract.onLivingFlowLoaded(listOf(), code, message)
            }

            override fun onFailure(message: String?) {
                contract.onLivingFlowLoaded(listOf(), 2018, message)
            }
        })
    }
    private fun loadInfoTitles(){
        // Requests the categories for type 11.
        InfoNetworkApi().getCategoriesByType(11, object : ListResultListener<InfoTitlesBean> {
            override fun onList(data: MutableList<InfoTitlesBean>?, code: Int, message: String?) {
                // A reply that is empty, or that has any non-zero code, is reported as an empty
                // list with 2018 in place of the incoming code.
                if(data.isNullOrEmpty() || code != 0){
                    contract.onInfoTitlesLoaded(listOf(), 2018, message)
                    return
                }
                // The default title is appended after sorting, so it always ends up last. For
                // example, weights 1 and 4 become 4, 1, then the default entry, and a single
                // category still gains the default as a second entry.
                if(data.size > 1) {
                    data.sortByDescending { it.weight }
                }
                data.add(InfoNetworkApi.createDefaultInfoTitle())
                contract.onInfoTitlesLoaded(data, code, message)
            }

            override fun onError(code: Int, message: String?) {
                contract.onInfoTitlesLoaded(listOf(), code, message)
            }

            override fun onFailure(message: String?) {
                contract.onInfoTitlesLoaded(listOf(), 2018, message)
            }

        })
    }
    private fun loadDataShow(){
        // This nested executeRequest computes today's date, without a time part, as the fallback
        // for every path below.
        ThreadUtils.executeRequest {
            val defTime = DateTimeUtils.formatNow("yyyy-MM-dd")
            MarketDataLoader().loadShowData(contract.getContext(), object : ListResultListener<DataShow> {
                override fun onList(list: List<DataShow>?, code: Int, message: String?) {
                    // A null list returns without calling the contract, so no onDataShowLoaded is
                    // sent for that reply.
                    if(list == null){
                        return
                    }
                    val time: String
                    if(list.isEmpty()){
                        time = defTime
                    }
                    else{
                        // The time comes from the first item's tradeDayLastYear. It falls back to
                        // today when that field is null or the list is empty.
                        time = list[0].tradeDayLastYear ?: defTime
                    }
                    contract.onDataShowLoaded(list, time, code, message)
                }

                override fun onError(code: Int, message: String?) {
                    contract.onDataShowLoaded(listOf(), defTime, code, message)
                }

                override fun onFailure(message: String?) {
                    contract.onDataShowLoaded(listOf(), defTime, 2018, message)
                }
            })
        }
    }
    fun loadGiftInfo(){
        MarketDataLoader().loadGiftInfo(
            contract.getContext(),
            object : ListResultListener<GetGiftInfo> {
                override fun onList(
                    list: List<GetGiftInfo>?,
                    code: Int,
                    message: String?
                ) {
                    // Only the first gift entry is forwarded. A null or empty list gives null
                    // together with the incoming code.
                    if (list.isNullOrEmpty()) {
                        contract.onGiftInfoLoaded(null, code, message)
                    } else {
                        contract.onGiftInfoLoaded(list[0], code, message)
                    }
                }

                override fun onFailure(message: String?) {
                    contract.onGiftInfoLoaded(null, 2018, message)
                }

                override fun onError(code: Int, message: String?) {
                    contract.onGiftInfoLoaded(null, code, message)
                }
            })
    }
    fun loadServerTime(){
        FiwRepository().getRecentMessages(
            AccountManager.getSessionCode(contract.getContext()),
            object : ListResultHandler<Pair<String, String>>() {
                override fun onResult(
                    data: List<Pair<String, String>>?,
                    code: Int,
                    message: String?
                ) {
                    // Ignores code and message. Without data, the pair holds the current local
                    // time to the second plus an empty string; otherwise the first pair is used as
                    // received.
                    val pair = if (data.isNullOrEmpty()) {
                        Pair(DateTimeUtils.formatNow("yyyy-MM-dd HH:mm:ss"), "")
                    } else {
                        data[0]
                    }
                    contract.onPairReceived(pair)
                }
            })
    }
    fun loadInfoTabs(type: Int){
        val infoApi = InfoNetworkApi()
        // Type 2021 searches articles instead of asking for tab items, and it converts each
        // article into a tab.
        if(type == 2021){
            infoApi.searchArticles(1, 5, object : ListResultListener<ArticleInfo> {
                override fun onList(list: List<ArticleInfo>?, code: Int, message: String?) {
                    if(list == null){
                        return
                    }
                    // Asks for page 1 with five articles. It keeps three when at least five arrive
                    // and keeps all of them otherwise: 5 gives 3, 4 gives 4, 2 gives 2.
                    val size = if(list.size >= 5) 3 else list.size
                    val tabList = mutableListOf<InfoTabItemBean>()
                    for(i in 0 until size){
                        val tabBean = list[i].toTabBean()
                        // Each converted tab's id is overwritten with the requested type.
                        tabBean.id = type.toLong()
                        tabList.add(tabBean)
                    }
                    contract.onInfoTabsLoaded(tabList, type, code, message)
                }

                override fun onError(code: Int, message: String?) {
                    contract.onInfoTabsLoaded(listOf(), type, code, message)
                }

                override fun onFailure(message: String?) {
                    contract.onInfoTabsLoaded(listOf(), type, 2018, message)
                }
            })
        }
        else {
            // Other types ask for page 1 with three items. A non-empty reply is reported with its
            // code forced to 0, and an empty one keeps the incoming code.
            infoApi.getInfoTabItems(
                type, 1, 3, 0,
                object : ListResultListener<InfoTabItemBean> {
                    override fun onList(
                        list: List<InfoTabItemBean>?,
                        code: Int,
                        message: String?
                    ) {
                        if (list.isNullOrEmpty()) {
                            contract.onInfoTabsLoaded(listOf(), type, code, message)
                        } else {
                            contract.onInfoTabsLoaded(list, type, 0, message)
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        contract.onInfoTabsLoaded(listOf(), type, code, message)
                    }

                    override fun onFailure(message: String?) {
                        contract.onInfoTabsLoaded(listOf(), type, 2018, message)
                    }
                })
        }
    }

}
