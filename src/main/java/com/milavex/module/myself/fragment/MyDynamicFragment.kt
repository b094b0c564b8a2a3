/*
 * Shows the logged-in user's own dynamics in a list, lets the user delete one by long-pressing it,
 * and binds each row's avatar, tags, text, images, answer card and like, comment and share counts.
 * onViewCreated reads the current user, starts the list request and builds the adapter. An ok
 * response replaces dynamicListData in place and pushes it to the adapter. Deletes also go through
 * DynamicService, and on success the same local list is edited and pushed again. DynamicHolder
 * binds one row and sends its own like and share requests, writing refreshed counts back into that
 * row's views.
 */
package com.milavex.module.myself.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.uber.baselibrary.common.BaseFragment
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.otherwise
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.expansion.yes
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.dynamic.DynamicList
import com.milavex.bean.myself.User
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.DynamicService
import com.milavex.module.PreviewActivityBuilder
import com.milavex.module.dynamic.detail.startDynamicDetailActivity
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.utils.ShareUtils
import com.milavex.utils.UberShareBean
import com.milavex.utils.tagsGenerate
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import kotlinx.android.synthetic.main.item_dynamic_list.view.*
import kotlinx.android.synthetic.main.item_dynamic_multiple_image.view.*
import org.jetbrains.anko.dip

class MyDynamicFragment : BaseFragment() {

    /**
     * Set in onAttach and used for the adapter, the layout manager and the delete dialog, so
     * initView must run after the fragment is attached.
     */
    private lateinit var mContext: Context

    private lateinit var dynamicItem: androidx.recyclerview.widget.RecyclerView

    /**
     * Replaces the contents of the held list rather than the list itself, so deleteDynamic later
     * removes rows from the same list that was pushed to the adapter; notifyDataSetChanged then
     * redraws every row.
     */
    fun getDynamicList(dynamicList: List<DynamicList>) {
        dynamicListData.clear()
        dynamicListData.addAll(dynamicList)

        dynamicListAdapter.refreshData(dynamicListData)
        this.dynamicListAdapter.notifyDataSetChanged()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }
    private lateinit var dynamicListAdapter: RecyclerAdapter<DynamicList>
    /**
     * The fragment's own copy of the rows; deleteDynamic removes a bean from it by equality and
     * re-pushes it.
     */
    private var dynamicListData: MutableList<DynamicList> = mutableListOf()

