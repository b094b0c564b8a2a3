/*
 * Lets the user publish either a dynamic post or a question from one screen, with both fragments
 * sharing the publishContainer view. onCreate adds the dynamic fragment, and onFragmentInteraction
 * puts the question fragment over it. The publish menu item looks up the fragment in the container
 * and acts only if it is visible. It checks that the text is not empty, then sends the post
 * through the presenter, uploading images first when there are any. publishSuccess then returns
 * result code 1000 with a TYPE extra and closes the activity.
 */
package com.milavex.module.dynamic.publish

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import com.lxj.androidktx.core.postDelay
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.closeInput
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.R
import com.milavex.oss.OSSManager
import com.milavex.presenter.dynamic.PublishPresenter

class PublishActivity : BaseMVPActivity<PublishPresenter>(), OnFragmentInteractionListener {

    /**
     * Hiding the dynamic fragment instead of replacing it keeps its state, and popping the
     * "publish" back stack entry removes the question fragment and shows the dynamic one again.
     */
    override fun onFragmentInteraction() {
        supportFragmentManager.beginTransaction()
                .add(R.id.publishContainer, qstPublish, "question")
                .hide(dyPublish)
                .addToBackStack("publish")
                .commit()
    }

    /**
     * Lazy, so initFragment and the hide in onFragmentInteraction act on the same instance.
     */
    private val dyPublish by lazy {
        DynamicPublishFragment()
    }

    private val qstPublish by lazy {
        QuestionPublishFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish)
        SetStatusBarColor(this,R.color.white)
        initToolbar(title = "新动态")
        initFragment()
    }

    private fun initFragment() {
        supportFragmentManager.beginTransaction().add(R.id.publishContainer, dyPublish, "dynamic").commit()
    }

    override fun getMenuId(): Int {
        return R.menu.dynamic_publish
    }

    fun publishSuccess(type: Int) {
        showSuccess(msg = "发布成功")
        // The 500 ms delay leaves the success message on screen before the activity finishes.
        postDelay(500) {
            val intent = Intent()
            intent.putExtra("TYPE", type)
            setResult(1000, intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        closeInput(findViewById<FrameLayout>(R.id.publishContainer))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.publish) {
            val publish = supportFragmentManager.findFragmentById(R.id.publishContainer)
            if (publish is DynamicPublishFragment) {
                if (publish.isVisible) {
                    // The type is 1 only when both checks return true; for example, hadVideo true
                    // and hasVideo false gives 0.
                    val type = if (publish.hadVideo() && publish.hasVideo()) {
                        1
                    } else {
                        0
                    }
                    val dynamicInfo = publish.getDynamicInfo()
                    val address = publish.getAddress()
                    if (dynamicInfo.first.isEmpty()) {
                        showError(msg = "内容不能为空")
                    } else {
                        // Only posts with images go through upload; the text-only branch sends
                        // the same type and the picked address (empty when none), without image results.
                        if (dynamicInfo.second.isNotEmpty()) {
                            showProgress("正在发布")
                            // The upload results are joined with commas, so two results "a" and
                            // "b" become "a,b", and the presenter call is posted to the UI thread.
                            OSSManager.ossService.asyncPutMultipleImages(dynamicInfo.second) {
                                runOnUiThread {
                                    presenter.publishDynamic(dynamicInfo.first, it.joinToString(","), type, address ?: "")
                                }
                            }
                        } else {
                            presenter.publishDynamic(dynamicInfo.first, "", type, address ?: "")
                        }
                    }
                }
            }
            if(publish is QuestionPublishFragment){
                if(publish.isVisible){
                    val question = publish.getQuestion()
                    if(question.first.isEmpty()){
                        showError(msg = "内容不能为空")
                    }else{
                        // Here the progress is shown after the presenter call, while the dynamic
                        // branch shows it before uploading.
                        presenter.publishAnswer(question.first,question.second)
                        showProgress("正在发布")
                    }
                }
            }
        }
        // The super result is returned even when the publish item was handled.
        return super.onOptionsItemSelected(item)
    }
}
