/*
 * Pairs a fixed Symbol with a Finance that can be replaced, each built with its no-argument
 * constructor.
 */
package com.cyvivio.app.base.quote

import com.cyvivio.app.main.market.quotation.entity.Finance
import com.cyvivio.app.main.market.quotation.entity.Symbol

class QuoteHolder : BaseModel(){
    val symbol: Symbol = Symbol()
    var finance: Finance = Finance()
}
