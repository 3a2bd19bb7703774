/*
 * Maps a message class to a BaseModel instance through a single resolve call.
 */
package com.cyvivio.app.base.quote;

public interface ClassResolver {
    BaseModel resolve(Class<?> messageClazz);
}
