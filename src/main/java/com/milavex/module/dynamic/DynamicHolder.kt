/*
 * Binds one feed post row: the author header, tags, address, an optional answer block, the post
 * text, the like, comment and share counts, and the media. The media is a three-column image grid,
 * a single video or a single image, and each is inflated from its ViewStub the first time it is
 * needed. Each bind first hides the optional views and then shows only what the current item
 * needs, because rows are recycled. Click handlers capture the bound DynamicList. A like changes
 * that item locally, then calls doPraise and refreshCount, and a share calls doShare, opens the
 * share sheet and then refreshes the share count. Every video bind releases the row's previous
 * player and adds the new one to the player list shared with the holder's owner.
 */
package com.milavex.module.dynamic

import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.widget.ReadMoreTextView
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.PlayerRecyclerHolder
import com.milavex.R
import com.milavex.bean.dynamic.DynamicList
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService
import com.milavex.module.PreviewActivityBuilder
import com.milavex.module.dynamic.detail.startDynamicDetailActivity
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.message.im.OrgListActivity
import com.milavex.utils.ShareUtils
import com.milavex.utils.UVidUtils
import com.milavex.utils.UberShareBean
import com.milavex.utils.tagsGenerate
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource

/**
 * Row holder for feed posts. playerList is the owner's list and collects every SimpleExoPlayer
 * this holder builds, so the owner can stop or release them.
 */
