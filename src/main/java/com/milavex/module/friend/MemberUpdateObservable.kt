/*
 * Marks itself changed before each notify, so observers always receive arg.
 */
package com.milavex.module.friend

import java.util.Observable

class MemberUpdateObservable :Observable() {
    override fun notifyObservers(arg: Any?) {
        setChanged()
        super.notifyObservers(arg)
    }
}
