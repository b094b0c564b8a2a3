/*
 * Marks itself changed before each notify, so every notifyObservers call reaches registered
 * observers.
 */
package com.milavex.module.friend

import java.util.Observable

class GroupIconObservable : Observable() {

    override fun notifyObservers(arg: Any?) {
        setChanged()
        super.notifyObservers(arg)
    }
}
