/*
 * Binds LoadCallback to EmptyView and adds no methods of its own.
 */
package com.cyvivio.app.feedback.contract;

import app.callback.LoadCallback;

public interface EmptyPresenter extends LoadCallback<EmptyView> {
}
