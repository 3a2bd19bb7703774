/*
 * Adapts a Kotlin lambda to Runnable, discarding whatever the lambda returns.
 */
package com.cyvivio.app.main.market.feature

internal class InvokeRunnable(private val action: () -> Any?) : Runnable {

    override fun run() {
        action()
    }
}
