package com.cyvivio.app.main.market.quotation.entity;

import java.util.List;

/**
 * The brokers queued at one price level of one side of a BrokerSet.
 */
public class BrokerList {
    public int level;
    public List<Broker> list;
}
