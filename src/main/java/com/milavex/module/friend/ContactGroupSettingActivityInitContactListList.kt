/*
 * Gson type token that keeps the generic type List<ContactItem> for deserializing contact lists.
 */
package com.milavex.module.friend

import com.google.gson.reflect.TypeToken
import com.milavex.module.friend.entity.ContactItem

class ContactGroupSettingActivityInitContactListList internal constructor() : TypeToken<List<ContactItem>>()
