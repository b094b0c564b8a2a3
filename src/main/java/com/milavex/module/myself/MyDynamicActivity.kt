/*
 * Shows the signed-in user's own posts in a vertical list, loads them from the dynamic service
 * once when the screen is created, and lets a long press delete a post after a confirmation
 * dialog. onCreate reads the user, sets up the list and back button, then requests data; the
 * response replaces the activity's backing list, which is then handed to the adapter. Each row's
 * holder fills in the author, tags, text, counters, an optional linked answer card and zero, one
 * or several images. It also sends like, comment, share and avatar taps to network calls or other
 * screens.
 */
package com.milavex.module.myself

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.widget.ReadMoreTextView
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
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource

/**
 * Marked deprecated; the message names MyDynamic2Activity as the class to use instead.
 */
@Deprecated(message = "修改为@MyDynamic2Activity")
class MyDynamicActivity : BaseActivity() {

    /**
     * Refers to the same RecyclerView that initView configures through a separate lookup of the
     * same id.
     */
    private lateinit var dynamicItem: RecyclerView
    private lateinit var mBack: ImageView
    /**
     * Stays null until onCreate runs; getListData dereferences it with !!, so a null result from
     * UserUtils throws there.
     */
    private var user: User? = null
    /**
     * Sent as the page argument of the list request; nothing in this class changes it, so only
     * page 1 is ever requested.
     */
    private var page = 1
    private lateinit var dynamicListAdapter: RecyclerAdapter<DynamicList>
    /**
     * The activity's own copy of the rows: deletion removes from it and getDynamicList replaces
     * its contents, and each change is passed to the adapter through refreshData.
     */
    private var dynamicListData: MutableList<DynamicList> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because initView looks up views in it.
        setContentView(R.layout.activity_dynamic)
        // Read before getListData, because the list request needs the user's id.
        user = UserUtils.getUser()
        initView()
        initEvent()
        getListData()
    }

    private fun initView() {
        dynamicItem = findViewById(R.id.dynamic_mitem)
        mBack = findViewById(R.id.contact_back)
        // The factory ignores the view type, so every row uses item_dynamic_list bound by
        // DynamicHolder.
        dynamicListAdapter = RecyclerAdapter<DynamicList>(this) { _adapter, parent, _ ->
            DynamicHolder(_adapter.getView(R.layout.item_dynamic_list, parent))
        }
        findViewById<RecyclerView>(R.id.dynamic_mitem).apply {
            layoutManager = LinearLayoutManager(this@MyDynamicActivity)
            adapter = dynamicListAdapter
            // The position is captured at the moment of the press, but dataList[position] is read
            // only when the delete button is tapped.
            dynamicListAdapter.setOnItemLongClick { view, position ->
                AlertDialog.Builder(this@MyDynamicActivity)
                        .setTitle("提示")
                        .setMessage("是否删除当前动态")
                        .setNegativeButton("取消") { p0, _ ->
                            p0.dismiss()
                        }
                        .setPositiveButton("删除") { p0, _ ->
                            deleteDynamic(dynamicListAdapter.dataList[position])
                            p0.dismiss()
                        }.create().show()
                // Returning true consumes the long press.
                true
            }
        }
    }

    //删除动态
    fun deleteDynamic(forum: DynamicList) {
        // The row is removed locally only when the response is OK and carries non-null data, so a
        // rejected or failed delete leaves the list unchanged.
        UberApi.getInstance().create(DynamicService::class.java).delDynamicList(1, forum.forum_id).execute(this) {
            onNext {
                if (it.isOk()) {
                    it.data?.let {
                        Log.i("TAHS", it.toString())
                        // Removes the first element equal to forum, using the equality of
                        // DynamicList.
                        dynamicListData?.remove(forum)
                        dynamicListAdapter.refreshData(dynamicListData)
                        // Redraws all rows, not just the removed position.
                        dynamicListAdapter.notifyDataSetChanged()
                    }
                } else {
                    Log.i("TAG", "错误")
                }
            }
            onError {
                (it as java.lang.Throwable).printStackTrace()
            }
        }
    }

    fun getDynamicList(dynamicList: List<DynamicList>) {
        // Clears the list before adding, so each call replaces the previous rows instead of
        // appending to them.
        dynamicListData?.clear()
        dynamicListData?.addAll(dynamicList)
        dynamicListAdapter.refreshData(dynamicListData)
        dynamicListAdapter.notifyDataSetChanged()
    }

    private fun getListData() {
        //获取我的动态
        UberApi.getInstance().create(DynamicService::class.java).getDynamicList(page, is_find = 2, user_id = user!!.id).execute(this) {
            onNext {
                if (it.isOk()) {
                    it.data?.let {
                        // The outer it is the response payload; its data field is the list of
                        // posts that replaces the current rows.
                        getDynamicList(it.data)
                    }
                } else {
                    Log.i("TAG", "错误")
                }
            }

            onError {
                (it as java.lang.Throwable).printStackTrace()
            }
        }
    }

    private fun initEvent() {
        mBack.setOnClickListener {
            finish()
        }
    }

    /**
     * Rows are recycled. setData therefore first hides the question, the answer card and the
     * divider, and then shows only what the current item needs, so state from a previous item does
     * not leak into this one.
     */
    class DynamicHolder(item: View) : RecyclerHolder<DynamicList>(item) {
        override fun setData(view: View, data: DynamicList, position: Int) {
            view.findViewById<CircleImageView>(R.id.dynamicItemAvatar).loadUrl(data.pic, error = R.mipmap.icon_default_avatar)
            view.findViewById<TextView>(R.id.dynamicPromulgator).text = data.name
            view.findViewById<LinearLayout>(R.id.itemUserTag).tagsGenerate(data.team)
            view.findViewById<LinearLayout>(R.id.itemUserTag).setVisible(!data.team.isNullOrEmpty())
            view.findViewById<TextView>(R.id.userCareer).text = data.profession_name
            view.findViewById<TextView>(R.id.dynamicTime).text = data.add_time
            view.findViewById<TextView>(R.id.question).gone()
            view.findViewById<LinearLayout>(R.id.id_answer).gone()
            view.findViewById<View>(R.id.line2).gone()
            // 判断是否有问题
            if (data.`is_answer` != null) {
                // The answer card is shown only when is_answer is 1 and answer_id is non-null and
                // non-zero. For example, is_answer 1 with answer_id 0 keeps it hidden. When the
                // card is shown, both image views are hidden and the image block below binds no
                // images.
                if (data.`is_answer` == 1) {
                    if (data.`answer_id` != null) {
                        if (data.`answer_id` != 0) {
                            view.findViewById<LinearLayout>(R.id.id_answer).visible()
                            view.findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
                            view.findViewById<RecyclerView>(R.id.dynamicGallery)?.gone()
                            view.findViewById<TextView>(R.id.answer_title).text = data?.answer_title
                            view.findViewById<ImageView>(R.id.answer_pic).loadUrl(data.answer_pic, placeholder = R.drawable.ic_image_default_loading, error = R.drawable.ic_image_default_loading)
                        } else {
                            view.findViewById<LinearLayout>(R.id.id_answer).gone()
                        }
                    } else {
                        view.findViewById<LinearLayout>(R.id.id_answer).gone()
                    }
                }
            }
            // The click listener is attached whether or not the card is visible, and it passes
            // data.answer?.data, which may be null.
            view.findViewById<LinearLayout>(R.id.id_answer).setOnClickListener {
                it.context.startDynamicDetailActivity(questionInfo = data.answer?.data)
            }
            view.findViewById<ReadMoreTextView>(R.id.dynamicText).text = data.forum_info
            // Only is_zan == 1 shows the liked icon; 0, null or any other value shows the unliked
            // one.
            view.findViewById<ImageView>(R.id.likeView).imageResource = if (data.is_zan == 1) R.mipmap.icon_liked else R.mipmap.icon_like
            view.findViewById<TextView>(R.id.likeNumber).setTag(R.id.likeNumber, data)
            view.findViewById<TextView>(R.id.likeNumber).text = "${data.zan_count}"
            view.findViewById<TextView>(R.id.commentNumber).text = "${data.comment_count}"
            view.findViewById<TextView>(R.id.shareNumber).text = "${data.zhuanfa_count}"
            // Splits the comma-separated image string and drops empty parts. For example, "a,,b,"
            // gives [a, b] and takes the gallery branch, while "a," gives [a] and takes the
            // single-image branch. Both image areas are hidden first; rows with an answer card bind
            // no images.
            view.findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
            view.findViewById<RecyclerView>(R.id.dynamicGallery)?.gone()
            data.img?.takeIf { !data.showsAnswer }?.split(",")?.filter { it.isNotEmpty() }?.let { list ->
                if (list.size > 1) {
                    //多张图片
                    if (view.findViewById<RecyclerView>(R.id.dynamicGallery) == null) {
                        // A ViewStub is replaced by its layout on the first inflate and can no
                        // longer be found afterwards. So the inflated view's id is checked first,
                        // and the stub is inflated only while that view is absent.
                        view.findViewById<ViewStub>(R.id.dynamicGalleryLayout).inflate()
                    } else {
                        view.findViewById<RecyclerView>(R.id.dynamicGallery).visible()
                    }
                    view.findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
                    // A new adapter is built on every bind, so the gallery always reflects the
                    // current item's list.
                    val galleryAdapter = RecyclerAdapter<String>(view.context) { _adapter, parent, _ ->
                        object : RecyclerHolder<String>(_adapter.getView(R.layout.item_dynamic_multiple_image, parent)) {
                            override fun setData(view: View, data: String, position: Int) {
                                view.findViewById<ImageView>(R.id.dynamicImageItem).loadUrl(data, placeholder = R.drawable.ic_image_default_loading, error = R.drawable.ic_image_default_loading)
                            }
                        }
                    }
                    // Any tapped cell opens the preview with the whole list; the tapped position
                    // is not passed.
                    galleryAdapter.setOnItemClick { view, position ->
                        PreviewActivityBuilder.builder(list.toTypedArray()).start(view.context)
                    }
                    // Lays the images out in three columns.
                    view.findViewById<RecyclerView>(R.id.dynamicGallery).layoutManager = GridLayoutManager(view.context, 3)
                    view.findViewById<RecyclerView>(R.id.dynamicGallery).adapter = galleryAdapter
                    galleryAdapter.refreshData(list)
                } else if (list.isNotEmpty()) {
                    //单张图片
                    if (view.findViewById<ImageView>(R.id.dynamicSingleImage) == null) {
                        view.findViewById<ViewStub>(R.id.singleImageLayout).inflate()
                    } else {
                        view.findViewById<ImageView>(R.id.dynamicSingleImage).visible()
                    }
                    view.findViewById<RecyclerView>(R.id.dynamicGallery)?.gone()
                    // The try block covers the image load, the layout-params change and the
                    // listener; any exception hides the single image.
                    try {
                        view.findViewById<ImageView>(R.id.dynamicSingleImage).loadUrl(list[0], placeholder = R.drawable.ic_image_default_loading, error = R.drawable.ic_image_default_loading)
                        view.findViewById<ImageView>(R.id.dynamicSingleImage).let {
                            // Sets a fixed 175 by 189 dp box, converted to pixels for the screen
                            // density.
                            it.layoutParams = (it.layoutParams as ViewGroup.LayoutParams).apply {
                                width = convertView.context.dip(175)
                                height = convertView.context.dip(189)
                            }
                        }
                        view.findViewById<ImageView>(R.id.dynamicSingleImage).setOnClickListener {
                            // Previews only the first URL, the one shown in this view.
                            PreviewActivityBuilder.builder(list.take(1).toTypedArray()).start(it.context)
                        }
                    } catch (e: Exception) {
                        view.findViewById<ImageView>(R.id.dynamicSingleImage).visibility = View.GONE
                    }
                }
            }

            // The icon, is_zan and zan_count change immediately, before the server replies. A null
            // zan_count stays null. The number text is not touched here.
            view.findViewById<LinearLayout>(R.id.like).setOnClickListener {
                if (data.is_zan == 1) {
                    view.findViewById<ImageView>(R.id.likeView).imageResource = R.mipmap.icon_like
                    data.is_zan = 0
                    // This changes the adapter's own item object, so the toggled state is still
                    // there when the row is rebound.
                    data.zan_count = data.zan_count?.minus(1)
                } else {
                    view.findViewById<ImageView>(R.id.likeView).imageResource = R.mipmap.icon_liked
                    data.is_zan = 1
                    data.zan_count = data.zan_count?.plus(1)
                }
                // forum_id!! throws if the item has no id. After an OK reply, refreshCount reads
                // the server's totals.
                UberApi.getInstance().create(DynamicService::class.java).doPraise(1, data.forum_id!!).execute {
                    onNext {
                        if (it.isOk()) {
                            UberApi.getInstance().create(DynamicService::class.java).refreshCount(1, data.forum_id).execute {
                                onNext {
                                    if (it.isOk() && view.findViewById<TextView>(R.id.likeNumber).getTag(R.id.likeNumber) === data) {
                                        it.data?.let {
                                            // The like counter is updated only from the server's
                                            // refreshed value.
                                            view.findViewById<TextView>(R.id.likeNumber).text = "${it.zan_count}"
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            view.findViewById<LinearLayout>(R.id.comment).setOnClickListener {
                it.context.startDynamicDetailActivity(dynamicInfo = data)
            }
            // The share entry is requested first, and the share sheet opens only after an OK
            // reply. name and forum_info are dereferenced with !!, and a constant URL is used when
            // the reply has none.
            view.findViewById<LinearLayout>(R.id.share).setOnClickListener { v ->
                UberApi.getInstance().create(DynamicService::class.java).doShare(1, data.forum_id!!).execute {
                    onNext {
                        if (it.isOk()) {
                            ShareUtils.share(v.context, UberShareBean(data.name!!, data.forum_info!!, it.data?.url ?: "http://share.example/", 1)) {
                                Log.d("TAG", "分享成功")
                                // Runs in the share callback; it rereads the counts and updates
                                // only the share number.
                                UberApi.getInstance().create(DynamicService::class.java).refreshCount(1, data.forum_id).execute {
                                    onNext {
                                        if (it.isOk()) {
                                            it.data?.let {
                                                view.findViewById<TextView>(R.id.shareNumber).text = "${it.zhuanfa_count}"
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // On a non-OK reply the server's message is shown, or the network
                            // error text when it has none.
                            Toast.makeText(view.context, it.msg ?: view.context.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            view.findViewById<CircleImageView>(R.id.dynamicItemAvatar).setOnClickListener {
                // A missing user_id raises NullPointerException instead of opening the user page.
                UserCenterActivity.startActivity(it.context, data.user_id ?: throw NullPointerException())
            }
        }

    }
}
