/*
 * Callback contract reporting result codes for loading, adding and removing entries, with the
 * loaded beans passed on load.
 */
package com.cyvivio.app.optional;

import com.cyvivio.app.main.optional.entity.OptionalBean;

import java.util.List;

public interface OptionalListener {
    void onLoaded(int retCode, List<OptionalBean> list);
    void onAdded(int retCode);
    void onRemoved(int retCode);
}
