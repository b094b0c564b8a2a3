/*
 * Observable that passes an argument to observers on every notification.
 */
package com.milavex.module.myself

import java.util.Observable

class WXPayObservable : Observable() {

    override fun notifyObservers(arg: Any?) {
        setChanged()
        super.notifyObservers(arg)
    }
}
