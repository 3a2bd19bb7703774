/*
 * Callback interface that receives a list of TickPush objects through one method.
 */
package com.cyvivio.app.main.market.util;

import com.cyvivio.app.main.market.quotation.entity.TickPush;

import java.util.List;

public interface TickPushListener {

    void onTicks(List<TickPush> ticks);
}
