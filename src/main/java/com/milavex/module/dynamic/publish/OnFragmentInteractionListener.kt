/*
 * Callback that the host activity implements to receive question-switch requests.
 */
package com.milavex.module.dynamic.publish

interface OnFragmentInteractionListener {
    fun onFragmentInteraction()
}
