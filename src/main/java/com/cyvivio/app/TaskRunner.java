/*
 * Wraps a VersionView so that execute() creates a VersionPresenter for it and immediately calls
 * onCheckFinished() on that presenter.
 */
package com.cyvivio.app;

import com.cyvivio.app.module.version.contract.VersionView;
import com.cyvivio.app.module.version.presenter.VersionPresenter;

public class TaskRunner implements Task {

    private VersionView action;

    public TaskRunner(VersionView action) {
        this.action = action;
    }

    @Override
    public void execute() {
        new VersionPresenter(action).onCheckFinished();
    }
}
