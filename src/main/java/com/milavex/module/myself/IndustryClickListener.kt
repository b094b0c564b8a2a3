/*
 * Lets the user pick an industry from a two-level picker built from the activity's first- and
 * second-level industry lists, then saves the choice to the server as an edit of type 5. The label
 * changes before the request is sent. It is restored to its previous text if the response is not
 * OK or the request fails. On success the cached user is updated and user-update observers are
 * notified.
 */
package com.milavex.module.myself

import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.isTrue
import com.uber.baselibrary.expansion.otherWise
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService

class IndustryClickListener(private val activity: UserEditActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        // A null or empty first-level list leaves nothing to show, so an error is shown and the
        // picker does not open.
        if (activity.mFirstIndustryList == null || activity.mFirstIndustryList?.size == 0){
            activity.showError("", "网络错误，没有行业信息")
            return
        }
        val industrySelect = object : OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // Kept so the label can be restored if the save does not succeed.
                val previousIndustry = activity.mTvIndustry.text
                // A missing or empty child list gives a one-part label such as "A"; otherwise both
                // levels are joined, as in "A-B".
                if (activity.mSecondIndustryList?.get(options1) == null || activity.mSecondIndustryList?.get(options1)?.size == 0){
                    activity.mTvIndustry.text = activity.mFirstIndustryList?.get(options1)?.info
                } else {
                    activity.mTvIndustry.text = "${activity.mFirstIndustryList?.get(options1)?.info}-${activity.mSecondIndustryList?.get(options1)?.get(option2)?.info}"
                }
                // Stores the first-level id, or -1 when none is found, while the request below
                // sends the second-level id.
                activity.mSelectedIndustry = activity.mFirstIndustryList?.get(options1)?.id ?: -1
                activity.getProfessionList()
                activity.showProgress()
                // getOrNull yields 0 when the chosen entry has no children or option2 is past the
                // end of its child list.
                val industry = activity.mSecondIndustryList?.get(options1)?.getOrNull(option2)?.id ?: 0
                UberApi.getInstance()
                        .create(ContactService::class.java)
                        .editUser(type = 5, industry_id = industry, industry_name = activity.mTvIndustry.text.toString())
                        .execute {
                            onNext { payload ->
                                activity.hideProgress()
                                (payload.isOk().isTrue {
                                    val user = UserUtils.getUser()
                                    if (user != null) {
                                        // The cached user holds the industry id as a string.
                                        user.industry_id = industry.toString()
                                        user.industry_name = activity.mTvIndustry.text.toString()
                                        UserUtils.saveUser(user)
                                    }
                                    ProxyFactory.getUserUpdateObservable().notifyObservers()
                                } otherWise {
                                    activity.mTvIndustry.text = previousIndustry
                                    activity.showError("", activity.getString(R.string.network_error))
                                })
                            }
                            onError {
                                activity.mTvIndustry.text = previousIndustry
                                activity.hideProgress()
                                activity.showError("", activity.getString(R.string.network_error))
                            }
                        }
            }
        }

        val pvOptions = OptionsPickerBuilder(activity, industrySelect).build<String>()
        val optionsItems = ArrayList<MutableList<String>>()
        // The !! requires the second-level list to be non-null here; each child list becomes one
        // column of labels, with null labels shown as empty strings.
        activity.mSecondIndustryList!!.forEach { industryInfoResultEntities ->
            optionsItems.add(industryInfoResultEntities.map { it.info ?: "" }.toMutableList())
        }
        pvOptions.setPicker(activity.mFirstIndustryList?.map { it.info }, optionsItems.toList())
        pvOptions.show()
    }
}
