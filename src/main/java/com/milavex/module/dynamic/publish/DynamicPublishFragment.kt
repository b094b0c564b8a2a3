/*
 * Lets the user build a post from text in an edit field, up to nine images from the gallery or
 * camera or a single video, and an optional address taken from a location screen. Every picked
 * file path is appended to one list, photos, which the inner UploadAdapter shows in a three-column
 * grid and which getDynamicInfo returns. Adding and removing items therefore always means changing
 * that list and then notifying the adapter. A tap on the album menu first requests camera
 * permission and then calls takePicture, which opens the picker, turns each result into a file
 * path and appends it.
 */
package com.milavex.module.dynamic.publish

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.netease.nim.uikit.api.model.location.LocationProvider
import com.qingmei2.rximagepicker.core.RxImagePicker
import com.qingmei2.rximagepicker.entity.Result
import com.qingmei2.rximagepicker_extension.MimeType
import com.qingmei2.rximagepicker_extension.entity.SelectionSpec
import com.qingmei2.rximagepicker_extension_wechat.WechatConfigrationBuilder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.baselibrary.common.BaseFragment
import com.uber.baselibrary.common.ImagePicker
import com.uber.baselibrary.common.UberGlideEngine
import com.uber.baselibrary.expansion.BooleanExt
import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.WhitData
import com.uber.baselibrary.expansion.enqueue
import com.uber.baselibrary.expansion.getTextStr
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.util.FileUtils
import com.milavex.R
import com.milavex.module.message.im.IMLocationActivity
import com.milavex.utils.UVidUtils
import com.milavex.utils.VideoFrameTool
import com.milavex.utils.compressImage
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible

import io.reactivex.Observable

import java.io.File

/**
 * The host activity must implement OnFragmentInteractionListener, or attaching fails; the question
 * label forwards its taps to that listener.
 */
class DynamicPublishFragment : BaseFragment(), View.OnClickListener {

    private var listener: OnFragmentInteractionListener? = null

    fun switchQuestion() {
        listener?.onFragmentInteraction()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throwing here stops the fragment from running without a host that can take the
        // switchQuestion callback.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                "$context must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.question).setOnClickListener {
            switchQuestion()
        }

        // The adapter gets the photos list itself, so mPhotos and photos are the same object and
        // the limit checks in takePicture count the items shown.
        photoAdapter = UploadAdapter(photos)
        requireView().findViewById<RecyclerView>(R.id.photosList).also {
            it.layoutManager = GridLayoutManager(requireActivity(), 3)
            it.adapter = photoAdapter
        }

