/*
 * Shows the recommendation cash of the logged-in user: the amount already paid out, the bonus pool
 * and the top award, and below them the recommended people with the cash each brought. Everything
 * comes from one getRecommendMoney request made when the screen opens, with the phone numbers of
 * the address book imported on the new-friends screen.
 */
package com.milavex.module.myself

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lxj.androidktx.core.mmkv
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.MoneyUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.message.FriendRequest
import com.milavex.http.UberApi
import com.milavex.http.service.MyServiceService
import com.milavex.module.myself.entity.CashItem
import com.milavex.module.myself.entity.RecommendCashItem
import com.milavex.utils.Constant

/**
 * 描述：   推荐现金页面
 */
class RecommendCashActivity : BaseActivity() {

    //  返回
    private lateinit var mBack: ImageView
    /**
     * Total already paid out. This and the two fields below are filled only by showRecommendCash,
     * so they keep the layout's text until a request succeeds.
     */
    private lateinit var mArrivalAccount: TextView
    private lateinit var mBonusPool: TextView
    private lateinit var mSupremeAward: TextView
    /**
     * Visible only when the response carries no recommended people.
     */
    private lateinit var mTvEmpty: TextView
    private lateinit var mCashList: RecyclerView
    /**
     * Rows of the recommended people; empty until the response list is handed over.
     */
    private lateinit var mAdapter: RecyclerAdapter<CashItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_cash)
        SetStatusBarColor(this, R.color.white)

        mBack = findViewById(R.id.contact_back)
        mArrivalAccount = findViewById(R.id.arrival_account)
        mBonusPool = findViewById(R.id.bonus_pool)
        mSupremeAward = findViewById(R.id.supreme_award)
        mTvEmpty = findViewById(R.id.emptyList)
        mCashList = findViewById(R.id.cash_list)

        // The custom back icon only closes the screen; no result is set.
        mBack.setOnClickListener { finish() }

        mAdapter = RecyclerAdapter(this) { adapter, parent, _ ->
            object : RecyclerHolder<CashItem>(adapter.getView(R.layout.item_recommend_cash, parent)) {
                override fun setData(convertView: View, data: CashItem, position: Int) {
                    convertView.findViewById<TextView>(R.id.cash_name).text = data.name
                    convertView.findViewById<TextView>(R.id.cash_phone).text = data.phone
                    // A null amount is formatted as 0 fen, so a row never shows an empty price.
                    convertView.findViewById<TextView>(R.id.cash_money).text = "￥" + MoneyUtils.FenToYuan(data.money ?: 0)
                }
            }
        }
        // Layout manager and adapter are attached before the request, so the list can be refreshed
        // as soon as data arrives.
        mCashList.layoutManager = LinearLayoutManager(this)
        mCashList.adapter = mAdapter

        // One request per onCreate; nothing on this screen reloads it later.
        getRecommendMoney()
    }

    //推荐现金: asks with the phone numbers of the imported address book, comma-separated
    private fun getRecommendMoney() {
        // With no saved address book the request still goes out, with an empty string. Each entry
        // keeps its slot even when its mobile is null; e.g. mobiles a, null and b give "a,,b".
        val phones = mmkv().getString(Constant.ADDRESS_BOOK, null)?.let { json ->
            Gson().fromJson(json, Array<FriendRequest>::class.java).joinToString(",") { it.mobile ?: "" }
        } ?: ""
        // Each path of the callback hides the progress again: both branches of onNext and onError.
        showProgress()
        UberApi.instance.create(MyServiceService::class.java)
                .getRecommendMoney(phones)
                .execute(this) {
                    onNext { payload ->
                        hideProgress()
                        // An OK response without data is treated like a failure and shows the
                        // server's msg.
                        if (payload.isOk && payload.data != null) {
                            // data was checked to be non-null in the condition just above.
                            showRecommendCash(payload.data!!)
                        } else {
                            showError("", payload.msg)
                        }
                    }
                    onError {
                        hideProgress()
                        // Network failures show a fixed string, since there is no server message
                        // to show.
                        showError("", getString(R.string.network_error))
                    }
                }
    }

    // Amounts are in fen, a null amount shows as 0.
    private fun showRecommendCash(item: RecommendCashItem) {
        mArrivalAccount.text = "已到账：￥" + MoneyUtils.FenToYuan(item.arrival_account ?: 0)
        mBonusPool.text = "奖金池：￥" + MoneyUtils.FenToYuan(item.bonus_pool ?: 0)
        mSupremeAward.text = "最高奖励：￥" + MoneyUtils.FenToYuan(item.supreme_award ?: 0)
        // The empty label below tests this same list with isNullOrEmpty, so both a null list and
        // an empty list show it.
        mAdapter.refreshData(item.list)
        mTvEmpty.visibility = if (item.list.isNullOrEmpty()) View.VISIBLE else View.GONE
    }
}
