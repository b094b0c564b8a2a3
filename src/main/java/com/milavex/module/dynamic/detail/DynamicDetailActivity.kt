/*
 * Shows the detail page for either a dynamic post (dynamicInfo) or a question (questionInfo). It
 * fills the header, images and counters from that object and loads its comments through the
 * presenter. The presenter reports back through getCommentsSuccess, refreshCount and
 * commentSuccess. The `page` property drives refresh and load-more, since every assignment
 * requests comments for that page. The bottom input panel is shared by top-level comments and
 * replies; childCommentId, childCommentUserId, isAnswer and commentData decide which presenter
 * call sendComment makes.
 */
package com.milavex.module.dynamic.detail

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Optional
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.postDelay
import com.lxj.androidktx.core.visible
import com.uber.baselibrary.common.BaseRefreshActivity
import com.uber.baselibrary.common.RefreshConfig
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.expansion.textStr
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.util.closeInput
import com.uber.baselibrary.util.toggleSoftInput
import com.uber.baselibrary.widget.ReadMoreTextView
import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.bean.dynamic.CommentData
import com.milavex.bean.dynamic.DynamicDataCount
import com.milavex.bean.dynamic.DynamicList
import com.milavex.bean.dynamic.QuestionData
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.message.im.OrgListActivity
import com.milavex.utils.tagsGenerate

import de.hdodenhof.circleimageview.CircleImageView

import kotlin.properties.Delegates

@Builder
class DynamicDetailActivity : BaseRefreshActivity<DynamicDetailPresenter>(), View.OnClickListener {

    /**
     * Optional builder argument; when set, the page shows a dynamic post, comments load by
     * forum_id and praise/share use type 1.
     */
    @Optional
    var dynamicInfo: DynamicList? = null

    /**
     * Optional builder argument; when set, the page shows a question, comments load by id, praise
     * uses type 3 and share uses type 2.
     */
    @Optional
    var questionInfo: QuestionData? = null

    lateinit var commentEdt: EditText
    lateinit var sendComment: TextView

    private lateinit var commentAdapter: RecyclerAdapter<CommentData>

    /**
     * Set to 1 (dynamic) or 2 (question) by a comment-row click and reset to -1 by the bottom
     * comment button; sendComment uses it to choose between a top-level comment and a reply to
     * commentData.
     */
    var childCommentId: Int = -1
    var childCommentUserId: Int = -1

    var commentChild = false

    var isAnswer = false

    /**
     * If both arguments are set, the question branch runs last, so its title wins and isAnswer
     * ends up true.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_detail)
        SetStatusBarColor(R.color.white)
        if (dynamicInfo != null) {
            initToolbar(title = "动态详情")
            isAnswer = false
        }
        if (questionInfo != null) {
            initToolbar(title = "问答详情")
            isAnswer = true
        }
        // initView must run before initListener, which registers a click listener on sendComment,
        // a lateinit that initView assigns.
        initView()
        initData()
        initList()
        initListener()
    }

    /**
     * Assigning page always fires the observable below, even when page is already 1, so a refresh
     * always re-requests the first page.
     */
    override fun doRefresh() {
        page = 1
    }

    override fun doLoadMore() {
        page += 1
    }

    // Reloads the comment list whenever the page changes
    override var page: Int by Delegates.observable(1) { _, _, newPage ->
        dynamicInfo?.forum_id?.let { presenter.getListOfComments(newPage, it) }
        questionInfo?.id?.let { presenter.getAnswerComments(newPage, it) }
    }

    override fun initRefreshConfig(): RefreshConfig? = null

