package com.cyvivio.app.fund.flow.contract;

/**
 * A fund-flow page that takes {@link FundEvent}s.
 */
public interface FundView {

    void handleEvent(FundEvent fundEvent);
}
