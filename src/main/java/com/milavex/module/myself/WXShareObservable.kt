/*
 * Broadcasts an argument to java.util.Observer instances whenever notifyObservers(arg) is called.
 */
package com.milavex.module.myself

import java.util.Observable

class WXShareObservable : Observable() {

    // Marks the state as changed first so observers are always notified
    override fun notifyObservers(arg: Any?) {
        setChanged()
        super.notifyObservers(arg)
    }
}
