/*
 * Process-wide registry of PayResultListener objects. Payment code calls addSuccess, addCancel or
 * addError, and each registered listener is notified in registration order.
 */
package com.milavex.utils

import android.content.Context
import com.milavex.AppContext

class PayListenerUtils private constructor(private val mContext: Context) {

    fun addListener(listener: PayResultListener) {
        if (!resultList.contains(listener)) {
            resultList.add(listener)
        }
    }

    fun removeListener(listener: PayResultListener) {
        if (resultList.contains(listener)) {
            resultList.remove(listener)
        }
    }


    fun addSuccess() {
        for (listener in resultList) {
            listener.onPaySuccess()
        }
    }


    fun addCancel() {
        for (listener in resultList) {
            listener.onPayCancel()
        }
    }


    fun addError() {
        for (listener in resultList) {
            listener.onPayError()
        }
    }

    companion object {

        private var instance: PayListenerUtils? = null
        /**
         * Lives in the companion, so registrations are shared by every caller. A listener stays
         * until removeListener is called, and adding it twice has no effect.
         */
        private val resultList = mutableListOf<PayResultListener>()


        /**
         * Synchronized so concurrent first calls create a single instance.
         */
        @Synchronized
        fun getInstance(): PayListenerUtils {
            if (instance == null) {
                instance = PayListenerUtils(AppContext)
            }
            return instance!!
        }
    }
}