    private fun initView() {
        commentEdt = findViewById<View>(R.id.bottom_comment_layout).findViewById(R.id.commentEdt)
        sendComment = findViewById<View>(R.id.bottom_comment_layout).findViewById(R.id.sendComment)

        commentEdt.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Keeps the send button disabled while the input is empty, so no blank comment is
            // sent.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                sendComment.isEnabled = commentEdt.textStr.isNotEmpty()
            }
        })
    }

    /**
     * Assigned only by a comment-row click in initList, which sets childCommentId in the same
     * step; the reply branches in onClick read it only when childCommentId is 1 or 2.
     */
    private lateinit var commentData: CommentData

    private fun initData() {

        // Avatar, name, career, time and counters each take the dynamic value first and fall back
        // to the question value; a missing avatar loads an empty URL with the default placeholder.
        val userImgUrl = dynamicInfo?.pic ?: questionInfo?.user_pic

        findViewById<CircleImageView>(R.id.dynamicItemAvatar).loadUrl(userImgUrl ?: "",
            placeholder = R.mipmap.icon_default_avatar)

        findViewById<TextView>(R.id.dynamicPromulgator).text = dynamicInfo?.name ?: questionInfo?.user_name

        findViewById<LinearLayout>(R.id.itemUserTag).setVisible(dynamicInfo != null)

        findViewById<LinearLayout>(R.id.itemUserTag).tagsGenerate(dynamicInfo?.team)
        findViewById<TextView>(R.id.userCareer).text = dynamicInfo?.profession_name ?: questionInfo?.profession_name
        findViewById<TextView>(R.id.dynamicTime).text = dynamicInfo?.add_time ?: questionInfo?.add_time
        findViewById<TextView>(R.id.likeNumber).text = (dynamicInfo?.zan_count ?: questionInfo?.zan_count ?: 0).toString()
        findViewById<TextView>(R.id.address_text).gone()
        dynamicInfo?.let {
            if (it.address != null && it.address!!.isNotEmpty()) {
                findViewById<TextView>(R.id.address_text).visible()
                findViewById<TextView>(R.id.address_text).text = it.address
            } else {
                findViewById<TextView>(R.id.address_text).gone()
            }
        }

        findViewById<TextView>(R.id.likeNumber).setOnClickListener {
            try {
                // Returns early when no object has a positive praise count; a null zan_count makes
                // the `!!` throw inside the try, which shows an error instead.
                if ((dynamicInfo == null || dynamicInfo!!.zan_count!! <= 0) && (questionInfo == null || questionInfo!!.zan_count!! <= 0)) {
                    return@setOnClickListener
                }
                it.context.startActivity(Intent(it.context, OrgListActivity::class.java).apply {
                    putExtra("KEY_MODE", "KEY_FUNS")
                    // The list screen gets forum_id for a dynamic, otherwise the question id,
                    // otherwise 0.
                    putExtra("KEY_FUNS", dynamicInfo?.forum_id ?: questionInfo?.id ?: 0)
                })
            } catch (e: Exception) {
                showError(message = "加载失败")

            }
        }


        findViewById<TextView>(R.id.commentNumber).text = (dynamicInfo?.comment_count ?: questionInfo?.comment_count ?: 0).toString()
        findViewById<TextView>(R.id.shareNumber).text = (dynamicInfo?.zhuanfa_count ?: questionInfo?.zhuanfa_count ?: 0).toString()

        dynamicInfo?.let {
            presenter.refreshCount(it.forum_id!!)
            findViewById<ImageView>(R.id.likeView).setImageResource(if (it.is_zan == 1) R.mipmap.icon_liked else R.mipmap.icon_like)

            // For a dynamic with is_answer == 1 and a non-zero answer_id, the answer block
            // replaces the image area. The nullable calls on the image views allow for their
            // ViewStubs not being inflated yet.
            if (it.is_answer != null && it.is_answer!! == 1) {
                if (it.answer_id != null) {
                    if (it.answer_id == null || it.answer_id != 0) {
                        findViewById<LinearLayout>(R.id.id_answer).visible()
                        findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
                        findViewById<RecyclerView>(R.id.dynamicGallery)?.gone()
                        findViewById<TextView>(R.id.answer_title).text = it.answer_title
                        findViewById<ImageView>(R.id.answer_pic).loadUrl(it.answer_pic,
                            R.drawable.ic_image_default_loading,
                            R.drawable.ic_image_default_loading)
                    } else {
                        findViewById<LinearLayout>(R.id.id_answer).gone()
                    }
                } else {
                    findViewById<LinearLayout>(R.id.id_answer).gone()
                }
            }

        }

        questionInfo?.let {
            presenter.refreshCount(it.id!!)
            findViewById<ImageView>(R.id.likeView).setImageResource(if (it.is_zan == 1) R.mipmap.icon_liked else R.mipmap.icon_like)
        }

        // Splits the comma-separated URL field and drops empty entries and entries that are just
        // two quote characters, e.g. "a.jpg,,b.jpg" becomes [a.jpg, b.jpg] and takes the gallery
        // branch.
        var imgList = (dynamicInfo?.img ?: questionInfo?.pic)?.split(",")?.filter {
            it.isNotEmpty() && it != "\"\""
        }

        when {
        //多图
            imgList?.size ?: 0 > 1 -> {

                findViewById<View>(R.id.dynamicContent).findViewById<ViewStub>(R.id.dynamicGalleryLayout).inflate()
                val context = this
                val galleryAdapter = RecyclerAdapter<String>(context, GalleryHolderFactory)
                galleryAdapter.setOnItemClick(PreviewImageAction(imgList!!))

                findViewById<View>(R.id.dynamicContent).findViewById<RecyclerView>(R.id.dynamicGallery).apply {
                    // Multiple images go in a three-column grid; clicking an item previews from
                    // the full list.
                    layoutManager = GridLayoutManager(context, 3)
                    adapter = galleryAdapter
                }

                galleryAdapter.refreshData(imgList!!)

            }
        //单图
            imgList?.isNotEmpty() ?: false -> {
                findViewById<View>(R.id.dynamicContent).findViewById<ViewStub>(R.id.singleImageLayout).inflate()
                try {

                    findViewById<View>(R.id.dynamicContent).findViewById<ImageView>(R.id.dynamicSingleImage).visibility = View.VISIBLE
                    // If loading the single image throws, the view is hidden instead of left
                    // empty.
                    findViewById<View>(R.id.dynamicContent).findViewById<ImageView>(R.id.dynamicSingleImage).loadUrl(imgList!![0])
                } catch (e: Exception) {
                    findViewById<View>(R.id.dynamicContent).findViewById<ImageView>(R.id.dynamicSingleImage).visibility = View.GONE
                }
                findViewById<View>(R.id.dynamicContent).findViewById<ImageView>(R.id.dynamicSingleImage).setOnClickListener(FirstImagePreviewListener(imgList!!))
            }
        }

        // Runs after the stubs are inflated, so it hides whichever image view was just created.
        if (dynamicInfo?.showsAnswer == true) {
            findViewById<ImageView>(R.id.dynamicSingleImage)?.gone()
            findViewById<RecyclerView>(R.id.dynamicGallery)?.gone()
        }

        dynamicInfo?.let {
            // Dynamic posts have no question title, so the title and its divider are hidden and
            // the body shows forum_info.
            findViewById<View>(R.id.dynamicContent).findViewById<TextView>(R.id.question).gone()
            findViewById<View>(R.id.dynamicContent).findViewById<View>(R.id.line2).gone()
            findViewById<View>(R.id.dynamicContent).findViewById<ReadMoreTextView>(R.id.dynamicText).text = it.forum_info
            presenter.getListOfComments(page, it.forum_id!!)
        }

        questionInfo?.let {
            findViewById<View>(R.id.dynamicContent).findViewById<TextView>(R.id.question).visible()
            findViewById<View>(R.id.dynamicContent).findViewById<TextView>(R.id.question).text = it.title
            findViewById<View>(R.id.dynamicContent).findViewById<View>(R.id.line2).visible()
            // The body shows the info of the first desc entry, an empty string when the list is
            // empty, or nothing when desc is null.
            findViewById<View>(R.id.dynamicContent).findViewById<ReadMoreTextView>(R.id.dynamicText).text = it.desc?.let { desc -> if (desc.isNotEmpty()) desc[0].info else "" }
            presenter.getAnswerComments(page, it.id!!)
        }

    }

    /**
     * Shows the fresh server counts and compares them with the praise count passed in to set the
     * icon. For example, 5 passed in and 6 from the server shows the liked icon, 4 shows the
     * unliked one, and an equal count keeps the icon set in initData.
     */
    fun refreshCount(count: DynamicDataCount) {
        findViewById<TextView>(R.id.likeNumber).text = count.zan_count.toString()
        findViewById<TextView>(R.id.commentNumber).text = count.comment_count.toString()
        findViewById<TextView>(R.id.shareNumber).text = count.zhuanfa_count.toString()
        when {
            (dynamicInfo?.zan_count ?: questionInfo?.zan_count ?: 0) > count.zan_count -> findViewById<ImageView>(R.id.likeView).setImageResource(R.mipmap.icon_like)
            (dynamicInfo?.zan_count ?: questionInfo?.zan_count ?: 0) < count.zan_count -> findViewById<ImageView>(R.id.likeView).setImageResource(R.mipmap.icon_liked)
        }

    }

    private fun initList() {
        val context = this
        commentAdapter = RecyclerAdapter(context, CommentHolderFactory(this))
        findViewById<RecyclerView>(R.id.commentList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = commentAdapter
        }

        // A row click makes the next send a reply to that row: commentData holds the row and
        // childCommentId marks the content type (1 dynamic, 2 question).
        commentAdapter.setOnItemClick { _, position ->
            if (dynamicInfo != null) {
                commentData = commentAdapter.dataList[position]
                childCommentId = 1
                showCommentEdt()
            }
            if (questionInfo != null) {
                commentData = commentAdapter.dataList[position]
                childCommentId = 2
                showCommentEdt()
            }
        }
    }

    /**
     * Set only by commentSuccess, so an empty list is allowed to clear the adapter after a comment
     * is added or deleted, for example when the only comment was deleted.
     */
    private var reloadingFirstPage = false

    fun getCommentsSuccess(comments: List<CommentData>) {

        // An empty result leaves the rows already shown in place, except after a page 1 reload.
        if (comments.isNotEmpty() || reloadingFirstPage) {
            commentAdapter.refreshData(comments)
        }
        // Cleared after any response, so later empty load-more pages are ignored again.
        reloadingFirstPage = false
    }


    fun showDeleteDialog(reply_id: Int) {
        // The dialog is dismissed before the delete request; the presenter then reports back
        // through deleteReplySuccess.
        MaterialDialog(this).title(text = "确认删除?").positiveButton(text = "确认") {
            it.dismiss()
            presenter.deleteReply(reply_id)
        }.negativeButton(text = "取消", click = DeleteDialogDismiss).show()
    }


    fun deleteReplySuccess() {
        commentSuccess("删除成功")
    }

    /**
     * Reloads page 1 directly through the presenter without assigning page, so page keeps its
     * value. It also asks the service for fresh counts, with type 1 for a dynamic and type 2 for a
     * question.
     */
    fun commentSuccess(message: String) {
        showSuccess(message = message)
        reloadingFirstPage = true
        dynamicInfo?.let {
            if (it.forum_id != null) {
                presenter.getListOfComments(1, it.forum_id!!)
                UberApi.getInstance().create(DynamicService::class.java).refreshCount(1, it.forum_id!!).execute(onSuccess = CommentCountSubscriberOne(this))
            }
        }
        questionInfo?.let {
            if (it.id != null) {
                presenter.getAnswerComments(1, it.id!!)
                UberApi.getInstance().create(DynamicService::class.java).refreshCount(2, it.id!!).execute(onSuccess = CommentCountSubscriberTwo(this))
            }
        }
    }

    private fun initListener() {
        findViewById<CircleImageView>(R.id.dynamicItemAvatar).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.comment).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.like).setOnClickListener(this)
        sendComment.setOnClickListener(this)
        findViewById<View>(R.id.viewTran).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share).setOnClickListener(this)
    }

    fun showCommentEdt() {
        findViewById<LinearLayout>(R.id.commentMarks).visible()
        // Focus and the soft keyboard are requested 200 ms after the input panel is made visible,
        // not at the same moment.
        postDelay(200) {
            commentEdt.isFocusable = true
            commentEdt.isFocusableInTouchMode = true
            commentEdt.requestFocus()
            toggleSoftInput(commentEdt)
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // The transparent overlay closes the keyboard and hides the input panel without
            // sending.
            R.id.viewTran -> {
                closeInput(commentEdt)
                findViewById<LinearLayout>(R.id.commentMarks).gone()
            }

            R.id.comment -> {
                // The bottom comment button clears commentChild and childCommentId before opening the input.
                commentChild = false
                childCommentId = -1
                showCommentEdt()
            }
            R.id.like -> {
                dynamicInfo?.let {
                    // Praise uses type 1 with forum_id for a dynamic and type 3 with the question
                    // id; the refresh callback receives the object and this activity.
                    presenter.doPraise(1, it.forum_id!!, DynamicLikeRefresh(it, this))
                }
                questionInfo?.let {
                    presenter.doPraise(3, it.id!!, QuestionLikeRefresh(it, this))
                }
            }
            R.id.share -> {
                val name = dynamicInfo?.name ?: questionInfo?.name ?: ""
                val content = dynamicInfo?.forum_info ?: questionInfo?.title ?: ""
                // Type 1 is a dynamic, 2 a question, and 0 means neither argument was given, in
                // which case no share request is made.
                val commentType = if (dynamicInfo != null) 1 else if (questionInfo != null) 2 else 0
                val commentTypeID = dynamicInfo?.forum_id ?: questionInfo?.id ?: 0
                if (commentType != 0) {
                    UberApi.getInstance().create(DynamicService::class.java).doShare(commentType, commentTypeID).execute(onSuccess = DynamicDetailOnClickLambda(this, commentTypeID, name, content, commentType))
                }
            }
            R.id.dynamicItemAvatar -> {
                val userId = dynamicInfo?.user_id ?: questionInfo?.user_id
                // Opens the user's center only when a user id exists for the shown object.
                userId?.toInt()?.let {
                    UserCenterActivity.startActivity(v!!.context, it)
                }
            }
            R.id.sendComment -> {
                if (!isAnswer) {
                    // The first branch wins whenever childCommentId and childCommentUserId are
                    // both set, before the row-reply check. Otherwise childCommentId == 1 replies
                    // to commentData, and -1 posts a top-level comment on forum_id.
                    if (childCommentId != -1 && childCommentUserId != -1) {
                        presenter.addReplayCommnet(childCommentUserId, childCommentId, commentEdt.textStr)
                    } else if (childCommentId == 1) {
                        presenter.addReplayCommnet(commentData.user_id!!, commentData.forum_comment_id!!, commentEdt.textStr)
                    } else {
                        dynamicInfo?.forum_id?.let {
                            presenter.addComment(commentEdt.textStr, it)
                        }
                    }
                    // After any send the keyboard closes, the text is cleared (which disables the
                    // send button again) and the panel hides; the list reloads later through
                    // commentSuccess.
                    closeInput(commentEdt)
                    commentEdt.setText("")
                    findViewById<LinearLayout>(R.id.commentMarks).gone()
                } else {
                    if (childCommentId != -1 && childCommentUserId != -1) {
                        presenter.addReplayCommnet(childCommentUserId, childCommentId, commentEdt.textStr)
                    } else if (childCommentId == 2) {
                        // For questions, childCommentId == 2 replies to commentData using its
                        // forum_id; otherwise a top-level answer comment is added to the question
                        // id.
                        presenter.replayAnswerAdd(commentData.user_id!!, commentData.forum_id!!, commentEdt.textStr)
                    } else {
                        questionInfo?.id?.let {
                            presenter.addAnswerComment(it, commentEdt.textStr)
                        }
                    }
                    closeInput(commentEdt)
                    commentEdt.setText("")
                    findViewById<LinearLayout>(R.id.commentMarks).gone()
                }


            }
        }
    }

}
