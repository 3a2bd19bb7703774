/*
 * Marker interface fixing a LoadCallback's presenter type to BasePresenter, adding no methods.
 */
package com.cyvivio.app.optional;

import app.callback.BasePresenter;
import app.callback.LoadCallback;

public interface OptionalCallback extends LoadCallback<BasePresenter> {
}
