/*
 * Binds one feed entry to a recycled row: author header, tags, address, answer block, text,
 * counters and a media area picked from the comma-separated img field (a three-column grid for
 * several entries, one ExoPlayer video for exactly one, nothing for none). Each bind rewrites
 * visibility and click listeners, so nothing from the entry the row showed before carries over.
 * Video players are tracked in the list given to the constructor: a new one is added, the replaced
 * one is removed, and the others are stopped. Like and share clicks change the entry, call
 * DynamicService, then ask refreshCount for the server's counts and write them back into the row.
 */
package com.milavex.module.dynamic

import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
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

/**
 * playerList is handed to PlayerRecyclerHolder as well; this class adds every player it builds to
 * it and removes the one it replaces, so the list holds the players of the rows bound so far.
 */
class DyVideoHolder(item:View,playerList:MutableList<SimpleExoPlayer>) : PlayerRecyclerHolder<DynamicList>(item,playerList) {

    /**
     * Listeners are set again on each bind and capture this call's data, so a recycled row's
     * clicks act on the entry it now shows.
     */
    override fun setData(view: View, data: DynamicList, position: Int) {
        view.findViewById<CircleImageView>(R.id.dynamicItemAvatar)
            .loadUrl(data.pic, placeholder = R.mipmap.icon_default_avatar)
        view.findViewById<TextView>(R.id.dynamicPromulgator).text = data.name
        // Tags are generated even for an empty team; the lines below then decide whether the
        // container shows.
        view.findViewById<LinearLayout>(R.id.itemUserTag).tagsGenerate(data.team)
        if(data.team.isNullOrEmpty()){
            view.findViewById<LinearLayout>(R.id.itemUserTag).setVisible(false)
        }else
            view.findViewById<LinearLayout>(R.id.itemUserTag).setVisible(true)
        view.findViewById<TextView>(R.id.userCareer).text = data.profession_name
        view.findViewById<TextView>(R.id.dynamicTime).text = data.add_time
        //问答
        view.findViewById<TextView>(R.id.address_tag).gone()
        view.findViewById<TextView>(R.id.question).gone()
        view.findViewById<LinearLayout>(R.id.id_answer).gone()
        view.findViewById<View>(R.id.line2).gone()
        view.findViewById<TextView>(R.id.address_tag).gone()
        // A literal "null" string is treated like a missing address, so a text field holding
        // "null" is never shown.
        if(data.address.isNullOrBlank() || data.address == "null"){
            view.findViewById<TextView>(R.id.address_tag).gone()
        }else{
            view.findViewById<TextView>(R.id.address_tag).visible()
            view.findViewById<TextView>(R.id.address_tag).text = data.address
        }
        // The answer block replaces the media area. The media views use safe calls because they
        // live in ViewStubs and findViewById gives null until a stub is inflated. The answer_pic
        // line requires answer and its data to be non-null, or it throws.
        if (data.is_answer == 1 && data.answer_id != null) {
            if(data.answer_id ==null || data.answer_id != 0){
                view.findViewById<LinearLayout>(R.id.id_answer).visible()
                view.findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
                view.findViewById<RecyclerView>(R.id.dynamicGallery)?.gone()
                view.findViewById<PlayerView>(R.id.dynamicSingleVideo)?.gone()
                view.findViewById<TextView>(R.id.answer_title).text = data.answer_title
                view.findViewById<ImageView>(R.id.answer_pic).loadUrl(data.answer!!.data!!.user_pic, R.drawable.ic_image_default_loading, R.drawable.ic_image_default_loading)
            }else{
                view.findViewById<LinearLayout>(R.id.id_answer).gone()
            }

        }else{
            view.findViewById<LinearLayout>(R.id.id_answer).gone()
        }

        // The click is wired even when the block is hidden; it opens the detail screen with a null
        // first argument and the answer's data.
        view.findViewById<LinearLayout>(R.id.id_answer).setOnClickListener {
            it.context.startDynamicDetailActivity(null, data.answer?.data)
        }

        view.findViewById<ReadMoreTextView>(R.id.dynamicText).text = data.forum_info

        val likeViewLac = if (data.is_zan == 1) R.mipmap.icon_liked else R.mipmap.icon_like
        view.findViewById<ImageView>(R.id.likeView).setImageResource(likeViewLac)

        // The bound entry is stored as a tag on likeNumber. The like callback compares it by
        // identity (===) and writes the count only if the row still shows this entry when the
        // reply arrives.
        view.findViewById<TextView>(R.id.likeNumber).setTag(R.id.likeNumber, data)
        view.findViewById<TextView>(R.id.likeNumber).text = data.zan_count.toString()
        view.findViewById<TextView>(R.id.commentNumber).text = data.comment_count.toString()
        view.findViewById<TextView>(R.id.shareNumber).text = data.zhuanfa_count.toString()

        // These are vars because both can be null before their ViewStub is inflated, and are
        // re-read after inflation.
        var multipleVideoList = view.findViewById<RecyclerView>(R.id.dynamicGallery)
        var singleVideo = view.findViewById<PlayerView>(R.id.dynamicSingleVideo)


        // The img field is a comma-separated list; empty pieces and a quoted empty string ("" with
        // its quotes) are dropped, so "a,,b" gives two entries. A null img counts as no entries, so
        // the media views from a recycled row are hidden.
        val imgNoDef = (data.img ?: "").split(",").filter { it.isNotEmpty()&& it!= "\"\"" }
        imgNoDef.apply {
            when {
                this.size > 1 -> {
                    // A ViewStub can be inflated only once and leaves the hierarchy when inflated,
                    // so it is looked up only while the gallery is still missing; later binds
                    // reuse the inflated gallery and just show it.
                    if (multipleVideoList== null) {
                        view.findViewById<ViewStub>(R.id.dynamicGalleryLayout).inflate()
                        multipleVideoList = view.findViewById(R.id.dynamicGallery)
                    } else {
                        multipleVideoList.visible()
                    }
                    view.findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
                    singleVideo?.gone()
                    // A new adapter is built on every bind, and its holder draws nothing for the
                    // cell's string.
                    val adapter= RecyclerAdapter<String>(view.context) { adapter, parent, _ ->
                        object : RecyclerHolder<String>(adapter.getView(R.layout.item_dynamic_multiple_video, parent)) {

                            override fun setData(view: View, data: String, position: Int) {

                            }
                        }
                    }
                    // Any cell opens the preview with the whole list; the tapped position is not
                    // passed.
                    adapter.setOnItemClick { itemView, position ->
                        PreviewActivityBuilder.builder(imgNoDef.toTypedArray()).start(itemView.context)
                    }
                    // Three columns: five entries give a row of three and a row of two.
                    multipleVideoList.layoutManager = GridLayoutManager(view.context, 3)
                    multipleVideoList.adapter = adapter
                    adapter.refreshData(imgNoDef)
                }
                this.isEmpty() -> {
                    multipleVideoList?.gone()
                    view.findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
                    singleVideo?.gone()
                }
                else -> {

                    // Same one-time stub inflation as the gallery, for the single video view.
                    if(singleVideo == null){
                        view.findViewById<ViewStub>(R.id.singleVideoLayout).inflate()
                        singleVideo = view.findViewById(R.id.dynamicSingleVideo)
                    }else{
                        singleVideo?.visible()
                    }
                    multipleVideoList?.gone()
                    // Any exception while setting up the player is logged with its stack trace,
                    // and the row keeps whatever state it reached.
                    try{
                        // A new player is built on every bind of a single-video entry; the one
                        // this holder used before is released and dropped from the list first.
                        (singleVideo.player as? SimpleExoPlayer)?.let { old ->
                            playerList.remove(old)
                            old.release()
                        }
                        val player :SimpleExoPlayer = SimpleExoPlayer.Builder(view.context).build()
                        singleVideo.player = player
                        // The single remaining entry of img is used as the video's URI.
                        val mediaItem = MediaItem.fromUri(imgNoDef[0])
                        player.setMediaItem(mediaItem)
                        // stop every other video before tracking the new player
                        for(p in playerList)
                            p.stop()
                        // The new player joins the list only after the stop loop, so the loop
                        // never stops it.
                        playerList.add(player)
                        singleVideo.let {
                            val lp: ViewGroup.LayoutParams = it.layoutParams
                            // The video view is set to 300dp high on each bind.
                            lp.height = convertView.context.dip(300)
                            it.layoutParams = lp
                            player.addListener(object : Player.EventListener {
                                override fun onPlaybackStateChanged(state: Int) {
                                    if (state == Player.STATE_ENDED) {
                                        // A player that reaches the end is paused and rewound, so
                                        // tapping again plays it from the start.
                                        player.pause()
                                        player.seekTo(0)
                                    }
                                }

                                override fun onPlayerError(error: ExoPlaybackException) {
                                }

                            })
                            if (UVidUtils.isVisible(view) && player.isPlaying) {
                                player.stop()
                                player.release()
                            }
                            // The player is not prepared at bind time; a tap prepares and starts
                            // it, and after the end listener rewinds it, a tap plays it again from
                            // zero.
                            singleVideo?.setOnClickListener {
                                player.prepare()
                                player.play()
                            }
                        }
                    }catch (e:java.lang.Exception){
                        Log.e("VIDEO--->TAG2", "Exception: ${e.message}", e)
                    }
                }
            }
        }
        // The list screen opens only for a positive count, in "KEY_FUNS" mode with forum_id. A
        // null zan_count throws here.
        view.findViewById<TextView>(R.id.likeNumber).setOnClickListener{
            if (data.zan_count!! > 0) {
                val intent = Intent(it.context, OrgListActivity::class.java)
                intent.putExtra("KEY_MODE", "KEY_FUNS")
                intent.putExtra("KEY_FUNS", data.forum_id)
                it.context.startActivity(intent)
            }
        }
        // The icon and the entry's is_zan and zan_count change at once, before any request; the
        // likeNumber text stays as it was until refreshCount answers. When unliking, a null count
        // stays null; when liking, a null count throws.
        view.findViewById<LinearLayout>(R.id.like)!!.setOnClickListener {
            if (data.is_zan == 1) {
                view.findViewById<ImageView>(R.id.likeView).setImageResource(R.mipmap.icon_like)
                data.is_zan = 0
                data.zan_count = data.zan_count?.minus(
                    1
                )

            }
            else {
                view.findViewById<ImageView>(R.id.likeView).setImageResource(R.mipmap.icon_liked)
                data.is_zan = 1
                data.zan_count = data.zan_count!! + 1
            }

            // Nothing is sent when forum_id is null. doPraise is sent with type 1 for both like
            // and unlike; on success refreshCount fetches the server's count.
            data.forum_id?.apply{
                UberApi.instance
                    .create(DynamicService::class.java)
                    .doPraise(1,this)
                    .execute{
                        onNext { payload ->
                            if(payload.isOk){
                                UberApi.instance
                                        .create(DynamicService::class.java)
                                        .refreshCount(1,data.forum_id)
                                        .execute{
                                            onNext { payload ->
                                                if (payload.isOk && view.findViewById<TextView>(R.id.likeNumber).getTag(R.id.likeNumber) === data) {
                                                    payload.data?.apply {
                                                        view.findViewById<TextView>(R.id.likeNumber).text = zan_count.toString()
                                                    }
                                                }

                                            }
                                        }
                            }
                        }
                    }
            }
        }
        view.findViewById<LinearLayout>(R.id.comment).setOnClickListener {
            it.context.startDynamicDetailActivity(data)
        }

        // doShare is called first to get the link; a missing url falls back to the fixed default.
        // A failed reply shows the server message, or the network_error string when it has none.
        view.findViewById<LinearLayout>(R.id.share).setOnClickListener {
            data.forum_id?.apply {
                UberApi.instance
                        .create(DynamicService::class.java)
                        .doShare(1,this)
                        .execute {
                            onNext { payload ->
                                if (payload.isOk)
                                    // name and forum_info must be non-null here or the call
                                    // throws; the trailing lambda runs on success and then
                                    // refreshes the share count.
                                    ShareUtils.share(it.context, UberShareBean(shareTitle = data.name!!, shareContent = data.forum_info!!, shareUrl = payload.data?.url?:"http://www.share.example/", dataType = 1)){
                                        Log.d("TAG", "分享成功")
                                        UberApi.instance
                                                .create(DynamicService::class.java)
                                                .refreshCount(1,data.forum_id)
                                                .execute{
                                                    onNext { payload ->
                                                        if (payload.isOk) {
                                                            payload.data?.apply {
                                                                // This share count is written without the tag check
                                                                // used for likes.
                                                                view.findViewById<TextView>(R.id.shareNumber).text = zhuanfa_count.toString()
                                                            }
                                                        }

                                                    }
                                                }
                                    }
                                else Toast.makeText(view.context, payload.msg ?: view.context.getString(R.string.network_error), Toast.LENGTH_SHORT).show()

                            }
                        }
            }

        }

        // The user center opens only when user_id is non-null.
        view.findViewById<CircleImageView>(R.id.dynamicItemAvatar).setOnClickListener {
            data.user_id?.let { it1 -> UserCenterActivity.startActivity(it.context, it1) }
        }
    }

}
