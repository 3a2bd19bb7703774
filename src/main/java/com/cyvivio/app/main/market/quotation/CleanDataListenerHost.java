/*
 * Lets an owner attach the listener that receives phase callbacks.
 */
package com.cyvivio.app.main.market.quotation;

public interface CleanDataListenerHost {
    void setListener(CleanDataListener listener);
}
