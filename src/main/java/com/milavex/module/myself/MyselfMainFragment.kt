/*
 * Shows the signed-in user's profile page: avatar, number, name, sex icon, certification mark, job
 * and industry read from UserUtils.getUser(), plus rows that open other screens. The fragment
 * registers as an Observer on the user-update and user-auth observables in onViewCreated and
 * removes itself in onDestroyView, so profile changes made elsewhere repaint the card while the
 * view exists. Views must be bound by initView before updatePersonCard or update touch them. Two
 * flows act in place: a bottom dialog that posts a meet price in hundredths, and an avatar change
 * that picks an image, uploads it through OSSManager, then saves the result with editUser.
 */
package com.milavex.module.myself

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide
import com.qingmei2.rximagepicker.core.RxImagePicker
import com.qingmei2.rximagepicker_extension.MimeType
import com.qingmei2.rximagepicker_extension_wechat.WechatConfigrationBuilder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.baselibrary.common.BaseFragment
import com.uber.baselibrary.common.ImagePicker
import com.uber.baselibrary.common.UberGlideEngine
import com.uber.baselibrary.expansion.enqueue
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.FileUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.CashInputFilter
import com.uber.baselibrary.widget.CloseInputDialog
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService
import com.milavex.http.service.MyServiceService
import com.milavex.module.friend.UserAuthObservable
import com.milavex.oss.OSSManager
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Observable
import java.util.Observer

class MyselfMainFragment : BaseFragment(),Observer {
    /**
     * Runs when a transaction shows or hides this fragment without recreating it, so the status
     * bar is set back to white each time the page becomes visible again, not only on first
     * creation.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            SetStatusBarColor(this,R.color.white)
        }
    }

    /**
     * Bound once per view in initView; these lateinit views throw if read before that, which is
     * why onViewCreated calls initView before updatePersonCard.
     */
    lateinit var mHead:CircleImageView
    private lateinit var mCode:TextView
    private lateinit var mName:TextView
    private lateinit var mSex:ImageView
    private lateinit var mUserEdit:ImageView
    /**
     * Shows the notice count; it is kept INVISIBLE rather than GONE while the count is unknown, so
     * the layout keeps its space.
     */
    lateinit var mBoard:TextView
    private lateinit var mJob:TextView
    private lateinit var mDesc:TextView
    private lateinit var mMark:ImageView
    private lateinit var mQrcode:ImageView


    /**
     * Set in onAttach, which precedes onViewCreated, so it is ready for the Glide loads, intents
     * and dialogs below; showMeetDialog and its layout listener cast it to Activity.
     */
    lateinit var mContext:Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun getContainerViewId(): Int {
        return R.layout.fragment_myself_main
    }

    /**
     * Removes both observers added in onViewCreated so no notification reaches views of a
     * destroyed layout; the add and delete calls must stay paired.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ProxyFactory.getUserUpdateObservable().deleteObserver(this)
        ProxyFactory.getUserAuthObservable().deleteObserver(this)
    }

    /**
     * The two observables are told apart by type, so one fragment can listen to both. Both
     * notifications apply the certification rule to mName, as the first paint does.
     */
    override fun update(o: Observable, arg: Any?) {
        // Repeats updatePersonCard's avatar, number, sex, job and industry painting, but leaves
        // click listeners and the notice count alone; mark and name come from iden_pass.
        if(o is UserUpdateObservable){
            val user = UserUtils.getUser()
            Glide.with(mContext)
                    .load(user?.pic)
                    .error(R.mipmap.icon_default_avatar)
                    .into(mHead)
            mCode.text = "编号："+user?.number
            loadAuthTag(user?.iden_pass)
            if(user?.sex == 1){
                //男
                mSex.setImageResource(R.mipmap.icon_men)
            }else{
                mSex.setImageResource(R.mipmap.icon_women)
            }
            mJob.text = user?.profession_name
            mDesc.text = user?.industry_name
        }

        if(o is UserAuthObservable){
            val user = UserUtils.getUser()
            loadAuthTag(user?.iden_pass)
        }

    }

