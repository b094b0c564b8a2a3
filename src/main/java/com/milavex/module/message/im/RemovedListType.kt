package com.milavex.module.message.im

import com.google.gson.reflect.TypeToken
import com.milavex.module.friend.entity.ContactItem

// Gson type for deserializing the list of removed contacts
class RemovedListType : TypeToken<List<ContactItem>>()
