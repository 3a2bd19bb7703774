/*
 * Paging values for live listings; every nullable field defaults to 1.
 */
package com.cyvivio.app.main.market.feature.entity

data class LivingPageParam (
    var totalPage: Int?=1,
    var pageIndex: Int?=1,
    var total: Int?=1,
    var pageSize: Int?=1
)
