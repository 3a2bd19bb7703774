/*
 * Extends BasePresenter and adds no methods of its own.
 */
package com.cyvivio.app.feedback.contract;

import app.callback.BasePresenter;

public interface EmptyView extends BasePresenter {
}
