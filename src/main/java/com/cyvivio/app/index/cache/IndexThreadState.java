/*
 * Shared per-thread slots; each get() returns null on a thread that has not set a value.
 */
package com.cyvivio.app.index.cache;

import com.cyvivio.app.main.index.entity.IndexFile;

public interface IndexThreadState {
    ThreadLocal<Boolean> updatingFlag = new ThreadLocal<>();
    ThreadLocal<Boolean> computingFlag = new ThreadLocal<>();
    ThreadLocal<Boolean> loadingFlag = new ThreadLocal<>();
    ThreadLocal<IndexFile> repositoryHolder = new ThreadLocal<>();
}
