package com.cyvivio.app.main.market.quotation.entity;

import java.io.Serializable;

/**
 * One trading session: open and close as minutes of the trade day (negative for a night
 * session that starts the evening before).
 */
public interface IOCTime extends Serializable {
    int getOpen();

    int getClose();
}
