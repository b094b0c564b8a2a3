/*
 * Declares an empty presenter class with no members or base type.
 */
package com.milavex.presenter.dynamic

class UserCenterPresenter
