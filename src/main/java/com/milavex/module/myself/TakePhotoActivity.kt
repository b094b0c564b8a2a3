/*
 * Shows the signed-in user's personal pictures or certificates in a grid and lets the user add new
 * ones or delete some. onCreate reads the mode from the intent and then builds the views, wires
 * the click handlers and loads the list, in that order. New pictures flow from the picker to an
 * OSS upload, then to an editUser request, and then to a reload through initData. The activity and
 * SelectAdapter share one list instance, mLoadDataList. Edit mode shows the checkboxes and
 * collects the checked items in mSelectImage for the delete request.
 */
package com.milavex.module.myself

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.qingmei2.rximagepicker.core.RxImagePicker
import com.qingmei2.rximagepicker.entity.Result
import com.qingmei2.rximagepicker_extension.MimeType
import com.qingmei2.rximagepicker_extension_wechat.WechatConfigrationBuilder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.google.gson.Gson
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.common.ImagePicker
import com.uber.baselibrary.common.UberGlideEngine
import com.uber.baselibrary.expansion.enqueue
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.util.FileUtils
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.bean.myself.UserImages
import com.milavex.http.DataList
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService
import com.milavex.http.service.DynamicService
import com.milavex.oss.OSSManager
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.UUID

class TakePhotoActivity : BaseActivity() {

    private lateinit var mGridView: GridView
    //选择的图片URL
    internal var mSelectPicUrls: MutableSet<String> = LinkedHashSet()
    //选择的图片
    internal var mSelectImage: MutableList<UserImages> = ArrayList()
    /**
     * This is the same list instance the adapter reads, so changing it here changes what the grid
     * shows after a notify.
     */
    internal var mLoadDataList: MutableList<UserImages> = ArrayList()

    private lateinit var mBack: ImageView
    /**
     * Caps how many pictures the gallery picker allows; initView sets it to 9 in both modes.
     */
    private var mMaxPic = 1
    //选择的照片类型（9：个人照片，10：证书）
    private var mSelectType = 9
    internal var mAdapterView: SelectAdapter? = null
    private lateinit var title: TextView
    private val imageTitle = "我的图片"
    private val certifTitle = "我的证书"
    /**
     * Stays -1 until onCreate reads TAKE_TYPE; a missing extra becomes 0.
     */
    private var mType = -1
    /**
     * True means normal mode, where the upload button shows; false means edit mode, where
     * checkboxes and the delete button show.
     */
    internal var editImage = true
    internal lateinit var editPro: TextView
    private lateinit var uplaod_img: Button
    internal lateinit var deleteImage: Button

