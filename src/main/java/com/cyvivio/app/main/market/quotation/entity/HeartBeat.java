package com.cyvivio.app.main.market.quotation.entity;

/**
 * Answer of the quote heartbeat (reqtype 1): the echoed connection id and the server clock.
 */
public class HeartBeat {
    public int connectionId;
    public String serverTime;
}
