/*
 * Gives Gson the full List<ContactItem> type, which erasure would otherwise lose.
 */
package com.milavex.module.message.im

import com.google.gson.reflect.TypeToken
import com.milavex.module.friend.entity.ContactItem

class TeamInfoActivityContactListType :
	TypeToken<List<ContactItem>>()
