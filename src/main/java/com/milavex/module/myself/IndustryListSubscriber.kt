/*
 * Turns a flat industry list from the server into the edit activity's two-level picker data. On an
 * ok payload with data, it replaces both activity lists: first-level items are those with pid 0,
 * then for each of them, in that order, one list of the items whose pid equals its id is appended.
 * The two lists therefore stay index-aligned, so position i of the second list holds the children
 * of position i of the first. Progress is hidden on success and on error.
 */
package com.milavex.module.myself

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.bean.myself.IndustryItem
import com.milavex.http.Payload

class IndustryListSubscriber(val activity: UserEditActivity) : Function1<SubscriberHelper<Payload<List<IndustryItem>>>, Unit> {
    override fun invoke(it: SubscriberHelper<Payload<List<IndustryItem>>>) {
        it.onNext { payload ->
            activity.hideProgress()
            // A payload that isn't ok, or has no data, leaves the previous lists unchanged.
            if (payload.isOk()) {
                payload.data?.let { data ->
                    activity.mFirstIndustryList = ArrayList<IndustryItem>()
                    activity.mSecondIndustryList = ArrayList<MutableList<IndustryItem>>()

                    val secondLevelListMap = mutableMapOf<String, List<IndustryItem>>()

                    // first level items have no parent (pid 0)
                    data.forEach { item ->
                        if (item.pid == 0) {
                            activity.mFirstIndustryList!!.add(item)
                        }
                    }

                    // collect the children of each first level item, in the same order
                    activity.mFirstIndustryList!!.forEach { parent ->
                        val secondLevelList = ArrayList<IndustryItem>()
                        data.forEach { item ->
                            if (item.pid != 0 && item.pid == parent.id) {
                                secondLevelList.add(item)
                            }
                        }

                        // Each parent gets an entry even with no children, e.g. parents with ids 1
                        // and 2 and one child with pid 2 give [[], [child]].
                        activity.mSecondIndustryList!!.add(secondLevelList)
                    }
                }
            }
        }

        it.onError {
            activity.hideProgress()
        }
    }
}
