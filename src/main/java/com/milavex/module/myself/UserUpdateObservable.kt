/*
 * Broadcasts argument-less user-update events to java.util.Observer instances.
 */
package com.milavex.module.myself

import java.util.Observable

class UserUpdateObservable : Observable() {

    // Marks the state as changed first so observers are always notified
    override fun notifyObservers() {
        setChanged()
        super.notifyObservers()
    }
}
