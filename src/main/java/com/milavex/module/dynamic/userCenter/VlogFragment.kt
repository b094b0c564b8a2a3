/*
 * Holds a user id and a second string for a fragment that uses the fragment_vlog layout with a
 * UVlogPresenter. newInstance writes both values into a Bundle, and onCreate reads them back when
 * the fragment is created.
 */
package com.milavex.module.dynamic.userCenter

import android.os.Bundle
import com.uber.baselibrary.mvp.BaseMVPFragment
import com.milavex.R
import com.milavex.presenter.dynamic.user_center.UVlogPresenter

private const val USER_ID = "user_ID"
private const val ARG_PARAM2 = "param2"

class VlogFragment : BaseMVPFragment<UVlogPresenter>() {
    private var userId: Int? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the Bundle exists but lacks USER_ID, getInt returns 0 rather than null.
            userId = it.getInt(USER_ID)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun getContainerViewId(): Int = R.layout.fragment_vlog

    companion object {
        @JvmStatic
        fun newInstance(param1: Int, param2: String) =
            VlogFragment().apply {
                arguments = Bundle().apply {
                    putInt(USER_ID, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
