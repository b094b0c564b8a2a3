/*
 * Marks itself changed before each notifyObservers, so every call reaches the observers.
 */
package com.milavex.module.friend

import java.util.Observable

class UserAuthObservable : Observable() {
    override fun notifyObservers(arg: Any?) {
        setChanged()
        super.notifyObservers(arg)
    }

}
