package com.cyvivio.app.base.quote

/**
 * 数据传递类
 */

open class BaseModel {
}