    /**
     * Only a value of exactly 1 counts as certified, showing the filled mark and the real name;
     * null, 0 or any other value shows the plain mark and the nickname. The name is read again
     * from UserUtils rather than passed in, so auth 1 with a null name leaves mName empty.
     */
    private fun loadAuthTag(auth:Int?) {
        if(auth!=null && auth == 1){
            mMark.setImageResource(R.mipmap.icon_certification_mark_1)
            mName.text = UserUtils.getUser()?.name
        }else{
            mMark.setImageResource(R.mipmap.icon_certification_mark)
            mName.text = UserUtils.getUser()?.nickname
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration happens before the first paint, so any notification sent after this point
        // refreshes the card.
        ProxyFactory.getUserUpdateObservable().addObserver(this)
        ProxyFactory.getUserAuthObservable().addObserver(this)
        initView(view)
        updatePersonCard()
        mHead.setOnClickListener {
            choosePic()
        }
        mQrcode.setOnClickListener{
            startActivity(Intent(mContext,UserBarcodeActivity::class.java))
        }
        // The pocket row is visible only when is_show_wallet() returns 1; its click listener is
        // set either way, but a GONE row cannot be tapped.
        if(UserUtils.getUser()?.is_show_wallet()==1){
            //有零钱包权限
            view.findViewById<RelativeLayout>(R.id.ll_pocket).visibility = View.VISIBLE
        }else{
            view.findViewById<RelativeLayout>(R.id.ll_pocket).visibility = View.GONE
        }
        view.findViewById<RelativeLayout>(R.id.ll_pocket).setOnClickListener {
            startActivity(Intent(mContext,PocketActivity::class.java))
        }

        view.findViewById<RelativeLayout>(R.id.ll_myservice).setOnClickListener {
            startActivity(Intent(mContext,MyServiceActivity::class.java))
        }

        view.findViewById<RelativeLayout>(R.id.ll_order).setOnClickListener {
            startActivity(Intent(mContext,MyOrderActivity::class.java))
        }

        view.findViewById<RelativeLayout>(R.id.ll_collect).setOnClickListener {
            startActivity(Intent(mContext,CollectActivity::class.java))
        }
        view.findViewById<RelativeLayout>(R.id.ll_pin_history).setOnClickListener {
            //拼人历史记录
            startActivity(Intent(mContext,PinHistoryActivity::class.java))
        }

        view.findViewById<RelativeLayout>(R.id.ll_meet).setOnClickListener {
            showMeetDialog()
        }

        //推荐中心
        view.findViewById<RelativeLayout>(R.id.ll_recommendCenter).setOnClickListener {
            startActivity(Intent(mContext,RecommendCenterActivity::class.java))
        }

        //推荐现金
        view.findViewById<RelativeLayout>(R.id.ll_recommend_cash).setOnClickListener {
            startActivity(Intent(mContext,RecommendCashActivity::class.java))
        }

        view.findViewById<RelativeLayout>(R.id.ll_me_setting).setOnClickListener {
            startActivity(Intent(mContext,MeSettingActivity::class.java))
        }


        view.findViewById<RelativeLayout>(R.id.ll_mydynamic).setOnClickListener {
            startActivity(Intent(mContext,MyDynamic2Activity::class.java))
        }

        // Runs after updatePersonCard, so the mark and name end up set from iden_pass, the same
        // field update() uses, replacing what the is_auth() value painted earlier.
        loadAuthTag(UserUtils.getUser()!!.iden_pass)
    }

    private fun initView(view: View) {
        mHead = view.findViewById(R.id.user_icon)
        mCode = view.findViewById(R.id.user_code)
        mName = view.findViewById(R.id.name)
        mSex = view.findViewById(R.id.sex)
        mUserEdit = view.findViewById(R.id.user_edit)
        mBoard = view.findViewById(R.id.board)
        mJob = view.findViewById(R.id.job)
        mDesc = view.findViewById(R.id.desc)
        mMark = view.findViewById(R.id.certificationMark)
        mQrcode = view.findViewById(R.id.user_qrcode)
    }

    /**
     * Paints the card once from the cached user and starts the notice-count request. Sex 1 picks
     * the male icon; any other value, including a null user, picks the female icon.
     */
    private fun updatePersonCard() {
        val user = UserUtils.getUser()
        Glide.with(mContext)
                .load(user?.pic)
                .error(R.mipmap.icon_default_avatar)
                .into(mHead)

        mCode.text = "编号："+user?.number
        if(user?.sex == 1){
            //男
            mSex.setImageResource(R.mipmap.icon_men)
        }else{
            mSex.setImageResource(R.mipmap.icon_women)
        }

        loadAuthTag(user?.is_auth())

        mUserEdit.setOnClickListener {
            startActivity(Intent(mContext,UserEditActivity::class.java))
        }

        mBoard.setOnClickListener {
            startActivity(Intent(mContext,BoardActivity::class.java))
        }

        mJob.text = user?.profession_name
        mDesc.text = user?.industry_name

        //黑板通知数量
        mBoard.visibility = View.INVISIBLE
        // The board label stays hidden unless the call returns an ok payload with non-null data; a
        // non-ok payload leaves it INVISIBLE from the line above, and a null count is shown as 0
        // through board_count.
        UberApi.instance
                .create(MyServiceService::class.java)
                .getNoticeCount()
                .execute{
                    onNext { payload ->
                        if(payload.isOk){
                            if(payload.data == null){
                                mBoard.visibility = View.INVISIBLE
                            }else{
                                payload.data?.let {
                                    mBoard.visibility = View.VISIBLE
                                    mBoard.text = getString(R.string.board_count,it.count ?: 0)
                                }
                            }
                        }
                    }
                    onError {
                        mBoard.visibility = View.INVISIBLE
                    }
                }

    }


    /**
     * Builds a full-width bottom sheet for the meet price: lp.y is set to the display height so
     * the window sits at the bottom edge, and a placeholder view under the input is resized to the
     * keyboard height so the buttons stay above the keyboard.
     */
    private fun showMeetDialog() {
        val customView = layoutInflater.inflate(R.layout.meet_setting, null)
        val dialog = CloseInputDialog(mContext, R.style.transparentFrameWindowStyle)
        // Content is laid out match-parent wide and wrap-content tall, matching the window size
        // set below.
        dialog.setContentView(customView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // 设置window属性
        val dialogWindow = dialog.window!!;
        val lp = dialogWindow.attributes;
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);  // 添加动画
        lp.x = 0; // 新位置X坐标
        lp.y = (mContext as Activity).windowManager.defaultDisplay.height; // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show()

        val et_meet_price = customView.findViewById<EditText>(R.id.meet_price)
        val btn_cancel = customView.findViewById<TextView>(R.id.btn_cancel)
        val btn_ok = customView.findViewById<TextView>(R.id.btn_ok)
        val placeHolder = customView.findViewById<View>(R.id.placeHolder) // 获取缓冲区view

        //过滤器限制金额输入格式
        et_meet_price.filters = arrayOf<InputFilter>(CashInputFilter())
        // 防止按钮被软键盘覆盖
        val content = et_meet_price.parent as View
        // Each layout pass recomputes the keyboard height as root view height minus the bottom of
        // the visible frame; for example a 2000 px root with the visible frame ending at 1200
        // gives an 800 px placeholder, and with the keyboard closed the bottom is 2000 and the
        // placeholder shrinks to 0.
        content.getViewTreeObserver().addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // 获取当前界面可视部分
                        val r = Rect()
                        content.getWindowVisibleDisplayFrame(r)
                        // 获取屏幕的高度
                        val screenHeight = (mContext as Activity).window.getDecorView().getRootView().height
                        // 此处就是计算出了软件盘的高度
                        val heightDifference = screenHeight - r.bottom

                        // 在结尾显示相应高度的缓冲区
                        val params = placeHolder
                                .getLayoutParams() as LinearLayout.LayoutParams
                        params.height = heightDifference
                        placeHolder.setLayoutParams(params)
                    }
                }
        )

        btn_cancel.setOnClickListener {
            dialog.dismiss()
        }
        btn_ok.setOnClickListener {
            if(et_meet_price.text.toString().isEmpty()){
                showError("","请输入加团友金额")
                return@setOnClickListener
            }
            // Converts the typed amount to hundredths with rounding, e.g. 12.5 becomes 1250;
            // Math.round returns a Long, narrowed to Int for the request.
            val price = Math.round(et_meet_price.text.toString().toDouble()*100).toInt()
            // A value that rounds to zero, such as 0.004 giving 0.4 and then 0, is refused so no
            // zero price is sent.
            if(price == 0){
                showError("","加团友金额不能为0")
                return@setOnClickListener
            }
            UberApi.instance
                    .create(MyServiceService::class.java)
                    .setMeetPrice(price)
                    .execute {
                        // The dialog closes only on an ok payload; a failed payload or error keeps
                        // it open with the input intact for another try.
                        onNext{ payload ->
                            if(payload.isOk){
                                showSuccess("","设置成功")
                                dialog.dismiss()
                            }else{
                                showError("","设置失败")
                            }
                        }
                        onError {
                            showError("","设置失败")
                        }
                    }
        }
    }

    /**
     * Picking any list item dismisses the list and requests the camera permission; index 0 then
     * continues even when the permission is denied, while any other index needs the grant. The
     * index is passed on unchanged to takePicture.
     */
    private fun choosePic() {


        val dialog = MaterialDialog(mContext)
        dialog.title(text = "选择照片")
        dialog.listItems(R.array.album_selection, selection = { dialog, index, text ->
            dialog.dismiss()
            RxPermissions(this)
                    .request(Manifest.permission.CAMERA)
                    .enqueue{
                        onNext {
                            if(it || index == 0){
                                takePicture(index)
                            }else{
                                showError(msg = "需要获取权限")
                            }
                        }
                    }
        })

        dialog.show()
    }

    @SuppressLint("AutoDispose", "CheckResult")
    fun takePicture(type:Int) {
        val spec = WechatConfigrationBuilder(
                MimeType.ofImage(),
                false)
                .imageEngine(UberGlideEngine())
                .maxSelectable(1)
                .countable(true)
                .spanCount(4)
                .build()

        val observable = RxImagePicker
                .create(ImagePicker::class.java)

        val measureCallOb =
                if(type == 0){
                    observable.openGallery(mContext, spec)
                }else{
                    observable.openCamera(mContext)
                }

        // Progress is shown as soon as the picker emits an image, before the path is resolved or
        // the upload starts.
        measureCallOb.subscribe({
            showProgress()
            // A uri whose path cannot be resolved becomes an empty string, which is still passed
            // to the upload.
            val filePath = FileUtils.getFilePath(mContext,it.uri) ?:""

            // The object key is the current time in milliseconds; the callback result is sent to
            // editUser with 1, posted to the UI thread through activity, so nothing runs once the
            // fragment has no activity.
            OSSManager.getOssService().asyncPutImage(System.currentTimeMillis().toString(),filePath,true){
                // The progress shown once an image arrives is hidden only in the editUser callbacks.
                // If the upload never calls back, the progress stays on screen.
                activity?.runOnUiThread{
                    UberApi.instance
                            .create(ContactService::class.java)
                            .editUser(1,it)
                            .execute{
                                onNext { payload ->
                                    hideProgress()
                                    if(payload.isOk){
                                        // On success the avatar is reloaded from the local file
                                        // path, and that same local path, not the upload result,
                                        // is stored through UserUtils.updateHeadUrl.
                                        Glide.with(mContext)
                                                .load(filePath)
                                                .error(R.mipmap.icon_default_avatar)
                                                .into(mHead)
                                        UserUtils.updateHeadUrl(filePath)
                                    }else{
                                        showError("",getString(R.string.network_error))
                                    }
                                }
                                onError {
                                    hideProgress()
                                    showError("",getString(R.string.network_error))
                                }
                            }

                }
            }
        }, { })
    }
 }
