/*
 * Presenter contract that adds a single execute() entry point.
 */
package com.cyvivio.app;

import app.callback.BasePresenter;

public interface Task extends BasePresenter {

    void execute();
}
