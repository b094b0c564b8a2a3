/*
 * Captures List<GroupListItem> as a runtime type so Gson can deserialize a JSON array of group
 * list items.
 */
package com.milavex.module.friend

import com.google.gson.reflect.TypeToken
import com.milavex.module.friend.entity.GroupListItem

class GroupListItemListToken : TypeToken<List<GroupListItem>>()
