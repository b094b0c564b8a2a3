/*
 * Exposes one ContextWrapper singleton built over INSTANCE for app-wide use.
 */
package com.milavex

import android.content.ContextWrapper

object AppContext: ContextWrapper(INSTANCE) {
}
