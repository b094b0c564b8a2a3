/*
 * Screen that takes free-text feedback and sends it to the server. onCreate wires a back button
 * that closes the screen and a submit button. Submit checks that the input is non-empty, shows a
 * progress indicator, then calls submitFeedBack through the service created from UberApi. Both
 * onNext and onError hide the progress before reporting. An ok payload shows success and closes
 * the screen; otherwise the payload's msg or the error message is shown.
 */
package com.milavex.module.myself

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.WhitData
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.MyServiceService

class FeedBackActivity:BaseActivity() {
    private lateinit var mBack:ImageView
    private lateinit var mFeedBackStr:EditText
    private lateinit var mSubmit:TextView
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        SetStatusBarColor(this,R.color.white)
        mBack=findViewById(R.id.contact_back)
        mBack.setOnClickListener {
            finish()
        }
        mFeedBackStr=findViewById(R.id.feed)
        mSubmit=findViewById(R.id.submit)
        mSubmit.setOnClickListener {
            // isEmpty only rejects zero-length text, so whitespace-only input such as "  " is
            // still submitted.
            if (mFeedBackStr.text.toString().isEmpty()){
                showError("", "请输入您的宝贵意见")
                return@setOnClickListener
            }
            // Every later path (ok, not ok, or error) calls hideProgress, so the indicator stays
            // up only while the request is pending.
            showProgress()
            UberApi.getInstance().create(MyServiceService::class.java).submitFeedBack(mFeedBackStr.text.toString()).execute {
                        onNext { payload ->
                            hideProgress()
                            val ext = if (payload.isOk) {
                                showSuccess("", "提交成功")
                                finish()
                                WhitData(Unit)
                            } else {
                                OtherWise
                            }
                            when (ext) {
                                is OtherWise -> showError("", payload.msg)
                                is WhitData<*> -> ext.data
                            }
                        }
                        onError {
                            hideProgress()
                            showError("", it.message)
                        }

                    }
        }

    }
}
