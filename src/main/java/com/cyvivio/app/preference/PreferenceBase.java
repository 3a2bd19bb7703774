/*
 * Base for preference holders: keeps a file name and resolves it, falling back to "sp_data" when
 * the name is null or empty, so subclasses load and save against getFileName().
 */
package com.cyvivio.app.preference;

import android.content.Context;
import android.text.TextUtils;

public abstract class PreferenceBase {
    private final String fileName;

    protected PreferenceBase(Context context, String fileName) {
        this.fileName = fileName;
        context = context.getApplicationContext();
    }

    public final String getFileName() {
        return TextUtils.isEmpty(fileName) ? "sp_data" : fileName;
    }
}