    //u 这里是当前登陆的用户
    private lateinit var user:User

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // UserUtils.user!! throws if nobody is logged in, so this screen requires a logged-in
        // user; its id filters the list request.
        this.user = UserUtils.user!!
        this.dynamicItem = view.findViewById(R.id.dynamic_mitem)
        getListData()
        initView()
    }


    /**
     * Each row gets a DynamicHolder built from item_dynamic_list. The dialog's negative button
     * only dismisses it, and only the positive button deletes the row that was at the long-pressed
     * position.
     */
    fun initView() {
        dynamicListAdapter = RecyclerAdapter(mContext) { _adapter, parent, _ ->
            DynamicHolder(_adapter.getView(R.layout.item_dynamic_list, parent))
        }

        dynamicItem.layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.dynamic_mitem).adapter = dynamicListAdapter

        //长按删除
        dynamicListAdapter.setOnItemLongClick { v, position ->
            AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否删除当前动态").setNegativeButton("取消") { di, _ ->
                di.dismiss()
            }.setPositiveButton("删除") { di, _ ->
                deleteDynamic(dynamicListAdapter.dataList[position])
                di.dismiss()
            }.create().show()

            true
        }
    }

    /**
     * Sends a type 1 delete for the row's forum_id. Only an ok response removes the bean from the
     * local list and redraws; a not-ok response only logs, and an error prints its stack trace, so
     * the row stays in both cases.
     */
    private fun deleteDynamic(forum: DynamicList) {
            execute(UberApi.instance.create(DynamicService::class.java).delDynamicList(1, forum.forum_id), this) {
                onNext {
                    it.isOk().yes {
                        this@MyDynamicFragment.dynamicListData.remove(forum)
                        this@MyDynamicFragment.dynamicListAdapter.refreshData(this@MyDynamicFragment.dynamicListData)
                        this@MyDynamicFragment.dynamicListAdapter.notifyDataSetChanged()
                    }.otherwise {
                        Log.i("TAG", "错误")
                    }
                }

                onError {
                    (it as java.lang.Throwable).printStackTrace()

                }
            }

    }




    private var page = 1

        private fun getListData() {
            // is_find 2 with the current user's id lists this user's own dynamics; only the
            // first page is requested.
            execute(UberApi.instance.create(DynamicService::class.java).getDynamicList(page, is_find = 2, user_id = this@MyDynamicFragment.user.id), this) {
                onNext {
                    it.isOk().yes {
                        // The response's data wraps an object whose own data field holds the rows;
                        // a null data leaves the current list as it is.
                        it.data?.let { dataList ->
                            this@MyDynamicFragment.getDynamicList(dataList.data)
                        }
                    }.otherwise {
                        Log.i("TAG", "错误")
                    }

                }
                onError {
                    (it as java.lang.Throwable).printStackTrace()

                }


            }

        }

    /**
     * Sends a type 2 delete for the given forum_id. On an ok response with non-null data it logs
     * the data and redraws from dynamicListData, which this method does not change.
     */
    private fun deleteAnswer(type: Int, forum_id: Int) {
        execute(UberApi.instance.create(DynamicService::class.java).delDynamicList(2, forum_id), this) {
            onNext {
                it.isOk().yes {
                    it.data?.let {
                        Log.i("TAHS", it.toString())
                        this@MyDynamicFragment.dynamicListAdapter.refreshData(this@MyDynamicFragment.dynamicListData)

                        this@MyDynamicFragment.dynamicListAdapter.notifyDataSetChanged()
                    }
                }.otherwise {
                    Log.i("TAG", "错误")
                }
            }
            onError {
                (it as java.lang.Throwable).printStackTrace()

            }


        }

    }

    companion object {
        /**
         * Returns a fragment with an empty arguments bundle; nothing here reads arguments.
         */
        fun newInstance(): MyDynamicFragment {
            val fragment = MyDynamicFragment()
            val bundle = Bundle()

            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * Layout that BaseFragment uses for this fragment; it must contain dynamic_mitem, which
     * onViewCreated and initView look up.
     */
    override fun getContainerViewId(): Int {
        return R.layout.fragment_mydynamic
    }

    /**
     * Binds one row. Rows are reused, so every optional area (question, answer card, divider,
     * single image, gallery) is hidden first and shown again only when this row's data calls for
     * it.
     */
    class DynamicHolder(item: View) : RecyclerHolder<DynamicList>(item) {
        @SuppressLint("SetTextI18n")

        override fun setData(view: View, data: DynamicList, position: Int) {

            view.dynamicItemAvatar.loadUrl(data.pic, errorResId = R.mipmap.icon_default_avatar) //传入头像
            view.dynamicPromulgator.text = data.name //传入名字
            view.itemUserTag.tagsGenerate(data.team) //传入tag标签
            view.itemUserTag.setVisible(!data.team.isNullOrEmpty())
            view.userCareer.text = data.profession_name  //传入职业
            view.dynamicTime.text = data.add_time
            //先隐藏问题区域
            view.question.gone()
            view.id_answer.gone()
            view.line2.gone()
            // With showsAnswer set, the answer card replaces the images: both image areas are
            // hidden and the answer title and picture are bound.
            if (data.showsAnswer) {
                view.id_answer.visible()

                view.dynamicSingleImage?.gone()
                view.dynamicGallery?.gone()
                view.answer_title.text = data.answer_title
                view.answer_pic.loadUrl(data.answer_pic, defaultResId = R.drawable.ic_image_default_loading, errorResId = R.drawable.ic_image_default_loading)
            } else {
                view.id_answer.gone()
            }
            // Set on every bind, so tapping the card, even while it is hidden, opens the detail
            // screen with the answer's data, which may be null.
            view.id_answer.setOnClickListener {
                it.context.startDynamicDetailActivity(questionInfo = data.answer?.data)
            }
            view.dynamicText.text = data.forum_info
            // is_zan equal to 1 means the current user has liked this dynamic; any other value
            // shows the empty like icon.
            view.likeView.setImageResource(if (data.is_zan == 1) R.mipmap.icon_liked else R.mipmap.icon_like)
            // Tags the count view with this row's bean so that a later count refresh can check by
            // identity that the view still shows the same dynamic.
            view.likeNumber.setTag(R.id.likeNumber, data)
            view.likeNumber.text = "${data.zan_count}" //传入赞的数量
            view.commentNumber.text = "${data.comment_count}"//传入评论的数量
            view.shareNumber.text = "${data.zhuanfa_count}"//传入转发的数量
            // Split on commas and drop empty pieces so a trailing or doubled comma does not count
            // as an image; for example "a.jpg,,b.jpg," gives two images and takes the gallery
            // branch. Both image areas are hidden first; rows with an answer card bind no images.
            view.dynamicSingleImage?.gone()
            view.dynamicGallery?.gone()
            data.img?.takeIf { !data.showsAnswer }?.split(",")?.filter { it.isNotEmpty() }?.let { imgArray ->

                when {
                    // For several images the gallery layout is inflated the first time, while
                    // dynamicGallery is still absent, and only made visible on later binds.
                    imgArray.size > 1 -> {
                        if (view.dynamicGallery == null) {
                            view.dynamicGalleryLayout.inflate()
                        } else {
                            view.dynamicGallery.visible()
                        }
                        view.dynamicSingleImage?.gone()

                        // A new adapter is made on each bind. The three-column grid puts 5 images
                        // in rows of 3 and 2, and tapping any cell previews the whole set.
                        val adapterModel = RecyclerAdapter(view.context) { adapter, parent, _ ->
                            object : RecyclerHolder<String>(adapter.getView(R.layout.item_dynamic_multiple_image, parent)) {
                                override fun setData(view: View, data: String, position: Int) {
                                    val imageView = view.dynamicImageItem
                                    imageView.loadUrl(data, defaultResId = R.drawable.ic_image_default_loading, errorResId = R.drawable.ic_image_default_loading)

                                }

                            }
                        }
                        adapterModel.setOnItemClick { v, position ->
                            PreviewActivityBuilder.builder(imgArray.toTypedArray()).start(v.context)
                        }
                        val recyclerView = view.dynamicGallery
                        recyclerView.layoutManager = androidx.recyclerview.widget.GridLayoutManager(view.context, 3)
                        recyclerView.adapter = adapterModel
                        adapterModel.refreshData(imgArray)

                    }
                    // Exactly one image after filtering uses the single-image view, inflated on
                    // first use like the gallery.
                    imgArray.isNotEmpty() -> {
                        if (view.dynamicSingleImage == null) {
                            view.singleImageLayout.inflate()
                        } else {
                            view.dynamicSingleImage.visible()
                        }

                        view.dynamicGallery?.gone()

                        // The single image is fixed at 175 by 189 dp. Any exception while loading
                        // or sizing it hides the image, so the rest of the row still binds.
                        try {
                            view.dynamicSingleImage.loadUrl(imgArray[0], defaultResId = R.drawable.ic_image_default_loading, errorResId = R.drawable.ic_image_default_loading)
                            /*设置图片的基本大小*/
                            view.dynamicSingleImage.apply {
                                val params = layoutParams
                                params.width = convertView.context.dip(175)
                                params.height = convertView.context.dip(189)
                                layoutParams = params
                                setOnClickListener {
                                    PreviewActivityBuilder.builder(imgArray.take(1).toTypedArray()).start(it.context)  //点击图片就预览
                                }
                            }
                        } catch (e: Exception) {
                            view.dynamicSingleImage.visibility = View.GONE
                        }

                    }
                    else -> {}
                }
            }

            //点赞/取消赞
            view.like.setOnClickListener {

                // The icon, is_zan and zan_count change at once, before the server answers; a null
                // zan_count stays null. The count text is only rewritten when the refresh below
                // succeeds.
                if (data.is_zan == 1) {
                    view.likeView.setImageResource(R.mipmap.icon_like)
                    data.is_zan = 0
                    data.zan_count = data.zan_count?.dec()
                } else {
                    view.likeView.setImageResource(R.mipmap.icon_liked)
                    data.is_zan = 1
                    data.zan_count = data.zan_count?.inc()
                }


                // Sends a type 1 like toggle for this forum_id, which must be non-null. On an ok
                // result it fetches the counts and writes zan_count only if the view's tag is
                // still this exact bean; if the row was rebound to another dynamic meanwhile, the
                // count is not written.
                execute(UberApi.instance.create(DynamicService::class.java).doPraise(1, data.forum_id!!)) {
                    onNext {
                        if (it.isOk()) {
                            execute(UberApi.instance.create(DynamicService::class.java).refreshCount(1, data.forum_id!!)) {
                                onNext {
                                    if (it.isOk() && view.likeNumber.getTag(R.id.likeNumber) === data) {
                                        it.data?.let {
                                            view.likeNumber.text = "${it.zan_count}"
                                        }
                                    } else {

                                    }
                                }

                            }
                        }
                    }
                }
            }
            //评论
            view.comment.setOnClickListener {
                // Opens the detail screen for this dynamic, where its comments are shown.
                view.context.startDynamicDetailActivity(data)
            }
            //分享

            view.share.setOnClickListener { shareView ->

                execute(UberApi.instance.create(DynamicService::class.java).doShare(1, data.forum_id!!)) {
                    onNext {
                        it.isOk().yes {

                            val shareBean = UberShareBean(data.name!!, data.forum_info!!, it.data?.url
                                    ?: "http://www.sample-site.example/", 1)
                            ShareUtils.share(shareView.context, shareBean) {
                                Log.d("TAG", "分享成功")
                                execute(UberApi.instance.create(DynamicService::class.java).refreshCount(1, data.forum_id)) {
                                    onNext {
                                        if (it.isOk()) {
                                            it.data?.let {
                                                view.shareNumber.text = "${it.zhuanfa_count}"
                                            }
                                        } else {

                                        }
                                    }

                                }
                            }
                        }.otherwise {
                            // A failed share without a message shows the network error text.
                            Toast.makeText(view.context, it.msg ?: view.context.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            // Opens the poster's user center only when user_id is present; a null id makes the tap
            // do nothing.
            view.dynamicItemAvatar.setOnClickListener { v ->
                data.user_id?.let {
                    UserCenterActivity.startActivity(v.context, it)
                }
            }
        }
    }
}
