package com.milavex.module.dynamic.detail

// Nothing to do once sharing has finished
internal object ShareCallback: Function0<Unit> {
  /**
   * Empty on purpose, so the share utility always has a callback to run.
   */
  override fun invoke(): Unit {
  }
}
