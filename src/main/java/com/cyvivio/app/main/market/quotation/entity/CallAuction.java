package com.cyvivio.app.main.market.quotation.entity;

import java.io.Serializable;

/**
 * Call-auction window of a market, in seconds of the trade day ("callauction": {begin, end}).
 */
public class CallAuction implements Serializable {
    public long begin;
    public long end;
}
