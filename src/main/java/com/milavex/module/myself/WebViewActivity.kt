/*
 * Shows a web page in a WebView under a title. Both the page and the title come from the launching
 * intent's extras, keyed by TITLE and URL, and the back icon finishes the activity.
 */
package com.milavex.module.myself

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.R

class WebViewActivity : BaseActivity() {

    /**
     * Callers must put these keys on the intent before starting this activity, because onCreate
     * reads them once.
     */
    companion object {
        const val TITLE = "title"
        const val URL = "url"
    }

    private lateinit var mBack: ImageView
    private lateinit var mTitle: TextView
    private lateinit var mWebView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        SetStatusBarColor(this, R.color.white)

        mBack = findViewById(R.id.contact_back)
        mTitle = findViewById(R.id.title)
        mWebView = findViewById(R.id.webview)

        mBack.setOnClickListener { finish() }
        mTitle.text = intent.getStringExtra(TITLE)
        mWebView.loadUrl(intent.getStringExtra(URL))
    }
}
