/*
 * Binds one question entry into a recycled list row. It fills the author, profession, time,
 * summary, title and like and share counts. It then picks a photo layout from the comma-separated
 * pic string: a three-column grid, one fixed-size image, or nothing, inflating view stubs the
 * first time they are needed. Click handlers for the like count, comment, like, share and avatar
 * are set on each bind and capture the bound data. Like and share go through DynamicService and
 * then a refreshCount request whose reply is written back into the row; only the like reply checks
 * that the row still shows the same data.
 */
package com.milavex.module.dynamic

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.otherWise
import com.uber.baselibrary.expansion.yes
import com.uber.baselibrary.widget.ReadMoreTextView
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.dynamic.QuestionData
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService
import com.milavex.module.PreviewActivityBuilder
import com.milavex.module.dynamic.detail.startDynamicDetailActivity
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.message.im.OrgListActivity
import com.milavex.utils.ShareUtils
import com.milavex.utils.UberShareBean
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.dip
import java.io.Serializable

/**
 * 问题类型
 */
class QuestionHolder(item: View) : RecyclerHolder<QuestionData>(item) {
    /**
     * Runs on every bind, including when a row is reused for another item, so sections are hidden
     * or shown explicitly here rather than left as they were.
     */
    override fun setData(view: View, data: QuestionData, position: Int) {
        //用户头像
        view.findViewById<CircleImageView>(R.id.dynamicItemAvatar).loadUrl(
            data.user_pic,
            placeholder = R.mipmap.icon_default_avatar
        )
        //用户名
        view.findViewById<TextView>(R.id.dynamicPromulgator).text = data.user_name
        // The user tag, answer and address sections are hidden for this question row type.
        view.findViewById<LinearLayout>(R.id.itemUserTag).gone()
        view.findViewById<LinearLayout>(R.id.id_answer).gone()
        view.findViewById<TextView>(R.id.address_tag).gone()

        //行业
        view.findViewById<TextView>(R.id.userCareer).text = data.profession_name
        //发布日期
        view.findViewById<TextView>(R.id.dynamicTime).text = data.add_time
        // Stores the bound data object as a tag keyed by this view's id; the like refresh callback
        // compares it by identity to tell whether the row now shows another item.
        view.findViewById<TextView>(R.id.likeNumber).setTag(R.id.likeNumber, data)
        view.findViewById<TextView>(R.id.likeNumber).text = data.zan_count.toString()
        view.findViewById<TextView>(R.id.address_tag).gone()

        //摘要 有info拿info,没有拿desc[0].info
        view.findViewById<ReadMoreTextView>(R.id.dynamicText).text =
            if (data.info.isNullOrEmpty()) {
                // With no info, the summary falls back to the first desc entry's info. An empty
                // desc list gives "", and a null desc gives null text.
                data.desc?.let {
                    it.isNotEmpty().yes { it[0].info }.otherWise { "" }
                }
            } else {
                data.info
            }

        //问题描述
        view.findViewById<TextView>(R.id.question).visible()
        // The title and its divider are always shown for this row type, as the previous item in a
        // reused row may have hidden them.
        view.findViewById<View>(R.id.line2).visible()
        view.findViewById<TextView>(R.id.question).text = data.title
        //        点赞图标
        view.findViewById<ImageView>(R.id.likeView).setImageResource(
            if (data.is_zan == 1) R.mipmap.icon_liked else R.mipmap.icon_like
        )
        view.findViewById<TextView>(R.id.likeNumber).text = "${data.zan_count}"
        //转发分享数量
        view.findViewById<TextView>(R.id.shareNumber).text = "${data.zhuanfa_count}"
        // Empty pieces and a literal pair of quote characters are dropped, so "a.jpg,,\"\"" counts
        // as one photo and takes the single-image branch. A null pic counts as no photos, so any
        // gallery or image from a recycled row is hidden.
        (data.pic ?: "").split(",").filter { it.isNotEmpty() && it != "\"\"" }.let { photos ->
            when {
                //多于1张时
                photos.size > 1 -> {
                    // Until its ViewStub is inflated the gallery RecyclerView is absent and
                    // findViewById returns null; later binds find it and only need to make it
                    // visible again.
                    if (view.findViewById<RecyclerView>(R.id.dynamicGallery) == null) {
                        view.findViewById<ViewStub>(R.id.dynamicGalleryLayout).inflate()
                    } else {
                        view.findViewById<RecyclerView>(R.id.dynamicGallery).visible()
                    }
                    // Safe call because the single-image stub may never have been inflated in this
                    // row.
                    view.findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
                    // A fresh adapter is built on every bind. Each cell loads one URL, using the
                    // loading drawable both as placeholder and on error.
                    RecyclerAdapter<String>(view.context) { adapter, parent, _ ->
                        object :
                            RecyclerHolder<String>(adapter.getView(R.layout.item_dynamic_multiple_image, parent)) {
                            override fun setData(view: View, data: String, position: Int) {
                                view.findViewById<ImageView>(R.id.dynamicImageItem).loadUrl(
                                    data,
                                    error = R.drawable.ic_image_default_loading,
                                    placeholder = R.drawable.ic_image_default_loading
                                )
                            }

                        }
                    }.apply {
                        // A click on any cell opens the preview with the whole photo list. The
                        // tapped position is not passed.
                        setOnItemClick { itemView, _ ->
                            PreviewActivityBuilder.builder(photos.toTypedArray()).start(itemView.context)
                        }
                    }.let { galleryAdapter ->
                        view.findViewById<RecyclerView>(R.id.dynamicGallery).let {
                            // Three columns, so five photos lay out as a row of three and a row of
                            // two.
                            it.layoutManager = GridLayoutManager(view.context, 3)
                            it.adapter = galleryAdapter
                            // The data is handed over after the adapter is attached, so the grid
                            // shows this item's photos rather than those of a previous bind.
                            galleryAdapter.refreshData(photos)
                        }
                    }
                }
                //为0则全都不要显示
                photos.isEmpty() -> {
                    // Every media view may still be uninflated here, hence the safe calls.
                    view.findViewById<RecyclerView>(R.id.dynamicGallery)?.gone()
                    view.findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
                    view.findViewById<PlayerView>(R.id.dynamicSingleVideo)?.gone()
                }
                else -> {
                    // Same lazy stub pattern as the gallery: the stub is inflated on the first
                    // single-photo bind, and later binds only show the view.
                    if (view.findViewById<ImageView>(R.id.dynamicSingleImage) == null) {
                        view.findViewById<ViewStub>(R.id.singleImageLayout).inflate()
                    } else {
                        view.findViewById<ImageView>(R.id.dynamicSingleImage).visible()
                    }
                    view.findViewById<RecyclerView>(R.id.dynamicGallery)?.gone()
                    view.findViewById<PlayerView>(R.id.dynamicSingleVideo)?.gone()

                    view.findViewById<ImageView>(R.id.dynamicSingleImage).let {
                        it.loadUrl(
                            photos[0],
                            error = R.drawable.ic_image_default_loading,
                            placeholder = R.drawable.ic_image_default_loading
                        )

                        //修改imageview的大小

                        val layoutParams = it.layoutParams as ViewGroup.LayoutParams
                        // The single image gets a fixed 175 by 189 dp box, converted to pixels by
                        // the context's density, whatever the picture's own size.
                        layoutParams.width = convertView.context.dip(175)
                        layoutParams.height = convertView.context.dip(189)
                        it.layoutParams = layoutParams

                        //点击查看图片。
                        it.setOnClickListener {
                            // The preview receives only the first, and only, photo.
                            PreviewActivityBuilder.builder(photos.take(1).toTypedArray()).start(it.context)
                        }

                    }

                }
            }
        }
//点赞数目--跳转
        view.findViewById<TextView>(R.id.likeNumber).setOnClickListener {
            // Tapping the like count opens the list only when the count is above zero; at zero the
            // tap does nothing.
            if (data.zan_count!! > 0) {
                val intent = Intent(it.context, OrgListActivity::class.java)
                intent.putExtra("KEY_MODE", "KEY_FUNS")
                // The item id goes under the same key that the mode value names.
                intent.putExtra("KEY_FUNS", data.id as Serializable?)
                it.context.startActivity(intent)

            }
        }
        // The comment click handler is set on every bind, so a reused row opens this item.
        view.findViewById<LinearLayout>(R.id.comment).setOnClickListener { it ->
            it.context.startDynamicDetailActivity(questionInfo = data)
        }
        //        点赞
        view.findViewById<LinearLayout>(R.id.like).setOnClickListener {
                // The icon and the local count change before the server replies. For example,
                // is_zan 1 with count 4 becomes 0 and 3. A null count stays null.
                if (data.is_zan == 1) {
                    view.findViewById<ImageView>(R.id.likeView).setImageResource(R.mipmap.icon_like)
                    data.is_zan = 0
                    data.zan_count = data.zan_count?.minus(1)
                } else {
                    view.findViewById<ImageView>(R.id.likeView).setImageResource(R.mipmap.icon_liked)
                    data.is_zan = 1
                    data.zan_count = data.zan_count?.plus(1)

                }
                // Once the praise call reports success, a second request fetches the stored counts
                // so the label shows the server's number, not the local guess.
                UberApi.getInstance().create(DynamicService::class.java)
                    .doPraise(3, data.id!!)
                    .execute {
                        onNext {
                            it.isOk().yes {
                                UberApi.getInstance().create(DynamicService::class.java)
                                    .refreshCount(2, data.id)
                                    .execute {
                                        // The count is written only if the reply is ok and the
                                        // label's tag is still this exact data object. A row
                                        // rebound to another question while the request was in
                                        // flight keeps its own count.
                                        onNext {
                                            (it.isOk() && view.findViewById<TextView>(R.id.likeNumber).getTag(R.id.likeNumber) === data).yes {
                                                it.data?.let {
                                                    view.findViewById<TextView>(R.id.likeNumber).text =
                                                        "${it.zan_count}"
                                                }
                                            }
                                        }
                                    }
                            }
                        }
                    }
            }
//        分享
        view.findViewById<LinearLayout>(R.id.share).setOnClickListener {
            // A share link is requested first. The share sheet opens only on success; otherwise a
            // toast shows the server message, or the network error string when there is none.
            UberApi.getInstance().create(DynamicService::class.java).doShare(1, data.id!!).execute {
                onNext { payload ->
                    payload.isOk().yes {
                        // The share title is the item's name, the text is info or "", and a fixed
                        // link is used when the reply carries no url. The trailing lambda is a
                        // callback for ShareUtils; when run, it reloads the counts.
                        ShareUtils.share(
                            it.context,
                            UberShareBean(
                                data.name!!,
                                data.info ?: "",
                                payload.data?.url ?: "http://www.sharelink.example/",
                                2
                            )
                        )
                        {
                            UberApi.getInstance().create(DynamicService::class.java)
                                .refreshCount(2, data.id)
                                .execute {
                                    onNext {
                                        it.isOk().yes {
                                            it.data?.let {
                                                // Unlike the like refresh, there is no tag check
                                                // here, so the write goes to whatever item the row
                                                // holds when the reply arrives.
                                                view.findViewById<TextView>(R.id.shareNumber)
                                                    .text = "${it.zhuanfa_count}"
                                            }
                                        }
                                    }
                                }
                        }
                    }.otherWise {
                        Toast.makeText(view.context, payload.msg ?: view.context.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        // Tapping the avatar opens the author's user center, keyed by user_id.
        view.findViewById<CircleImageView>(R.id.dynamicItemAvatar).setOnClickListener {
            UserCenterActivity.startActivity(it.context, data.user_id!!)
        }
    }
}
