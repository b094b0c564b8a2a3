/*
 * Opens a single-level profession picker, but only once an industry has been chosen and a
 * profession list has loaded. The picked row is handled by JobPickerListener, which reads the same
 * mProfessionList.
 */
package com.milavex.module.myself

import android.text.TextUtils
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.milavex.R

/**
 * 类描述： JOB点击事件
 *
 */

class JobClickListener constructor(val activity: UserEditActivity) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // Both the label text and the index are checked, and an mSelectedIndustry of -1 counts as
        // no choice.
        if (TextUtils.isEmpty(activity.mTvIndustry.text.toString())
                || activity.mSelectedIndustry == -1) {
            activity.showError("", activity.getString(R.string.industry_fail))
            return
        }
        if (activity.mProfessionList == null ||
                (activity.mProfessionList?.size == 0)) {
            activity.showError("", "网络错误，没有职业信息")
            return
        }

        OptionsPickerBuilder(activity, JobPickerListener(this))
                .build<String>()
                .apply {
                    // Rows follow list order, so the picked index maps straight back into
                    // mProfessionList.
                    val ary = activity.mProfessionList?.map { it.info }
                    setPicker(ary)
                    show()
                }
    }
}
