/*
 * Generic callback interface that delivers one result value of type T.
 */
package com.cyvivio.app.main.market.util;

public interface ValueListener<T> {

    void onResult(T value);
}
