/*
 * Declares the callbacks through which loaded results come back to the implementer. Each
 * on...Loaded method gets a result list or object plus status values, either a code and message or
 * paging or index bounds with an error string. getContext supplies the Context the implementer
 * works in.
 */
package com.cyvivio.app.home.datashow

import android.content.Context
import android.util.Pair

import com.cyvivio.app.main.info.bean.InfoTabItemBean
import com.cyvivio.app.main.info.bean.InfoTitlesBean
import com.cyvivio.app.main.market.feature.entity.DataShow
import com.cyvivio.app.main.market.feature.entity.LcType
import com.cyvivio.app.main.market.feature.entity.LcTypeLives
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingFlow
import com.cyvivio.app.main.user.bean.GetGiftInfo

interface LiveDataCallback {
    fun getContext(): Context
    fun onInfoTabsLoaded(tabs: List<InfoTabItemBean>, page: Int, pageSize: Int, error: String?)
    fun onInfoTitlesLoaded(titles: List<InfoTitlesBean>, code: Int, message: String?)
    fun onLivingLoaded(livings: List<Living>, code: Int, message: String?)
    fun onLcTypeLivesLoaded(lives: List<LcTypeLives>, firstIndex: Int, lastIndex: Int, error: String?)
    /**
     * This is the only callback whose result may be null.
     */
    fun onGiftInfoLoaded(info: GetGiftInfo?, code: Int, message: String?)
    fun onLivingFlowLoaded(flows: List<LivingFlow>, code: Int, message: String?)
    fun onLcTypesLoaded(types: List<LcType>, code: Int, message: String?)
    fun onDataShowLoaded(dataShows: List<DataShow>, type: String, code: Int, error: String?)
    fun onPairReceived(pair: Pair<String, String>)
}
