/*
 * Carries a page identifier, defaulting to 2, as a BaseModel.
 */
package com.cyvivio.app.base.quote

class PageRequest(
    val pageId: Long = 2L,
    pageFrom: String = ""
) : BaseModel()
