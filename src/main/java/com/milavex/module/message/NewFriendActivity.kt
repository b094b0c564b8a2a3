/*
 * Shows a screen with a tabbed pager backed by ApplyListPagerAdapter, whose tab labels come from
 * the apply_type string array. On creation it clears the unread count of the P2P session for the
 * required account. A click on importLocalData asks for contact permissions, then reads the phone
 * book through getContacts and hands entries whose number is eleven characters long to the
 * pending page. A click on the search bar opens SearchActivity with ApplyHolder rows.
 */
package com.milavex.module.message

import android.Manifest
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Required
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.PagerIndicator
import com.milavex.R
import com.milavex.module.plaza.SearchActivity
import kotlinx.android.synthetic.main.activity_new_friend.*
import kotlinx.android.synthetic.main.item_dynamic_viewpager_indicator.view.*

@Builder
class NewFriendActivity: BaseActivity(), View.OnClickListener {

    // Created in initPager during onCreate, so it must not be read before that.
    private lateinit var pagerAdapter: ApplyListPagerAdapter
    // Lazy, so resources are read only after the activity is attached. The same array feeds both
    // the adapter and the custom tab views, so tab and page counts match.
    private val titles by lazy {
        resources.getStringArray(R.array.apply_type)
    }

    // Set through the account extra by startNewFriendActivity and used as the P2P session id whose
    // unread count is cleared.
    @Required
    var account = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SetStatusBarColor(this, R.color.white)
        setContentView(R.layout.activity_new_friend)
        initToolbar(true, "新的好友")
        initPager()
        importLocalData.setOnClickListener(this)
        searchLayout.setOnClickListener(this)
        NIMSDK.getMsgService().clearUnreadCount(account, SessionTypeEnum.P2P)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.importLocalData -> {
                // The block runs through requestUberPermissions with both read and write contact
                // permissions. Only numbers of exactly 11 characters, after dashes and spaces are
                // stripped, are kept, keyed by number, and handed to the 待处理 page (position 0).
                requestUberPermissions(*arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)){
                    val map = mutableMapOf<String,String>()
                    getContacts().forEach {
                        if (it.value.length == 11) {
                            map[it.value] = it.key
                        }
                    }
                    (pagerAdapter.instantiateItem(container, 0) as ApplyListFragment).setMobileAddressBook(map)
                }
            }
            R.id.searchLayout -> {
                SearchActivity.startSearch(this, 8, ApplyHolder::class.java, R.layout.item_invite_list)
            }

        }

    }

    /**
     * 得到手机通讯录联系人信息
     */
    private fun getContacts(): MutableMap<String, String> {
        // Maps display name to phone number, so a later contact with the same name overwrites an
        // earlier one.
        val myContactMap = HashMap<String, String>()
        val resolver = contentResolver
        // 获取手机联系人
        val phoneCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                val list = mutableListOf<String>()

                //姓名
                val username = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                //联系人id
                val contactId = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts._ID))

                // 获取联系人的电话号码
                resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + '=' + contactId, null, null)?.apply {

                    // Walks the Phone rows for this contact id, removing dashes and spaces from
                    // each number, so "12-34 5" becomes "12345".
                    while (moveToNext()) {
                        val phoneNumber = getString(getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("-", "").replace(" ", "")
                        list.add(phoneNumber)
                    }

                    // Only the first number found is kept. A contact with no numbers still gets an
                    // entry with an empty value.
                    val number = if (list.isEmpty()) "" else list[0]

                    myContactMap[username] = number

                    // Each per-contact cursor is closed inside the apply block. If that query
                    // returns null, the contact gets no entry at all.
                    this.close()
                }

            }

            // The outer cursor is closed only after every contact has been visited.
            phoneCursor.close()
        }

        return myContactMap
    }


    private fun initPager() {
        pagerAdapter = ApplyListPagerAdapter(supportFragmentManager, titles)
        container.adapter = pagerAdapter

        // The pager gets its adapter before it is bound to the indicator.
        statusTabLayout.setViewPager(container)
        statusTabLayout.setTabViewFactory(object : PagerIndicator.TabViewFactory {
            override fun addTabs(container: ViewGroup?, currentItemPosition: Int) {
                container?.apply {
                    // Views are cleared first, so a repeated addTabs call rebuilds the tabs
                    // instead of appending a second set.
                    removeAllViews()

                    for (i in 0 until titles.size) {

                        // Inflated with attachToRoot false and then added explicitly, so each
                        // label view is added exactly once.
                        val convertView = layoutInflater.inflate(R.layout.item_dynamic_viewpager_indicator, container, false)

                        convertView.indicatorTv.text = titles[i]
                        container.addView(convertView)
                    }
                }
            }
        })
    }

    fun refreshViewpagerHeight(){

    }
}
