/*
 * Captures List<ContactItem> as a runtime type so Gson can deserialize a JSON array of contacts.
 */
package com.milavex.module.friend

import com.google.gson.reflect.TypeToken
import com.milavex.module.friend.entity.ContactItem

class ContactItemListToken : TypeToken<List<ContactItem>>()