    companion object {
        /**
         * TAKE_TYPE is the intent extra key, and its value is TAKE_IAMGE (1) for pictures or
         * TAKE_CERTIF (2) for certificates.
         */
        const val TAKE_TYPE = "TAKE_TYPE"
        const val TAKE_IAMGE = 1
        const val TAKE_CERTIF = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_photo)
        // This must be read before initView and initData, because both branch on mType.
        mType = intent.getIntExtra(TAKE_TYPE, 0)
        // initView must run first: initEvent sets listeners on the lateinit views it assigns, and
        // loadData uses the adapter it creates.
        initView()
        initEvent()
        initData()
    }

    /**
     * The list is cleared and refilled in place instead of being replaced, so the adapter's
     * reference stays valid.
     */
    internal fun loadData(data: DataList<UserImages>) {
        mLoadDataList.clear()
        mLoadDataList.addAll(data.data)
        mAdapterView!!.notifyDataSetChanged()

    }

    internal fun initData() {
        // The !! throws when no user is stored, so this screen assumes someone is signed in.
        val id = UserUtils.getUser()!!.id
        showProgress()
        // Only TAKE_CERTIF loads certificates; any other mType, including the default 0, loads the
        // picture list.
        if (mType == TAKE_CERTIF) {
            UberApi.instance.create(DynamicService::class.java)
                    .getUserCertificateList(0, 20, id).execute {
                onNext {
                    if (it.isOk) {
                        if (it.data != null)
                            loadData(it.data!!)
                        hideProgress()
                    } else {
                        showError(msg = it.msg)
                        hideProgress()
                    }
                }
                onError {
                    hideProgress()
                    showError(msg = it.message)
                }
            }
        } else {
            UberApi.instance.create(DynamicService::class.java).getUserImageList(0, 20, id).execute {
                onNext {
                    if (it.isOk) {
                        hideProgress()
                        if (it.data != null)
                            loadData(it.data!!)
                    } else {
                        showError(msg = it.msg)
                        hideProgress()
                    }
                }
                onError {
                    hideProgress()
                    showError(msg = it.message)
                }
            }
        }

    }

    private fun initEvent() {
        mBack.setOnClickListener { finish() }
        uplaod_img.setOnClickListener { choosePic() }

        deleteImage.setOnClickListener {
            //删除照片
            if (mSelectImage.isEmpty()) return@setOnClickListener
            if (mType == TAKE_IAMGE) {
                val builder = StringBuilder()
                for (images in mSelectImage) {
                    builder.append(images.id)
                    builder.append(",")

                }
                // The last character, a trailing comma, is cut off, so ids 3 and 7 give "3,7," and
                // then "3,7".
                val s = builder.substring(0, builder.length - 1).toString()
                val service = UberApi.instance.create(DynamicService::class.java)
                service.deleteUserImage(s).execute {
                    onNext {
                        if (it.isOk) {
                            showSuccess(msg = it.data)
                            // The list is only trimmed after the server replies, so on an error the
                            // grid still shows every item.
                            mLoadDataList.removeAll(mSelectImage)
                            mSelectImage.clear()
                            mAdapterView?.notifyDataSetChanged()
                            mAdapterView?.notifyDataSetInvalidated()
                        } else {
                            showError(msg = it.msg)
                        }
                    }
                    onError { showError(msg = "删除失败！") }
                }
            } else if (mType == TAKE_CERTIF) {
                val builder = StringBuilder()
                for (images in mSelectImage) {
                    builder.append(images.id)
                    builder.append(",")

                }
                // The ids are joined the same way as in the picture branch, but sent to the
                // certificate delete endpoint.
                val s = builder.substring(0, builder.length - 1).toString()
                val service = UberApi.instance.create(DynamicService::class.java)
                service.deleteUserCertificate(s).execute {
                    onNext {
                        if (it.isOk) {
                            showSuccess(msg = it.data)
                            mLoadDataList.removeAll(mSelectImage)
                            mSelectImage.clear()
                            mAdapterView?.notifyDataSetChanged()
                            mAdapterView?.notifyDataSetInvalidated()
                        } else {
                            showError(msg = it.msg)
                        }
                    }
                    onError { showError(msg = "删除失败！") }
                }
            }
        }


        editPro.setOnClickListener {
            // The first tap enters edit mode and installs the listener that collects checked
            // items; the next tap goes back through defView.
            if (editImage) {
                editImage = false
                editPro.text = "取消"
                uplaod_img.gone()
                deleteImage.visible()
                // Value 1 makes getView show checkboxes. checkVisiable notifies the adapter, so the
                // visible rows are bound again.
                mAdapterView!!.checkVisiable(1)
                mAdapterView!!.onCheckedChangeListener(object : SelectAdapter.CheckListener {
                    override fun onCheck(userImages: UserImages) {
                        mSelectImage.add(userImages)

                    }

                    override fun onCancel(userImages: UserImages) {
                        mSelectImage.remove(userImages)

                    }
                })
            } else {
                defView()
            }
        }
    }

    /**
     * Returns to normal mode: checkboxes hidden, upload button shown, delete button hidden.
     */
    internal fun defView() {
        mSelectImage.clear()
        mAdapterView!!.checkVisiable(-1)
        editImage = true
        editPro.text = "编辑"
        uplaod_img.visible()
        deleteImage.gone()
    }

    private fun initView() {
        mBack = findViewById(R.id.contact_back)
        title = findViewById(R.id.title)
        editPro = findViewById(R.id.edit_img)
        uplaod_img = findViewById(R.id.uploadImage)
        mGridView = findViewById(R.id.gv_photo)
        deleteImage = findViewById(R.id.deleteImage)
        mAdapterView = SelectAdapter(this, mLoadDataList)
        mGridView.adapter = mAdapterView
        // Any value other than TAKE_IAMGE, including the default 0, gets the certificate type 10
        // and title.
        if (mType == TAKE_IAMGE) {
            mSelectType = 9
            mMaxPic = 9
            title.text = imageTitle
        } else {
            mSelectType = 10
            mMaxPic = 9
            title.text = certifTitle
        }
    }

    private fun choosePic() {
        val dialog = MaterialDialog(this)
        dialog.title(null, "选择照片")
        // The chosen row index goes straight into takePicture as its type, so the entry order of
        // R.array.album_selection must match 0 for gallery and 1 for camera.
        dialog.listItems(R.array.album_selection) { materialDialog, index, text ->
            materialDialog.dismiss()
            // The camera permission is requested for both choices; the gallery (index 0) is
            // started either way, the camera only when it is granted.
            RxPermissions(this).request(Manifest.permission.CAMERA).enqueue {
                onNext {
                    if (it || index == 0) {
                        takePicture(index)
                    } else {
                        showError(msg = "需要获取权限")
                    }
                }
            }
        }
        dialog.show()
    }

    /**
     * @param type 0：从相册获取照片  1：拍照
     */
    @SuppressLint("AutoDispose", "CheckResult")
    internal fun takePicture(type: Int) {
        // The URL set is cleared so a new batch is not mixed with one from an earlier pick.
        mSelectPicUrls.clear()
        var selectCount = 0
        // The gallery is limited to images, with at most mMaxPic picks, numbered selection and
        // four columns.
        val configuration = WechatConfigrationBuilder(MimeType.ofImage(), false)
                .imageEngine(UberGlideEngine())
                .maxSelectable(mMaxPic)
                .countable(true)
                .spanCount(4)
                .build()
        val imagePickerService = RxImagePicker.create(ImagePicker::class.java)
        val rxPicker: Observable<Result>
        // 0 opens the gallery with the configuration; any other value opens the camera, which
        // ignores it.
        if (type == 0) {
            rxPicker = imagePickerService.openGallery(this, configuration)
        } else {
            rxPicker = imagePickerService.openCamera(this)
        }

        // The progress is shown when the first picture comes back and is hidden only inside the
        // editUser callbacks below.
        rxPicker
                .subscribe(Consumer<Result> { result ->
                    selectCount++
                    if (selectCount == 1) showProgress()
                    var filePath = FileUtils.getFilePath(this@TakePhotoActivity, result.uri)
                    if (filePath == null) {
                        // When no path can be resolved from the URI, an empty path is still passed
                        // to the upload.
                        filePath = ""
                    }
                    // The upload key is the current time in milliseconds plus a random UUID. The
                    // callback's value is the URL that gets stored and sent to the server.
                    OSSManager.ossService.asyncPutImage("${System.currentTimeMillis()}-${UUID.randomUUID()}",
                            filePath, true) {
                        // A single-picture limit is treated as an avatar change, and the URL is
                        // sent to editUser with type 1.
                        if (mMaxPic == 1) {
                            //修改头像
                            runOnUiThread {
                                // The request is started on the main thread through runOnUiThread,
                                // because its callbacks update views.
                                UberApi.instance.create(ContactService::class.java).editUser(1, it).execute {
                                    onNext { payload ->
                                        hideProgress()
                                        if (payload.isOk) {
                                            initData()
                                            // The cached user's head URL is updated and observers
                                            // are notified, so other screens can refresh the
                                            // avatar.
                                            UserUtils.updateHeadUrl(it)
                                            ProxyFactory.getUserUpdateObservable().notifyObservers()

                                        } else {
                                            showError("", getString(R.string.network_error))
                                        }
                                    }
                                    onError {
                                        hideProgress()
                                        showError("", getString(R.string.network_error))
                                    }
                                }
                            }

                        } else {
                            // The add and the count check are guarded by a lock on the
                            // LinkedHashSet class object, since upload callbacks for one batch can
                            // each reach this point.
                            val complete = synchronized(LinkedHashSet::class.java) {
                                val temp = it
                                mSelectPicUrls.add(temp)
                                selectCount == mSelectPicUrls.size
                            }
                            // The batch is sent once the number of uploaded URLs matches the
                            // number of picker results counted so far.
                            if (complete) {
                                runOnUiThread {
                                    if (mSelectType == 9) {
                                        // Type 9 puts the joined URLs in the twelfth argument,
                                        // after ten nulls. Gson turns a set of a and b into
                                        // ["a","b"], and removing the brackets leaves "a","b" with
                                        // the quotes kept.
                                        UberApi.instance.create(ContactService::class.java).editUser(mSelectType, null, null, null, null, null, null, null,
                                                null, null, null, Gson().toJson(mSelectPicUrls).replace("[", "").replace("]", "")).execute {
                                            onNext { payload ->
                                                hideProgress()
                                                if (payload.isOk) {
                                                    initData()
                                                } else {
                                                    showError("", getString(R.string.network_error))
                                                }
                                            }
                                            onError {
                                                hideProgress()
                                                showError("", getString(R.string.network_error))
                                            }
                                        }
                                    } else if (mSelectType == 10) {
                                        // Type 10 puts the same joined string in the thirteenth
                                        // argument, after eleven nulls.
                                        UberApi.instance.create(ContactService::class.java).editUser(mSelectType, null, null, null, null, null, null, null, null, null, null, null, Gson().toJson(mSelectPicUrls).replace("[", "").replace("]", "")).execute {
                                            onNext { payload ->
                                                hideProgress()
                                                if (payload.isOk) {
                                                    initData()

                                                } else {
                                                    showError("", getString(R.string.network_error))
                                                }
                                            }
                                            onError {
                                                hideProgress()
                                                showError("", getString(R.string.network_error))
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, Consumer<Throwable> { })
    }


    /**
     * SelectAdapter binds each UserImages to an image and a checkbox. isVisiable shows or hides
     * the checkboxes, and listener reports check changes back to the activity.
     */
    class SelectAdapter(var context: Context, var dataList: MutableList<UserImages>) : BaseAdapter() {
        /**
         * This must be set through onCheckedChangeListener before any checkbox changes state, or
         * reading it throws.
         */
        private lateinit var listener: CheckListener
        /**
         * 1 shows the checkboxes; any other value hides them.
         */
        private var isVisiable = -1

        override fun getCount(): Int {
            return dataList.size
        }

        override fun getItem(position: Int): Any {
            return dataList.get(position)
        }

        /**
         * The id is just the position, so ids are not stable across list changes.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val viewHolder: ViewHolder
            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                viewHolder = ViewHolder()
                convertView = View.inflate(context,
                        R.layout.item_phone_comment, null)
                viewHolder.imageView = convertView.findViewById<ImageView>(R.id.imageView)
                viewHolder.checkBox = convertView.findViewById<CheckBox>(R.id.image_check)
                convertView?.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }

            // Double quotes are stripped, because URLs can come back wrapped in quotes like the
            // Gson-joined ones sent on upload.
            val url = dataList[position].url.replace("\"", "")
            viewHolder.imageView!!.loadUrl(url, error = R.drawable.ic_network_error)
            // The listener is set again on every bind, so a recycled checkbox reports the item at
            // its current position and not an old one.
            viewHolder.checkBox!!.setOnCheckedChangeListener(null)
            viewHolder.checkBox!!.isChecked = (context as? TakePhotoActivity)?.mSelectImage?.contains(dataList[position]) == true
            viewHolder.checkBox!!.setOnCheckedChangeListener { buttonView, isChecked -> if (isChecked) listener.onCheck(dataList[position]) else listener.onCancel(dataList[position]) }

            if (isVisiable == 1) {
                viewHolder.checkBox!!.visible()
            } else {
                viewHolder.checkBox!!.gone()
            }

            return convertView!!
        }

        /**
         * This clears and refills the list passed in at construction, which is the activity's
         * mLoadDataList, so the activity's data changes too.
         */
        fun reDataLise(dataList: List<UserImages>) {
            this.dataList.clear()
            this.dataList.addAll(dataList)
            notifyDataSetChanged()
        }

        fun checkVisiable(visiable: Int) {
            this.isVisiable = visiable
            notifyDataSetChanged()
        }

        fun onCheckedChangeListener(listener: CheckListener) {
            this.listener = listener
        }

        interface CheckListener {
            fun onCheck(userImages: UserImages)
            fun onCancel(userImages: UserImages)
        }


        inner class ViewHolder {
            internal var checkBox: CheckBox? = null
            internal var imageView: ImageView? = null
        }
    }
}