class DynamicHolder(item: View, playerList: MutableList<SimpleExoPlayer>) :
    PlayerRecyclerHolder<DynamicList>(item, playerList) {

    /**
     * The form SearchActivity builds result rows with (by reflection, from the row view alone);
     * such a row keeps its players to itself.
     */
    constructor(item: View) : this(item, mutableListOf())

    /**
     * Sets every field and listener on each call. A recycled row would otherwise keep text,
     * visibility or click targets from the item it showed before.
     */
    override fun setData(view: View, data: DynamicList, position: Int) {
        val dynamicItemAvatar = view.findViewById<CircleImageView>(R.id.dynamicItemAvatar)
        // The default avatar is shown when the picture URL fails to load.
        dynamicItemAvatar.loadUrl(data.pic, error = R.mipmap.icon_default_avatar)
        view.findViewById<TextView>(R.id.dynamicPromulgator).text = data.name
        // Tag chips come from data.team, and the container is hidden when team is null or empty.
        tagsGenerate(view.findViewById(R.id.itemUserTag), data.team)
        setVisible(view.findViewById(R.id.itemUserTag), !data.team.isNullOrEmpty())
        view.findViewById<TextView>(R.id.userCareer).text = data.profession_name
        view.findViewById<TextView>(R.id.dynamicTime).text = data.add_time
        // These four views start hidden, and the checks below show them again only when the
        // current item needs them.
        view.findViewById<TextView>(R.id.question).gone()
        view.findViewById<LinearLayout>(R.id.id_answer).gone()
        view.findViewById<View>(R.id.line2).gone()
        view.findViewById<TextView>(R.id.address_tag).gone()
        val address = data?.address;
        // The address is shown only when it is non-null, non-empty and not the literal text
        // "null", so a missing value sent as that text stays hidden.
        if (address != null && address.length > 0 && address != "null") {
            view.findViewById<TextView>(R.id.address_tag).visible()
            view.findViewById<TextView>(R.id.address_tag)?.text = data.address
        } else {
            view.findViewById<TextView>(R.id.address_tag)?.gone()
        }
        // The answer block is shown only when is_answer is 1 and answer_id is non-null and
        // non-zero, and showing it hides all media. In every other case it stays hidden from the
        // reset above.
        if (data.is_answer == 1) {
            if (data.answer_id == null) {
                view.findViewById<LinearLayout>(R.id.id_answer)?.gone()
            } else if (data.answer_id != 0) {
                view.findViewById<LinearLayout>(R.id.id_answer)?.visible()
                view.findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
                view.findViewById<RecyclerView>(R.id.dynamicGallery)?.gone()
                view.findViewById<PlayerView>(R.id.dynamicSingleVideo)?.gone()
                view.findViewById<TextView>(R.id.answer_title)?.text = data?.answer_title
                // Needs answer and answer.data to be non-null whenever answer_id is non-zero,
                // because the !! operators throw otherwise.
                view.findViewById<ImageView>(R.id.answer_pic).loadUrl(
                    data.answer!!.data!!.user_pic,
                    R.drawable.ic_image_default_loading,
                    R.drawable.ic_image_default_loading
                )
            } else {
                view.findViewById<LinearLayout>(R.id.id_answer)?.gone()
            }
        }

        // The listener is set on every row, but it can only be clicked when the block is visible.
        // It passes answer.data, which may be null.
        view.findViewById<LinearLayout>(R.id.id_answer).setOnClickListener {
            it.context.startDynamicDetailActivity(
                questionInfo = data?.answer?.data
            )
        }
        view.findViewById<ReadMoreTextView>(R.id.dynamicText).text = data.forum_info
        view.findViewById<ImageView>(R.id.likeView)
            .imageResource = if (data.is_zan == 1) R.mipmap.icon_liked else R.mipmap.icon_like
        // Stores the bound item on the count view. The like refresh below compares against it by
        // identity, so a late response is ignored if the row now shows another item.
        view.findViewById<TextView>(R.id.likeNumber).setTag(R.id.likeNumber, data)
        view.findViewById<TextView>(R.id.likeNumber).text = data.zan_count.toString()
        view.findViewById<TextView>(R.id.commentNumber).text = data.comment_count.toString()
        view.findViewById<TextView>(R.id.shareNumber).text = data.zhuanfa_count.toString()
        //数据渲染
        // A null img counts as no images, so a recycled row's media is hidden; rows showing the
        // answer block bind no images, so the media hidden above stays hidden.
        val urls = (data.img ?: "").takeIf { !data.showsAnswer }?.split(",")?.filter { it.isNotEmpty() && it != "\"\"" }
        // urls is null for rows showing the answer block, and then none of the media code below
        // runs.
        urls?.let { imsg ->
            if (imsg.size > 1) {
                // The first multi-image bind inflates the stub, which puts the RecyclerView in its
                // place. Later binds find the gallery and only make it visible again.
                if (view.findViewById<RecyclerView>(R.id.dynamicGallery) == null) {
                    view.findViewById<ViewStub>(R.id.dynamicGalleryLayout).inflate()
                } else {
                    view.findViewById<RecyclerView>(R.id.dynamicGallery).visible()
                }
                view.findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
                view.findViewById<PlayerView>(R.id.dynamicSingleVideo)?.gone()
                // A new adapter is built on every bind. Each cell loads one URL into its
                // ImageView.
                val adapter = RecyclerAdapter(view.context) { _adapter, parent, _ ->
                    object :
                        RecyclerHolder<String>(_adapter.getView(R.layout.item_dynamic_multiple_image, parent)) {

                        override fun setData(view: View, data: String, position: Int) {
                            val imageView = view.findViewById<ImageView>(R.id.dynamicImageItem)
                            imageView.loadUrl(
                                data,
                                R.drawable.ic_image_default_loading,
                                R.drawable.ic_image_default_loading
                            )
                        }
                    }
                }
                // Any cell opens the preview with the whole URL list. The clicked position is not
                // passed.
                adapter.setOnItemClick { itemView, _ ->
                    PreviewActivityBuilder.builder(imsg.toTypedArray()).start(itemView.context)
                }
                val dynamicGallery = view.findViewById<RecyclerView>(R.id.dynamicGallery)
                // Three columns, so five images take two rows.
                dynamicGallery.layoutManager = GridLayoutManager(view.context, 3)
                dynamicGallery.adapter = adapter
                adapter.refreshData(imsg)
            } else {
                // Zero or one URL is left at this point. An empty list hides all three media
                // views.
                if (imsg.isEmpty()) {
                    view.findViewById<RecyclerView>(R.id.dynamicGallery)?.gone()
                    view.findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
                    view.findViewById<PlayerView>(R.id.dynamicSingleVideo)?.gone()
                } else {
                    // Only the single remaining URL is checked to choose between the video and
                    // image layouts.
                    if (UVidUtils.isVideo(imsg[0])) {
                        if (imsg.isEmpty()) {
                            view.findViewById<RecyclerView>(R.id.dynamicGallery)?.gone()
                            view.findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
                            view.findViewById<PlayerView>(R.id.dynamicSingleVideo)?.gone()
                        } else {
                            try {
                                // The first video bind inflates the player stub, and later binds
                                // reuse the inflated PlayerView.
                                if (view.findViewById<PlayerView>(R.id.dynamicSingleVideo) == null) {
                                    view.findViewById<ViewStub>(R.id.singleVideoLayout).inflate()
                                } else {
                                    view.findViewById<PlayerView>(R.id.dynamicSingleVideo)?.visible()
                                }
                                view.findViewById<RecyclerView>(R.id.dynamicGallery)
                                    ?.gone()
                                // A new player is built on every bind of a video row; the one this
                                // row used before is released and dropped from playerList first.
                                (view.findViewById<PlayerView>(R.id.dynamicSingleVideo).player as? SimpleExoPlayer)?.let { old ->
                                    playerList.remove(old)
                                    old.release()
                                }
                                // The player only gets its media item here. Nothing is prepared
                                // until the view is tapped.
                                val player = SimpleExoPlayer.Builder(view.context).build()
                                (view.findViewById<PlayerView>(R.id.dynamicSingleVideo)).player =
                                    player
                                val mediaItem: MediaItem =
                                    MediaItem.fromUri(imsg[0])
                                player.setMediaItem(mediaItem)
                                (view.findViewById<PlayerView>(R.id.dynamicSingleVideo)).let { view ->
                                    val layoutParams = view.layoutParams
                                    // The video height is fixed at 300dp. The width stays as the
                                    // layout sets it.
                                    layoutParams.height = convertView.context.dip(300)
                                    view.layoutParams = layoutParams
                                }
                                // The player is added to the shared list so the owner of that list
                                // can stop or release it; the holder itself releases it when the row
                                // is bound again.
                                playerList.add(player)
                                // The listener only reacts to the end of playback.
                                player.addListener(object : Player.EventListener {
                                    override fun onPlaybackStateChanged(playbackState: Int) {
                                        when (playbackState) {
                                            // After STATE_ENDED the player is paused and rewound,
                                            // so a later tap plays it from the start.
                                            Player.STATE_ENDED -> {
                                                player.pause()
                                                player.seekTo(0)
                                            }
                                            else -> {
                                            }
                                        }
                                    }

                                    override fun onPlayerError(error: ExoPlaybackException) {


                                    }
                                })
                                if (player.isPlaying) {
                                    player.stop()
                                }
                                val ps = view.findViewById<PlayerView>(R.id.dynamicSingleVideo)
                                // Each tap calls prepare and then play, so loading starts on the
                                // first tap rather than at bind time.
                                ps?.setOnClickListener {
                                    player.prepare()
                                    player.play()
                                }
                            } catch (e: Exception) {
                                // Any failure while setting up the video is logged, and the row is
                                // left as far as setup got.
                                Log.e("VIDEO--->TAG2", "Exception: ${e.message}", e)
                            }
                        }
                    } else {
                        // The first single-image bind inflates the stub, and later binds make the
                        // existing ImageView visible again.
                        if (view.findViewById<ImageView>(R.id.dynamicSingleImage) == null) {
                            view.findViewById<ViewStub>(R.id.singleImageLayout).inflate()
                        } else {
                            view.findViewById<ImageView>(R.id.dynamicSingleImage).visible()
                        }
                        view.findViewById<RecyclerView>(R.id.dynamicGallery)?.gone()
                        try {
                            val imageView: ImageView =
                                view.findViewById(R.id.dynamicSingleImage)
                            imageView.loadUrl(
                                imsg[0],
                                R.drawable.ic_image_default_loading,
                                R.drawable.ic_image_default_loading
                            )
                            view.findViewById<ImageView>(R.id.dynamicSingleImage)
                                .let { view ->
                                    val layoutParams = view.layoutParams
                                    // A single image always gets a fixed 175 by 189 dp box,
                                    // whatever its own size.
                                    layoutParams.width = convertView.context.dip(175)
                                    layoutParams.height = convertView.context.dip(189)
                                    view.layoutParams = layoutParams
                                }
                            view.findViewById<ImageView>(R.id.dynamicSingleImage)
                                .setOnClickListener {
                                    // The preview gets only this one URL.
                                    PreviewActivityBuilder.builder(imsg.take(1).toTypedArray())
                                        .start(it.context)
                                }
                        } catch (e: Exception) {
                            // If loading or resizing throws, the image is hidden instead of the
                            // row failing.
                            view.findViewById<ImageView>(R.id.dynamicSingleImage).visibility = View.GONE
                        }
                    }
                }
            }
        }
        // Opens the list of users who liked the post, keyed by forum_id, and only when the count
        // is above zero. zan_count!! throws if the count is null.
        view.findViewById<TextView>(R.id.likeNumber).setOnClickListener {
            if (data.zan_count!! > 0) {
                val intentLike = Intent(it.context, OrgListActivity::class.java)
                intentLike.putExtra("KEY_MODE", "KEY_FUNS")
                intentLike.putExtra("KEY_FUNS", data.forum_id)
                it.context.startActivity(intentLike)
            }
        }
        // The toggle applies locally first. For example, is_zan 1 with count 5 becomes is_zan 0
        // with count 4, and the icon switches at once. The count text changes only when
        // refreshCount answers. A null count stays null when it is decreased but throws when it is
        // increased.
        view.findViewById<LinearLayout>(R.id.like).setOnClickListener {
            if (data.is_zan == 1) {
                view.findViewById<ImageView>(R.id.likeView)
                    .imageResource = R.mipmap.icon_like
                data.is_zan = 0
                data.zan_count = data.zan_count?.minus(1)
            } else {
                view.findViewById<ImageView>(R.id.likeView)
                    .imageResource = R.mipmap.icon_liked
                data.is_zan = 1
                data.zan_count = data.zan_count!! + 1
            }
            // Without a forum_id no request is sent, but the local toggle above still applies.
            data.forum_id?.let {
                // The same doPraise call is sent for both like and unlike.
                UberApi.getInstance().create(DynamicService::class.java)
                    .doPraise(
                        1,
                        it
                    ).execute {
                        onNext {
                            if (it.isOk) {
                                UberApi.getInstance().create(DynamicService::class.java)
                                    .refreshCount(1, data?.forum_id).execute {
                                        onNext {
                                            // The new count is written only if the request
                                            // succeeded, the row still holds this same item, and
                                            // the response carries data.
                                            if (it.isOk && view.findViewById<TextView>(R.id.likeNumber).getTag(R.id.likeNumber) === data) {
                                                if (it.data != null) {
                                                    view.findViewById<TextView>(R.id.likeNumber).text =
                                                        it.data!!.zan_count.toString()
                                                }
                                            }
                                        }
                                    }
                            }
                        }
                    }
            }
        }
        // Opens the detail screen for this post.
        view.findViewById<LinearLayout>(R.id.comment).setOnClickListener {
            it.context.startDynamicDetailActivity(dynamicInfo = data)
        }

        // Nothing happens when forum_id is null. Otherwise the share link is requested before the
        // share sheet opens.
        view.findViewById<LinearLayout>(R.id.share).setOnClickListener { clicked ->
            data.forum_id?.let {
                UberApi.getInstance().create(DynamicService::class.java)
                    .doShare(
                        1,
                        it
                    ).execute {
                        onNext {
                            if (it.isOk) {
                                // The share needs a non-null name and forum_info, because the !!
                                // operators throw otherwise. A fixed fallback link is used when
                                // the response carries no URL.
                                ShareUtils.share(
                                    clicked.context,
                                    UberShareBean(
                                        data.name!!,
                                        data.forum_info!!,
                                        it.data?.url ?: "http://www.app-home.example/",
                                        1
                                    )
                                ) {
                                    // This lambda is the callback passed to ShareUtils.share. It
                                    // reloads the counts and shows the new share count.
                                    Log.d("TAG", "分享成功")
                                    UberApi.getInstance()
                                        .create(DynamicService::class.java)
                                        .refreshCount(1, data?.forum_id)
                                        .execute {
                                            onNext {
                                                if (it.isOk) {
                                                    if (it.data != null) {
                                                        view.findViewById<TextView>(R.id.shareNumber).text =
                                                            it.data!!.zhuanfa_count.toString()
                                                    }

                                                }
                                            }
                                        }

                                }
                            } else {
                                //错误提示
                                Toast.makeText(view.context, it.msg ?: view.context.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
            }

        }
        // Opens the author's user center, but only when the item has a user_id.
        view.findViewById<CircleImageView>(R.id.dynamicItemAvatar).setOnClickListener {

            val userId = data.user_id
            if (null != userId) {
                UserCenterActivity.startActivity(it.context, userId)
            }

        }
    }
}
