/*
 * Delegated property where every assignment, even of an unchanged value, asks the activity's
 * presenter to reload comments, using the new value as the offset.
 */
package com.milavex.module.dynamic.detail

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class CommentQueryObservable(private val initialValue: Any?, initial: Any?, private val activity: DynamicDetailActivity) : ObservableProperty<Any?>(initial) {

    /**
     * Reloads the comments of the current dynamic or question for the new value.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {

        // The new value must be a Number, so a null or non-numeric assignment throws here; when
        // both dynamicInfo and questionInfo are set, both comment lists are requested.
        val offset = (newValue as Number).toInt()
        activity.dynamicInfo?.forum_id?.toInt()?.let {
            activity.presenter.getListOfComments(offset,it )
        }

        activity.questionInfo?.id?.toInt()?.let {
            activity.presenter.getAnswerComments(offset,it )
        }

    }
}
