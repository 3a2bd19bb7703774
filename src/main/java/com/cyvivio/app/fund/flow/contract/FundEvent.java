package com.cyvivio.app.fund.flow.contract;

/**
 * An event handed to a {@link FundView}.
 */
public class FundEvent {
}
