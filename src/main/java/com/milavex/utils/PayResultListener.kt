/*
 * Callbacks for the three payment outcomes broadcast by PayListenerUtils.
 */
package com.milavex.utils

interface  PayResultListener {

    fun onPaySuccess()

    fun onPayCancel()

    fun onPayError()
}
