/*
 * Builds the personal settings screen: a back button, rows that open the identification, feedback
 * and management screens, an update check, a logout dialog, and a line holding two tappable
 * agreement links. Everything is wired once in onCreate, and each view is looked up before its
 * listener is attached, so the lateinit fields are always assigned before they are read. Logout
 * goes through a dialog pinned to the bottom of the screen. Confirming it calls UserUtils.clear
 * and ActManager's clearActivity, then opens the login screen.
 */
package com.milavex.module.myself

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.uber.baselibrary.common.ActManager
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.R
import com.milavex.http.UserUtils
import com.milavex.module.login.RegisterOrLoginActivity
import com.milavex.utils.LocalStorage
import com.milavex.utils.UpdateUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService

class MeSettingActivity : BaseActivity() {

    private lateinit var mBack: ImageView
    private lateinit var mIdentification: RelativeLayout
    private lateinit var mFeedBack: RelativeLayout
    private lateinit var mUpdate: RelativeLayout
    private lateinit var mManage: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_me_setting)
        SetStatusBarColor(R.color.white)
        mBack = findViewById(R.id.contact_back);
        mIdentification = findViewById(R.id.identification)
        mFeedBack = findViewById(R.id.feed_back)
        mUpdate = findViewById(R.id.update)
        mManage = findViewById(R.id.ll_manage)
        mBack.setOnClickListener {
            this.finish()
        }
        mUpdate.setOnClickListener {
            // The progress indicator stays up until UpdateUtils reports back through needUpdate,
            // which hides it in both outcomes.
            showProgress()
            UpdateUtils.update(this, object : UpdateUtils.UpdateListener {
                override fun needUpdate(needUpdate: Boolean) {
                    hideProgress()
                    // Only the no-update case shows a toast, saying the app is already the latest
                    // version. When an update is needed, this callback does nothing further.
                    if (!needUpdate) showCustomToast(null, "", "当前已是最新版，不需要更新")
                }

            })
        }
        mManage.setOnClickListener {
            val intent = Intent(this, ManageActivity::class.java)
            startActivity(intent)
        }
        mIdentification.setOnClickListener {
            val intent = Intent(this, IdentificationActivity::class.java)
            startActivity(intent)
        }
        mFeedBack.setOnClickListener {
            val intent = Intent(this, FeedBackActivity::class.java)
            startActivity(intent)
        }
        findViewById<Button>(R.id.login_out).setOnClickListener {
            showLogoutDialog()
        }
        // The span offsets are character indexes into this string. The privacy agreement title
        // fills 0 to 5, the space, joining character and space sit at 6 to 8, and the service
        // agreement title runs from 9 to the end at 15. Editing the text means moving both ranges.
        val ss = SpannableString("能人隐私协议 和 能人服务协议")
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Tapping opens the agreement page with an ACTION_VIEW intent, so it is handled by
                // whatever app accepts the URI. startActivity throws ActivityNotFoundException if
                // no app does.
                val uri = Uri.parse("http://app.service.example/h/html/secret")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }

            // Replaces the default link look, so the title draws in an opaque dark gray with an
            // underline instead of the theme's link color.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#ff282828")
                ds.isUnderlineText = true
            }
        }, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Same styling and behavior as the first span, but this one covers 9 up to ss.length, so
        // it stays anchored to the end of the text.
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val uri = Uri.parse("http://app.service.example/h/html/protocol")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#ff282828")
                ds.isUnderlineText = true

            }
        }, 9, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.privateAgree).text = ss
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
        // and neither link would react.
        findViewById<TextView>(R.id.privateAgree).movementMethod = LinkMovementMethod.getInstance()

    }

    /**
     * A new dialog is inflated, built and shown each time the logout button is tapped. It uses the
     * logout style and the menu animation style.
     */
    private fun showLogoutDialog() {
        val view = layoutInflater.inflate(R.layout.item_logout_layout, null)
        val dialog = Dialog(this, R.style.logout)
        // These layout params make the inflated panel span the dialog's full width and wrap its
        // own height.
        dialog.setContentView(view,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        val window = dialog.window
        window.setWindowAnimations(R.style.main_menu_animstyle)
        val lp = window.attributes
        lp.x = 0

        val d = windowManager.defaultDisplay
        //显示在底端
        lp.y = d.height
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Hands the edited attributes back to the dialog before it is shown: x at 0, y at the
        // display height, full width and wrapped height.
        dialog.onWindowAttributesChanged(lp)
        // Tapping outside the panel closes it as well as the cancel button.
        dialog.setCanceledOnTouchOutside(true)

        //显示
        dialog.show()

        /* 设置 监听按钮 */
        val outLogin: TextView = view.findViewById(R.id.btn_out)
        val outCacel: TextView = view.findViewById(R.id.btn_cancel)
        // Order of steps: the NIM login and the stored user are cleared and ActManager's
        // clearActivity runs before the login screen starts, and this activity finishes last.
        outLogin.setOnClickListener {
            LocalStorage.saveNIMUserInfo(null, null)
            NIMClient.getService(AuthService::class.java).logout()
            UserUtils.clear()
            ActManager.getInstance().clearActivity()
            val intent = Intent(this, RegisterOrLoginActivity::class.java)
            startActivity(intent)
            finish()
        }
        outCacel.setOnClickListener {
            dialog.dismiss()
        }

    }
}
