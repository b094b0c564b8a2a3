/*
 * Applies a chosen profession. It shows the profession's info on the job label and stores its id
 * in mSelectedProfession. It then sends the id and the label text to the server, and JobSubscriber
 * handles the reply.
 */
package com.milavex.module.myself

import android.view.View
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.uber.baselibrary.expansion.execute
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService

class JobPickerListener constructor(val clickListener: JobClickListener) : OnOptionsSelectListener {
    override fun onOptionsSelect(p1: Int, p2: Int, p3: Int, p4: View?) {

        with(clickListener.activity) {
            mTvJob.text = mProfessionList?.get(p1)?.info
            // If the list or the id is missing, mSelectedProfession falls back to -1.
            mSelectedProfession = mProfessionList?.get(p1)?.id ?: -1
            showProgress()

            UberApi.getInstance().create(ContactService::class.java)
                    .editUser(6, profession_id = mSelectedProfession,
                            profession_name = mTvJob.text.toString())
                    .execute(subscriber = JobSubscriber(this@JobPickerListener))
        }
    }
}
