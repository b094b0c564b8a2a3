/*
 * Shows three recommendation plans, each with its own percentage formatted into the shared
 * recommend_min string and styled with color and size spans. Any of the three confirm buttons
 * opens RecommendActivity. The layout must be set before the lateinit views are looked up, because
 * every later step reads those views. All confirm buttons share this activity as their click
 * listener, and the back button finishes the screen.
 */
package com.milavex.module.myself

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.StatusBarUtil
import com.milavex.R

/**
 * 推荐中心，各方案均跳转到 [RecommendActivity]
 */
class RecommendCenterActivity : BaseActivity(),View.OnClickListener {

    private lateinit var mBack:ImageView
    private lateinit var mPmtg:TextView
    private lateinit var mDttg:TextView
    private lateinit var mKstg:TextView
    private lateinit var mRecommendConfirm:TextView
    private lateinit var mDynamicConfirm:TextView
    private lateinit var mQuickConfirm:TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_center)
        StatusBarUtil.setImageTranslucent(this)
        mBack = findViewById(R.id.contact_back)
        mPmtg = findViewById(R.id.tv_pmtg)
        mRecommendConfirm = findViewById(R.id.recommend_confirm)
        mDttg = findViewById(R.id.tv_dttg)
        mDynamicConfirm = findViewById(R.id.dynamic_confirm)
        mKstg = findViewById(R.id.tv_kstg)
        mQuickConfirm = findViewById(R.id.quick_confirm)

        //设置部分文字的颜色
        val foregroundColorSpan1 = ForegroundColorSpan(Color.parseColor("#FFAD0D"))
        val sizeSpan = RelativeSizeSpan(1.5f)

        //百开方案：（最高占比99）
        val percent = 99
        // The number is formatted into the resource string, so the text length and where the
        // digits fall depend on that resource.
        val recommendStr = getString(R.string.recommend_min,percent)
        val spannableString = SpannableString(recommendStr)
        // Colors from offset 6 to the end, taking offset 6 as where the formatted percent begins;
        // changing the resource text before the number shifts the highlight.
        spannableString.setSpan(foregroundColorSpan1,6,spannableString.length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // The end is 6 plus the digit count: 99 has two digits, so the range 6 to 8 enlarges just
        // the number by 1.5 times.
        spannableString.setSpan(sizeSpan,6,8,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        mPmtg.text = spannableString
        mRecommendConfirm.setOnClickListener(this)

        //动态方案：（最高占比109）
        val percent2 = 109
        val recommendStr2 = getString(R.string.recommend_min,percent2)
        val spannableString2 = SpannableString(recommendStr2)
        spannableString2.setSpan(foregroundColorSpan1,6,spannableString2.length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // 109 has three digits, so the size span ends at 9 rather than 8.
        spannableString2.setSpan(sizeSpan,6,9,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        mDttg.text = spannableString2
        mDynamicConfirm.setOnClickListener(this)


        //快速方案：（最高占比10）
        val percent3 = 10
        val recommendStr3 = getString(R.string.recommend_min,percent3)
        val spannableString3 = SpannableString(recommendStr3)
        spannableString3.setSpan(foregroundColorSpan1,6,spannableString3.length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // 10 also has two digits, giving the same 6 to 8 range as the first plan.
        spannableString3.setSpan(sizeSpan,6,8,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        mKstg.text = spannableString3
        mQuickConfirm.setOnClickListener(this)

        mBack.setOnClickListener {
            finish()
        }
    }

    override fun onClick(v: View?) {
        // One intent with no extras is built before the id check, so every confirm button opens
        // the same screen.
        val intent = Intent(this,RecommendActivity::class.java)
        when(v?.id){
            //百开方案
            R.id.recommend_confirm->{
            }
            //动态方案
            R.id.dynamic_confirm->{
            }
            //快速方案
            R.id.quick_confirm->{
            }
        }
        startActivity(intent)
    }
}