        requireView().findViewById<TextView>(R.id.album).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.add_address).setOnClickListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference keeps a detached fragment from calling into its old activity.
        listener = null
    }

    private val photos = mutableListOf<String>()

    /**
     * Needs a live view because it uses requireView; the pair holds the same list the grid shows,
     * not a snapshot.
     */
    fun getDynamicInfo(): Pair<String, List<String>> {
        val dynamicEdit = requireView().findViewById<EditText>(R.id.dynamicEdit)
        return dynamicEdit.getTextStr() to photos
    }

    fun getAddress(): String? {
        return addrRess
    }

    /**
     * Stays null until the location screen reports a result, and is then overwritten on each pick.
     */
    private var addrRess: String? = null

    /**
     * Set only when the video picker opens, before any file is chosen.
     */
    private var hasVideo: Boolean = false
    fun hasVideo(): Boolean {
       return  hasVideo
    }

    /**
     * Only the first entry decides the answer, and an empty list gives false; a video can only be
     * added while the list is empty, so a video, if present, is always first.
     */
    fun hadVideo(): Boolean {
        for (item in photos) {
            Log.i("TAG-upvideo", "hadVideo: $item")
                return UVidUtils.isVideo(item)//文件路径
        }
        return false
    }

    /**
     * Set in onViewCreated; onClick and takePicture depend on it, so they must not run before the
     * view exists.
     */
    private lateinit var photoAdapter: UploadAdapter
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.album -> {
                // The menu index is passed to takePicture as its type: 0 opens the gallery, 1 the
                // camera and 2 the video gallery.
                MaterialDialog(requireActivity()).show {
                    title(text = "选择照片")
                    listItems(R.array.album_selection) { dialog, index, _ ->
                        dialog.dismiss()
                        // Camera permission is requested for every menu entry, gallery included;
                        // takePicture runs for the gallery (index 0) either way and for the camera
                        // only when it is granted.
                        RxPermissions(this@DynamicPublishFragment)
                            .request(Manifest.permission.CAMERA)
                            .enqueue {
                                // The callback receives whether the camera permission was granted.
                                onNext {
                                    if (it || index == 0) {
                                        // This cast always matches the OtherWise branch, so
                                        // takePicture runs for every request let through.
                                        when (OtherWise as BooleanExt<*>) {
                                            is OtherWise -> takePicture(index)
                                            is WhitData<*> -> null
                                        }
                                    } else {
                                        // Reached for the camera and video entries when permission
                                        // is denied, so a denied camera permission also blocks
                                        // picking a video.
                                        showError(msg = "需要获取权限")
                                    }
                                }
                            }

                    }
                }

            }
            R.id.add_address -> {
                activity?.also {
                    // The callback stores the address for getAddress and puts it in the same label
                    // that was tapped.
                    IMLocationActivity.start(it, object : LocationProvider.Callback {
                        override fun onSuccess(
                            latitude: Double,
                            longitude: Double,
                            address: String?
                        ) {
                            addrRess = address
                            requireView().findViewById<TextView>(R.id.add_address)
                                ?.text = address.toString()


                        }
                    })
                }

            }
        }

    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun takePicture(type: Int) {
        Log.i("PHONE--->TAG", "takePicture: $type")
        when (type) {
            // Gallery and camera share the nine-item limit; for example, with 4 items already
            // listed, maxRemain is 5.
            0 , 1 -> {
                val maxRemain: Int = 9 - photoAdapter.mPhotos.size
                if (maxRemain > 0) {
                    val config: SelectionSpec =
                        WechatConfigrationBuilder(MimeType.ofImage(), false)
                            .imageEngine(UberGlideEngine())
                            .maxSelectable(maxRemain)// 最多还能选择的数量
                            .countable(true)
                            .spanCount(4)// 每行显示个数
                            .build()

                    // Only the gallery call receives config, so the selection limit and grid
                    // settings do not apply to the camera.
                    var chooseImage: Observable<Result> =
                        RxImagePicker.create(ImagePicker::class.java).run {
                            if (type == 0)
                                openGallery(requireActivity(), config)// 系统相册
                            else
                                openCamera(requireActivity())
                        }

                    // Each result is resolved to a file path; a result whose path cannot be found
                    // is skipped without any message.
                    chooseImage.subscribe({ result: Result ->
                        FileUtils.getFilePath(requireActivity(), result.uri)?.also {
                            if (Log.isLoggable(loggerTag, Log.INFO))
                                Log.i(loggerTag, "原图大小：${File(it).readBytes().size}")
                            Log.i("PHONE--->TAG", "takePicture: $it")
                            // When compression returns null, the original path is stored instead.
                            var compressPath:String? = compressImage(it, 840,1080,2*1024*1024)
                            if (Log.isLoggable(loggerTag, Log.INFO))
                                Log.i(loggerTag, "压缩图大小：${File(compressPath?:"").readBytes().size}")
                            photos.add(compressPath?:it)
                            // The new item is always the last one, so only that position is
                            // announced to the adapter.
                            photoAdapter.notifyItemInserted(photos.size - 1)
                        }
                    }, { })

                } else {

                    val toast = Toast.makeText(requireActivity(), "最多选择9张", Toast.LENGTH_SHORT)
                    toast.show()
                }

            }
            2->{
                // Because the list is shared, any existing image blocks video: with 0 items the
                // remainder is 1 and the picker opens, with 1 item it is 0 and an error is shown.
                val maxRemainVideo: Int = 1 - photoAdapter.mPhotos.size
                if (maxRemainVideo > 0) {
                    hasVideo = true
                    // 点击了视频，点击后出现选择视频的相册
                    val videoConfig = WechatConfigrationBuilder(MimeType.ofVideo(), false)
                        .spanCount(4)
                        .maxSelectable(1)
                        .countable(true)
                        .build()

                    RxImagePicker.create(ImagePicker::class.java)
                        .openGallery(requireActivity(), videoConfig).subscribe({ result: Result ->
                            FileUtils.getFilePath(requireActivity(), result.uri)
                                ?.also<String> {
                                    if (UVidUtils.isVideo(it)) {//判断是否为视频
                                        if (Log.isLoggable(loggerTag, Log.INFO))
                                            Log.i(loggerTag, "视频大小：${File(it).readBytes().size}")
                                        // The limit is 10 * 1024 * 1024 = 10485760 bytes, compared
                                        // against the full file contents read into memory.
                                        if (File(it).readBytes().size > 10 * 1024 * 1024) {//大于10M
                                            showError("上传视频", "视频不允许上传超过10m文件")
                                        } else {
                                            Log.i("PHONE--->TAG", "takePicture: $it")
                                            photos.add(it)
                                            photoAdapter.notifyItemInserted(photos.size - 1)
                                        }
                                    } else {
                                        // A picked file that UVidUtils does not treat as a video
                                        // is rejected with this message.
                                        showError("视频上传失败", "当前视频上传只支持mp4")
                                    }

                                }
                        }, { })


                } else {
                    showError("视频上传", "当前视频只允许一个视频")
                }
            }
        }
    }

    override fun getContainerViewId(): Int {
        return R.layout.fragment_dynamic_publish
    }


    /**
     * 发布动态图片列表
     */
    inner class UploadAdapter(val mPhotos: MutableList<String>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_upload_photo_list, parent, false)
            return UploadHolder(v)
        }

        override fun getItemCount(): Int {
            return mPhotos.size
        }

        /**
         * Only UploadHolder rows are bound, which matches the single holder type created above.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is UploadHolder) {

                holder.setData(mPhotos[position], position)
            }
        }

        inner class UploadHolder(val item: View) : RecyclerView.ViewHolder(item) {
            fun setData(path: String, position: Int) {
                // The VideoView stays hidden in both branches; a video row shows a still frame
                // taken from the file in the ImageView.
                if (UVidUtils.isVideo(path)) {//判断视频

                    item.findViewById<ImageView>(R.id.uploadImage).visible()
                    item.findViewById<VideoView>(R.id.uploadVideo).gone()
                    //显示图片
                    val vidBitmap =
                        VideoFrameTool.getInstance().getLocalVideoBitmap(path)
                    item.findViewById<ImageView>(R.id.uploadImage).setImageBitmap(vidBitmap)
                } else {
                    item.findViewById<VideoView>(R.id.uploadVideo).gone()
                    item.findViewById<ImageView>(R.id.uploadImage).visible()

                    //显示图片
                    item.findViewById<ImageView>(R.id.uploadImage).loadUrl(path)
                }
                // 图片、视频移除
                item.setOnClickListener(object :View.OnClickListener{
                    // Tapping any tile removes it from the shared list, which also lowers the
                    // counts used by the limits in takePicture.
                    override fun onClick(p0: View?) {
                        // 取当前位置，之前的移除会让绑定时的位置失效
                        val current = adapterPosition
                        // adapterPosition is -1 while the holder is not bound to a valid position,
                        // so the bounds check skips such taps.
                        if (current >= 0 && current < photos.size) {
                            photos.removeAt(current)
                            this@UploadAdapter.notifyItemRemoved(current)

                        }
                    }
                })

            }
        }
    }
}
