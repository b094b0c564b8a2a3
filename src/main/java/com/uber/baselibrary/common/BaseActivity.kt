/*
 * Base activity that each screen extends to get a custom centred toast, a single progress dialog,
 * a toolbar helper, permission requests and an optional network-change listener. onCreate
 * registers the activity with ActManager, inflates the toast layout and prepares the receiver.
 * onResume and onPause then register and unregister that receiver only while networkBlock is
 * non-null. Whenever resources are read, the configuration is reset to defaults.
 */
package com.uber.baselibrary.common

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.JsonSyntaxException
import com.lxj.androidktx.core.gone
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.ViewScopeProvider
import com.uber.baselibrary.R
import com.uber.baselibrary.expansion.getScreenInfo
import com.uber.baselibrary.expansion.progressDialog
import com.uber.baselibrary.expansion.setVisible

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity : AppCompatActivity(), AnkoLogger {

    private var toastView: Toast? = null
    private var progressBar: Dialog? = null
    private lateinit var inflate: View
    private lateinit var iconImg: ImageView
    private lateinit var toastTv: TextView
    private lateinit var toastTitle: TextView
    /**
     * Called with true or false on each connectivity broadcast. Being non-null is also the switch
     * that creates, registers and unregisters the receiver.
     */
    var networkBlock: ((Boolean) -> Unit)? = null
    private lateinit var receiverUber: UberNetworkChangeReceiver
    private lateinit var filter: IntentFilter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with finishActivity in onDestroy, so ActManager holds this activity only between
        // those two calls.
        ActManager.getInstance().pushActivity(this)
        initCustomToast()
        // networkBlock may be set here or later in the subclass's onCreate. onResume creates
        // receiverUber and filter on first use if they were not created at this point.
        initReceiver()
        GlobalScope.launch {

        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A menu id of 0 means the subclass has no menu, so the default behaviour is kept.
        return if (getMenuId() == 0) {
            super.onCreateOptionsMenu(menu)
        } else {
            menuInflater.inflate(getMenuId(), menu)
            true
        }
    }

    override fun onResume() {
        super.onResume()
        networkBlock?.apply {
            if (!::receiverUber.isInitialized) initReceiver()
            registerReceiver(receiverUber, filter)
        }
    }

    override fun onPause() {
        super.onPause()
        networkBlock?.apply {
            unregisterReceiver(receiverUber)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActManager.getInstance().finishActivity(this)
    }

    /**
     * 初始化 toolbar
     */
    protected open fun initToolbar(backVisible: Boolean = true, title: String? = null) {
        (findViewById<View>(R.id.toolbar) as? Toolbar)?.apply {
            val mTitle = findViewById<TextView>(R.id.toolbar_title)
            val mBack = findViewById<ImageView>(R.id.toolbar_back)
            // A null title leaves the text already in the layout.
            title?.apply { mTitle.text = this }
            setSupportActionBar(this)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            mBack.setVisible(backVisible)
            // The click listener is attached only when the back button is visible.
            if (backVisible) mBack.setOnClickListener { onBackPressed() }
        }
    }

    private fun initCustomToast() {
        // toastView is still null during onCreate, so the layout is always inflated once here.
        // showCustomToast relies on these lateinit views.
        if (toastView == null) {
            inflate = layoutInflater.inflate(R.layout.layout_uber_base_toast, null)
            iconImg = inflate.findViewById(R.id.toast_icon)
            toastTitle = inflate.findViewById(R.id.toast_title)
            toastTv = inflate.findViewById(R.id.toast_tv)
        }
    }

    private fun initReceiver() {
        networkBlock?.apply {
            filter = IntentFilter().apply {
                addAction("android.net.conn.CONNECTIVITY_CHANGE")
            }
            receiverUber = UberNetworkChangeReceiver()
        }
    }

    //自定义Toast
    fun showCustomToast(@DrawableRes resId: Int?, title: String?, text: CharSequence?) {
        if (resId != null) {
            iconImg.visibility = View.VISIBLE
            iconImg.setImageResource(resId)
        } else {
            iconImg.gone()
        }
        if (title.isNullOrEmpty()) {
            toastTitle.gone()
        } else {
            toastTitle.visibility = View.VISIBLE
            toastTitle.text = title
        }
        toastTv.apply {
            // Caps the message width at a third of the first value from getScreenInfo. For
            // example, 1080 gives 360.
            maxWidth = getScreenInfo().first / 3
            this.text = text
        }
        // One Toast is created lazily and then reused, so each call replaces the content of the
        // same toast.
        if (toastView == null) toastView = Toast(this)
        toastView?.apply {
            duration = Toast.LENGTH_SHORT
            // Centred vertically, then shifted 50 pixels upward.
            setGravity(Gravity.CENTER_VERTICAL, 0, -50)
            view = inflate
            show()
        }
    }

    fun showSuccess(title: String? = null, message: String?) =
        showCustomToast(R.mipmap.icon_success_toast, title, message)

    fun showError(title: String? = null, errorMessage: String?) =
        showCustomToast(R.mipmap.icon_error_toast, title, errorMessage)

    /**
     * Message-only forms, e.g. showSuccess("已保存"), showSuccess(info = …), showError(msg = …).
     */
    fun showSuccess(msg: String? = null, info: String? = null, content: String? = null) =
        showSuccess(null, msg ?: info ?: content)

    fun showError(msg: String? = null, content: String? = null, message: String? = null) =
        showError(null, msg ?: content ?: message)

    /**
     * Maps the exception type to a fixed message with no title. Any other type falls through to
     * the generic message.
     */
    private fun toastError(e: Throwable) =
        showError(
            errorMessage =
            when (e) {
                is JsonSyntaxException -> "后台数据出错"
                is UnknownHostException -> "网络连接出错，请联网"
                is SocketTimeoutException -> "连接超时"
                else -> "未知错误"
            }
        )

    fun showProgress(message: String? = null) {
        // Only one dialog exists at a time. While it is held, later calls do nothing and their
        // message is ignored.
        if (progressBar == null) {
            progressBar = progressDialog(message)?.apply {
                setCanceledOnTouchOutside(false)
                show()
            }
        }
    }

    fun hideProgress() {
        if (progressBar == null) return
        progressBar?.apply {
            // The dialog is dismissed if still showing, and the reference is always cleared so
            // showProgress can build a new one.
            if (isShowing) {
                dismiss()
            }
        }
        progressBar = null
    }

    /**
     * RxPermissions 请求常用权限
     */
    protected fun requestUberPermissions(
        vararg permission: String,
        onGranted: () -> Unit,
        refuse: (() -> Unit)? = null,
    ) {
        RxPermissions(this)
            .request(*permission)
            .`as`(AutoDispose.autoDisposable(ViewScopeProvider.UNBOUND))
            .subscribe {
                // A single boolean reports whether every requested permission was granted. refuse
                // is optional.
                if (it) onGranted() else refuse?.invoke()
            }
    }

    /**
     * The same request with granted as the last parameter, so it can be a trailing lambda.
     */
    @JvmName("requestUberPermissionsGranted")
    protected fun requestUberPermissions(vararg permission: String, denied: (() -> Unit)? = null, granted: (() -> Unit)?) =
        requestUberPermissions(*permission, onGranted = { granted?.invoke() }, refuse = denied)

    /**
     * The same request with the permissions as an array, so both callbacks can follow positionally.
     */
    @JvmName("requestUberPermissionsArray")
    protected fun requestUberPermissions(permissions: Array<String>, onGranted: () -> Unit, refuse: (() -> Unit)? = null) =
        requestUberPermissions(*permissions, onGranted = onGranted, refuse = refuse)

    override fun getResources(): Resources {
        val res = super.getResources()
        // A fresh default configuration is applied on every call, so user settings such as font
        // scale never reach these resources.
        val config = Configuration().apply { setToDefaults() }
        res.updateConfiguration(config, res.displayMetrics)
        return super.getResources()
    }

    inner class UberNetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // A missing active network is treated the same as an unavailable one. The block is
            // told false and an error toast is shown.
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable) {
                networkBlock?.invoke(false)
                showError("网络错误", "当前无网络连接")
            } else {
                networkBlock?.invoke(true)
            }
        }
    }

    /**
     * Subclasses override this to return a menu resource. Leaving it at 0 adds no menu.
     */
    open fun getMenuId() = 0


}
