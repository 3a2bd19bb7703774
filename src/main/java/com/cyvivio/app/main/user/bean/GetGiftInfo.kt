/*
 * Describes a user's gift offer with nested GiftInfo products; only giftProductList lacks a
 * default, so every construction must supply it.
 */
package com.cyvivio.app.main.user.bean

data class GetGiftInfo(
//是否首次登录用户
    var isFirstLogin : Boolean = false,
//可获赠天数
    var days : Int = 0,
//赠送档次名称
    var packageName : String = "",
//赠送产品列表
    var giftProductList: ArrayList<GiftInfo>
){
    data class GiftInfo(
            var id: Int = 0,
            var productName : String = "",
            var productCode : String = "",
            var ttl : Int = 0
    )
}
