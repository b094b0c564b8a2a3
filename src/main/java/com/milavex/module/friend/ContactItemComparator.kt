package com.milavex.module.friend

import com.uber.baselibrary.util.PinyinUtils
import com.milavex.module.friend.entity.ContactItem

/**
 * Orders friends for the profession-grouped list: by the pinyin of the profession name (so the
 * groups follow the letter bar), then profession id, then the pinyin of the name. Missing names
 * sort last.
 */
class ContactItemComparator : Comparator<ContactItem> {
    override fun compare(o1: ContactItem, o2: ContactItem): Int {
        val profession = key(o1.profession_name).compareTo(key(o2.profession_name))
        if (profession != 0) return profession
        val id = (o1.profession_id ?: Int.MAX_VALUE).compareTo(o2.profession_id ?: Int.MAX_VALUE)
        if (id != 0) return id
        return key(o1.user_name).compareTo(key(o2.user_name))
    }

    private fun key(name: String?): String =
            if (name.isNullOrEmpty()) "\uffff" else PinyinUtils.getPingYin(name).toUpperCase()
}
