/*
 * Reads the question and answer fields from this fragment's layout and returns them as a pair, the
 * question first, for the activity to check and send.
 */
package com.milavex.module.dynamic.publish

import android.widget.EditText
import com.uber.baselibrary.common.BaseFragment
import com.uber.baselibrary.expansion.getTextStr
import com.milavex.R

class QuestionPublishFragment : BaseFragment() {

    override fun getContainerViewId(): Int {
        return R.layout.fragment_question_publish
    }

    /**
     * view!! throws if this runs while the fragment has no view.
     */
    fun getQuestion(): Pair<String, String> {
        val question = view!!.findViewById<EditText>(R.id.questionEdit).getTextStr()
        val answer = view!!.findViewById<EditText>(R.id.answerEdit).getTextStr()
        return question to answer
    }



}
