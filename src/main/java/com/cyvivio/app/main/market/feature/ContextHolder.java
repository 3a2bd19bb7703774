package com.cyvivio.app.main.market.feature;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The context of the strategy page last shown; cleared while the page is hidden.
 */
public final class ContextHolder {

    public static final AtomicReference<Context> lastContext = new AtomicReference<>();

    private ContextHolder() {
    }
}
