/*
 * Property delegate for a Boolean that passes each new value to the activity's member adapter
 * through setMyTeam.
 */
package com.milavex.module.message.im

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class TeamInfoActivityMyTeamObserver(private val initialValue: Boolean, initial: Boolean, private val activity: TeamInfoActivity) : ObservableProperty<Boolean>(initial) {
	override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
		activity.memberAdapter.setMyTeam(newValue)
	}
}
