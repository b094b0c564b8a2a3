/*
 * A screen for editing one text value, either a field of the user's profile or a team property,
 * chosen by an integer type passed in the launching intent. onCreate reads the title, type and
 * current content from intent extras, fills a single-line editor, and wires the back and submit
 * buttons. submit rejects empty input, sends the value through ContactService, and waits for the
 * asynchronous reply. Team types return the new text to the caller as the activity result; profile
 * types instead update the locally cached user and notify userUpdateObservable. A failure or a
 * non-OK reply leaves the screen open with a network error message.
 */
package com.milavex.module.myself

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.Payload
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService
import io.reactivex.Observable

class InfoEditActivity : BaseActivity() {

    /**
     * The four view fields are bound in onCreate and must not be touched before it runs.
     */
    private lateinit var mBack: ImageView

    private lateinit var mTitle: TextView

    private lateinit var mEditText: EditText

    private lateinit var mSubmit: TextView

    /**
     * Holds the profile-edit request that the when block in submit chooses; it is reassigned on
     * each submit for the current mType.
     */
    private lateinit var mPayloadRet: Observable<Payload<Any>>

    /**
     * Shared by the profile branch only; the two team branches create their own service instance
     * from UberApi on every submit.
     */
    private val mService = UberApi.instance.create(ContactService::class.java)

    /**
     * Stays -1 when the intent carries no TYPE extra. It decides both the keyboard type in
     * onCreate and which request submit sends.
     */
    var mType: Int = -1

    /**
     * Intent extra keys that callers use to launch this screen; CONTENT is also the key of the
     * edited text in the result intent.
     */
    companion object {
        const val TYPE = "type"
        const val TITLE = "title"
        const val CONTENT = "content"
        const val TEAM_ID = "team_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        SetStatusBarColor(this, R.color.white)
        mBack = findViewById(R.id.contact_back)
        mTitle = findViewById(R.id.title)
        mEditText = findViewById(R.id.editText)
        mSubmit = findViewById(R.id.submit)
        mBack.setOnClickListener {
            finish()
        }
        // A missing TITLE extra gives null, which leaves the title view empty.
        val title = intent.getStringExtra(TITLE)
        mTitle.text = title

        mType = intent.getIntExtra(TYPE, -1)
        val content = intent.getStringExtra(CONTENT)
        mEditText.setText(content)
        // Puts the cursor after the existing text, so content "abc" places it at 3. The guard
        // skips null or empty content, which has no length to use.
        if (!content.isNullOrEmpty()) {
            mEditText.setSelection(content.length)
        }
        mEditText.setSingleLine()
        // These fields only accept digits
        if (mType == 11 || mType == 12 || mType == 102) {
            mEditText.inputType = InputType.TYPE_CLASS_NUMBER
        }
        mSubmit.setOnClickListener {
            submit()
        }
    }

