package com.cyvivio.app.index.cache;

import android.text.TextUtils;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Brings Chinese text of indicator definitions, indicator lines and request fields into one
 * script: SIMPLIFIED, DEFAULT and INSTANCE write simplified characters, TRADITIONAL and CHECKED
 * (the custom traditional locale) traditional ones. Text without Chinese passes unchanged.
 */
public enum IndexCodec {
    INSTANCE(false),
    DEFAULT(false),
    CHECKED(true),
    SIMPLIFIED(false),
    TRADITIONAL(true);

    private final boolean traditional;

    IndexCodec(boolean traditional) {
        this.traditional = traditional;
    }

    public String convert(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return traditional ? ZhConverterUtil.toTraditional(text) : ZhConverterUtil.toSimple(text);
    }

    /**
     * Text sent to the server.
     */
    public String encode(String text) {
        return convert(text);
    }

    /**
     * Text received from the server.
     */
    public String decode(String text) {
        return convert(text);
    }
}
