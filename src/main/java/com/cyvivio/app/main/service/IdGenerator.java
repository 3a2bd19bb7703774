/*
 * Hands out increasing int ids from 1200 under a lock.
 */
package com.cyvivio.app.main.service;

public final class IdGenerator {
	private static int sequence = 1200;

	static synchronized int next() {
		return sequence++;
	}
}