    private fun submit() {
        val content = mEditText.text.toString()
        // Only an exactly empty string is rejected; whitespace-only input is still sent.
        if (content.isEmpty()) {
            showError("", "请输入内容")
            return
        }
        // Types 101 and 102 both call setTeamProperty with the team id from the TEAM_ID extra,
        // which falls back to 0 when absent. They differ only in the second argument, "1" versus
        // "5".
        if (mType == 101) {
            showProgress()
            UberApi.instance
                    .create(ContactService::class.java)
                    .setTeamProperty(intent.getIntExtra(InfoEditActivity.TEAM_ID, 0), "1", content)
                    .execute {
                        onNext {
                            hideProgress()
                            when {
                                it.isOk() -> {
                                    // The result carries the submitted text back under CONTENT, so
                                    // the caller can show the new value without fetching it again.
                                    val intent = Intent()
                                    intent.putExtra(CONTENT, content)
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                }
                                else -> showError("", getString(R.string.network_error))
                            }
                        }
                        // Hiding the progress first and not finishing keeps the user's text in the
                        // editor so they can retry.
                        onError {
                            hideProgress()
                            showError("", getString(R.string.network_error))
                        }
                    }
        } else if (mType == 102) {
            showProgress()
            UberApi.instance
                    .create(ContactService::class.java)
                    .setTeamProperty(intent.getIntExtra(InfoEditActivity.TEAM_ID, 0), "5", content)
                    .execute {
                        onNext {
                            hideProgress()
                            when {
                                it.isOk() -> {
                                    val intent = Intent()
                                    intent.putExtra(CONTENT, content)
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                }
                                else -> showError("", getString(R.string.network_error))
                            }
                        }
                        onError {
                            hideProgress()
                            showError("", getString(R.string.network_error))
                        }
                    }
        } else {
            // Each profile type sends the type code together with the text in exactly one named
            // editUser argument. For example, type 3 sets nickname and type 16 sets company.
            when (mType) {
                2 -> mPayloadRet = mService.editUser(mType, real_name = content)
                3 -> mPayloadRet = mService.editUser(mType, nickname = content)
                7 -> mPayloadRet = mService.editUser(mType, info = content)
                11 -> mPayloadRet = mService.editUser(mType, mobile_phone = content)
                12 -> mPayloadRet = mService.editUser(mType, contact = content)
                13 -> mPayloadRet = mService.editUser(mType, describe = content)
                17 -> mPayloadRet = mService.editUser(mType, professions = content)
                16 -> mPayloadRet = mService.editUser(mType, company = content)
            }
            showProgress()
            // Both outcomes hide the progress indicator before showing any error, so it never
            // stays on screen after a reply.
            mPayloadRet.execute {
                onNext {
                    hideProgress()
                    when {
                        it.isOk() -> {
                            // After the server accepts the change, the same field is mirrored into
                            // the cached user. If no cached user exists, the server update still
                            // stands but nothing local changes.
                            when (mType) {
                                2 -> {
                                    val user = UserUtils.getUser()
                                    if (user != null) {
                                        user.name = content
                                        UserUtils.saveUser(user)
                                    }
                                }
                                3 -> {
                                    val user = UserUtils.getUser()
                                    if (user != null) {
                                        user.nickname = content
                                        UserUtils.saveUser(user)
                                    }
                                }
                                7 -> {
                                    val user = UserUtils.getUser()
                                    if (user != null) {
                                        user.info = content
                                        UserUtils.saveUser(user)
                                    }
                                }
                                11 -> {
                                    val user = UserUtils.getUser()
                                    if (user != null) {
                                        // The phone is stored as a Long, parsed from the text that
                                        // the number-only input set up in onCreate produces for
                                        // type 11.
                                        user.phone = content.toLong()
                                        UserUtils.saveUser(user)
                                    }
                                }
                                12 -> {
                                    val user = UserUtils.getUser()
                                    if (user != null) {
                                        user.contact = content
                                        UserUtils.saveUser(user)
                                    }
                                }
                                13 -> {
                                    val user = UserUtils.getUser()
                                    if (user != null) {
                                        user.describe = content
                                        UserUtils.saveUser(user)
                                    }
                                }
                                17 -> {
                                    val user = UserUtils.getUser()
                                    if (user != null) {
                                        user.professions = content
                                        UserUtils.saveUser(user)
                                    }
                                }
                                16 -> {
                                    val user = UserUtils.getUser()
                                    if (user != null) {
                                        user.company = content
                                        UserUtils.saveUser(user)
                                    }
                                }
                            }
                            // Observers are notified only after saveUser, so they read the updated
                            // cached user. Unlike the team branch, no result is set here, so the
                            // caller sees RESULT_CANCELED and must rely on this notification.
                            ProxyFactory.userUpdateObservable.notifyObservers()
                            finish()
                        }
                        else -> showError("", getString(R.string.network_error))
                    }
                }
                // A transport error gets the same message as a non-OK reply, and the screen stays
                // open.
                onError {
                    hideProgress()
                    showError("", getString(R.string.network_error))
                }
            }
        }
    }
}
