/*
 * Captures the List<ContactItem> generic type for Gson to deserialize contact arrays.
 */
package com.milavex.module.friend

import com.google.gson.reflect.TypeToken
import com.milavex.module.friend.entity.ContactItem

class ContactItemListTypeToken : TypeToken<List<ContactItem>>()
