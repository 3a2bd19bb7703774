/*
 * Declares a single contract for objects that expose an integer group id.
 */
package com.cyvivio.app.optional;

public interface GroupInfo {
    int getGroupId();
}
