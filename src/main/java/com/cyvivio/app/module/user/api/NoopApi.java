/*
 * Declares a non-abstract subclass of SessionAwareApi that adds no members, so it only inherits
 * behavior.
 */
package com.cyvivio.app.module.user.api;

public class NoopApi extends SessionAwareApi {
}
