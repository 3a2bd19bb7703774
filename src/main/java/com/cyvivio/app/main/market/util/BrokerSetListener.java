/*
 * Callback interface with one method that receives a BrokerSet object.
 */
package com.cyvivio.app.main.market.util;

import com.cyvivio.app.main.market.quotation.entity.BrokerSet;

public interface BrokerSetListener {

    void onBrokerSet(BrokerSet brokerSet);
}
