/*
 * Shows a horizontal strip of a user's image or certificate URLs, chosen by the type argument (1
 * images, 2 certificates). onCreate reads the arguments, onViewCreated builds the list and then
 * asks the presenter to load, and the presenter hands results back through getUserImageList or
 * getUserCertificateList, which replace the adapter data. Each time the fragment is shown again
 * the data is reloaded. Two flags make the host activity's pager height refresh run at most once
 * per path.
 */
package com.milavex.module.dynamic.userCenter

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.WhitData
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.mvp.BaseMVPFragment
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.myself.UserImages
import com.milavex.presenter.dynamic.user_center.AttachmentPresenter

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val USER_ID = "user_id"
private const val TYPE = "type"
/**
 * A simple [Fragment] subclass.
 * Use the [UserAttachmentFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class UserAttachmentFragment : BaseMVPFragment<AttachmentPresenter>() {
    /**
     * These stay null only when the fragment has no arguments. If the bundle lacks a key, getInt
     * returns 0, so type 0 matches no branch and nothing loads.
     */
    private var userID: Int? = null
    private var type: Int? = null
    /**
     * Assigned in initList, so a presenter callback that arrives before onViewCreated would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: RecyclerAdapter<String>
    /**
     * Guards the height refresh after the first image result.
     */
    private var hasRefreshHeight1 = false
    /**
     * Guards the height refresh on the first time the fragment becomes visible.
     */
    private var hasRefreshHeight2 = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments both fields stay null. The when blocks then match nothing, so userID!!
        // is never reached.
        arguments?.let {
            userID = it.getInt(USER_ID)
            type = it.getInt(TYPE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initList must run before the load so the adapter exists when the callback arrives.
        initList()
        when (type) {
            1 -> presenter.getUserImageList(userID!!)
            2 -> presenter.getUserCertificateList(userID!!)
        }
    }

    /**
     * Called on show or hide through a fragment transaction, not on first attach. Every reveal
     * reloads the list.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            when (type) {
                1 -> presenter.getUserImageList(userID!!)
                2 -> presenter.getUserCertificateList(userID!!)
            }
            // Only the first reveal refreshes the pager height; later reveals skip it.
            if (hasRefreshHeight2) {
                OtherWise
            } else {
                hasRefreshHeight2=true
                (activity as UserCenterActivity).refreshViewpagerHeight()
                WhitData(Unit)
            }
        }
    }

    private fun initList() {
        // Each URL string becomes one item_dynamic_attachment row.
        mAdapter = RecyclerAdapter(requireActivity(), create = { adapter, parent, _ ->
            object : RecyclerHolder<String>(adapter.getView(R.layout.item_dynamic_attachment, parent)) {

                override fun setData(view: View, data: String, position: Int) {
                    // The default drawable is shown as the placeholder for the remote image.
                    view.findViewById<ImageView>(R.id.attachment).loadUrl(data, defaultIcon = R.drawable.ic_image_default_loading)

                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.userCenterImgList).apply {
            layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
            adapter = mAdapter
        }
    }

    /**
     * Presenter callback for type 1. It keeps only each entry's url, in order, and an empty result
     * shows the empty view and hides the list.
     */
    fun getUserImageList(images: List<UserImages>) {
        mAdapter.refreshData(images.map { it.url })
        requireView().findViewById<View>(R.id.empty).setVisible(mAdapter.dataList.isEmpty())
        requireView().findViewById<RecyclerView>(R.id.userCenterImgList).setVisible(mAdapter.dataList.isNotEmpty())
        // Only the first image result triggers the height refresh.
        if (hasRefreshHeight1) {
            OtherWise
        } else {
            hasRefreshHeight1=true
            (activity as UserCenterActivity).refreshViewpagerHeight()
            WhitData(Unit)
        }
    }

    /**
     * Presenter callback for type 2. It replaces the data but leaves the visibility of the empty
     * view and the list as they are.
     */
    fun getUserCertificateList(certificates: List<UserImages>) {
        mAdapter.refreshData(certificates.map { it.url })
    }

    /**
     * This layout must contain userCenterImgList and empty, which the methods above look up.
     */
    override fun getContainerViewId(): Int {
       return R.layout.fragment_user_attachment
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param userId
         * @param type 1:image 2:certificate
         * @return A new instance of fragment UserAttachmentFragment.
         */
        @JvmStatic
        fun newInstance(userId: Int, type: Int) =
                UserAttachmentFragment().apply {
                    // Values go into arguments so they are restored when the system recreates the
                    // fragment.
                    arguments = Bundle().apply {
                        putInt(USER_ID, userId)
                        putInt(TYPE, type)
                    }
                }
    }
}
