/*
 * Observable whose notifyObservers always notifies, by setting the changed flag first.
 */
package com.milavex.module.myself

import java.util.Observable

class UpdateBankObservable:Observable() {
    override fun notifyObservers(arg: Any?) {
        setChanged()
        super.notifyObservers(arg)
    }
}
