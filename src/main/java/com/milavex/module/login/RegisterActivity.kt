/*
 * Collects a new user's profile (real name, optional nickname, sex, industry, profession and
 * free-text profession details) and sends it to the login service. On creation it binds the views,
 * wires the click handlers, then loads the industry list. That list is split into top-level
 * industries plus one list of sub-industries per parent, which feed a two-column picker. Picking
 * an industry stores its ids and fetches the professions for that top-level industry, which feed a
 * one-column job picker. The confirm button checks the fields, then updateUserInfo saves the
 * returned user and opens the main screen.
 */
package com.milavex.module.login

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.closeInput
import com.milavex.MainActivityBuilder
import com.milavex.R
import com.milavex.bean.myself.IndustryItem
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.LoginService
import org.jetbrains.anko.textColor

class RegisterActivity : BaseActivity() {
    private lateinit var mName: EditText
    private lateinit var mNickName: EditText
    private lateinit var mFemaleLayout: LinearLayout
    private lateinit var mFemaleDot: View
    private lateinit var mFemaleIcon: ImageView
    private lateinit var mFemaleTxt: TextView
    private lateinit var mMaleLayout: LinearLayout
    private lateinit var mMaleDot: View
    private lateinit var mMaleIcon: ImageView
    private lateinit var mMaleTxt: TextView
    private lateinit var mJob: TextView
    private lateinit var mIndustry: TextView
    private lateinit var mProfessions: EditText
    private lateinit var mOk: TextView

    /**
     * Sex code sent to the server: the female option sets 2 and the male option sets 1. It starts
     * at 2, the same value the female option sets.
     */
    private var sex = 2
    /**
     * Id of the chosen top-level industry, or -1 until one is picked. Both the confirm check and
     * the profession lookup read it.
     */
    var mSelectedIndustry = -1
    /**
     * Id of the chosen sub-industry, and the industry value that updateUser sends. It becomes 0
     * when the picked industry has no sub-industries.
     */
    private var mUploadIndustry = -1
    /**
     * Id of the chosen profession, or -1 until a job is picked; confirm is refused while it is -1.
     */
    var mSelectedProfession = -1

    /**
     * Parallel to mSecondIndustryList: index i there holds the children of entry i here, so one
     * picker column index reads both lists. Both stay null until getIndustryList succeeds.
     */
    var mFirstIndustryList: MutableList<IndustryItem>? = null
    var mSecondIndustryList: MutableList<List<IndustryItem>>? = null
    /**
     * Professions for the current top-level industry, replaced each time getProfessionList returns
     * data.
     */
    var mProfessionList: List<IndustryItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // initView must run before initClickEvent, because the listeners touch the lateinit views.
        initView()
        initClickEvent()
        getIndustryList()
    }

    private fun initView() {
        mProfessions = findViewById(R.id.register_professions)
        mName = findViewById(R.id.register_name)
        mNickName = findViewById(R.id.register_nickname)
        mIndustry = findViewById(R.id.register_industry)
        mJob = findViewById(R.id.register_job)

        mFemaleLayout = findViewById(R.id.female_layout)
        mFemaleDot = findViewById(R.id.female_dot)
        mFemaleIcon = findViewById(R.id.female_icon)
        mFemaleTxt = findViewById(R.id.female_txt)
        mMaleLayout = findViewById(R.id.male_layout)
        mMaleDot = findViewById(R.id.male_dot)
        mMaleIcon = findViewById(R.id.male_icon)
        mMaleTxt = findViewById(R.id.male_txt)

        mOk = findViewById(R.id.register_ok)
    }

    private fun initClickEvent() {
        mOk.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The checks run in order and only the first failure is shown. A nickname and
                // profession details are never required.
                if (TextUtils.isEmpty(mName.text.toString())) {
                    showError("", getString(R.string.name_fail))
                    return
                }

                // Both the label and the id are needed; the id is set only through the industry
                // picker.
                if (TextUtils.isEmpty(mIndustry.text.toString()) || mSelectedIndustry == -1) {
                    showError("", getString(R.string.industry_fail))
                    return
                }

                if (TextUtils.isEmpty(mJob.text.toString()) || mSelectedProfession == -1) {
                    showError("", getString(R.string.job_fail))
                    return
                }

                updateUserInfo()
            }
        })

        mFemaleLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View) {
                // Each option restyles both layouts, so exactly one of them looks selected after
                // any tap.
                sex = 2

                mFemaleLayout.setBackgroundResource(R.drawable.select_bg)
                mFemaleDot.visibility = View.VISIBLE
                mFemaleIcon.setImageResource(R.mipmap.female_select)
                mFemaleTxt.textColor = Color.parseColor("#ff2e5bff")

                mMaleLayout.setBackgroundResource(R.drawable.unselect_bg)
                mMaleDot.visibility = View.INVISIBLE
                mMaleIcon.setImageResource(R.mipmap.male_unselect)
                mMaleTxt.textColor = Color.parseColor("#ff2e384d")
            }
        })

        mMaleLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View) {
                sex = 1

                mFemaleLayout.setBackgroundResource(R.drawable.unselect_bg)
                mFemaleDot.visibility = View.INVISIBLE
                mFemaleIcon.setImageResource(R.mipmap.female_unselect)
                mFemaleTxt.textColor = Color.parseColor("#ff2e384d")

                mMaleLayout.setBackgroundResource(R.drawable.select_bg)
                mMaleDot.visibility = View.VISIBLE
                mMaleIcon.setImageResource(R.mipmap.male_select)
                mMaleTxt.textColor = Color.parseColor("#ff2e5bff")
            }
        })

        mIndustry.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Hides the keyboard from both text fields so it does not cover the picker.
                closeInput(this@RegisterActivity, mName)
                closeInput(this@RegisterActivity, mNickName)
                // The picker needs the list that getIndustryList fills; an empty or failed load
                // stops here.
                if (mFirstIndustryList == null || mFirstIndustryList!!.size == 0) {
                    showError("", "网络错误，没有行业信息")
                    return
                }

                val mPickerView = OptionsPickerBuilder(this@RegisterActivity,
                        OnOptionsSelectListener { options1, option2, options3, _ ->
                            if (mSecondIndustryList?.get(options1) == null || mSecondIndustryList?.get(options1)!!.size == 0) {
                                mIndustry.text = mFirstIndustryList?.get(options1)?.info
                            } else {
                                mIndustry.text =
                                        mFirstIndustryList?.get(options1)?.info + "-" +
                                        mSecondIndustryList?.get(options1)!![option2].info
                            }

                            // The top-level id is kept separately because professions are looked
                            // up by the parent industry, not the sub-industry.
                            val newIndustry = mFirstIndustryList?.get(options1)?.id ?: -1
                            if (newIndustry != mSelectedIndustry) {
                                mJob.text = ""
                                mSelectedProfession = -1
                                mProfessionList = null
                            }
                            mSelectedIndustry = newIndustry
                            // Industries without sub-industries have an empty second column
                            mUploadIndustry = mSecondIndustryList?.get(options1)?.getOrNull(option2)?.id ?: 0
                            // Professions are re-fetched for every new industry choice;
                            // mProfessionList is cleared when the industry changes and is filled
                            // when this call returns data.
                            getProfessionList()
                        }).build<String>()
                // Builds the second-column labels in the same order as mSecondIndustryList, with a
                // null info shown as an empty string.
                val listItem = ArrayList<List<String>>()
                mSecondIndustryList?.map { item ->
                    listItem.add(item.map { it.info ?: "" })
                }

                // The first column must have as many entries as listItem, since the picker pairs
                // column-one index i with listItem[i].
                mPickerView.setPicker(mFirstIndustryList?.map { it.info },
                                      listItem as List<List<String>>)
                mPickerView.show()
            }
        })

        mJob.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                closeInput(this@RegisterActivity, mName)
                closeInput(this@RegisterActivity, mNickName)
                // Jobs depend on the industry, so the job picker opens only after an industry is
                // chosen.
                if (TextUtils.isEmpty(mIndustry.text.toString())
                        || mSelectedIndustry == -1) {
                    showError("", getString(R.string.industry_fail))
                    return
                }

                // The list is still empty if the profession fetch has not finished or has failed.
                if (mProfessionList == null || mProfessionList!!.size == 0) {
                    showError("", "网络错误，没有职业信息")
                    return
                }

                val mPickerView = OptionsPickerBuilder(this@RegisterActivity,
                        OnOptionsSelectListener { options1, option2, options3, _ ->
                            mJob.text = mProfessionList?.get(options1)?.info
                            // A missing entry leaves the id at -1, which keeps confirm blocked.
                            mSelectedProfession = mProfessionList?.get(options1)?.id ?: -1
                        }).build<String>()
                mPickerView.setPicker(mProfessionList?.map { it.info })
                mPickerView.show()
            }
        })
    }

    private fun updateUserInfo() {
        // Every path below ends the progress: the success branch hides it before navigating, and
        // each failure goes through loadFail.
        showProgress()
        // The arguments are, in order: the profession id, the sub-industry id (not the top-level
        // one), sex, then the trimmed nickname, name and profession details.
        UberApi.getInstance().create(LoginService::class.java)
                .updateUser(mSelectedProfession, mUploadIndustry,
                        sex, mNickName.text.toString().trim(),
                        mName.text.toString().trim(), mProfessions.text.toString().trim())
                .execute {
                    onNext { payload ->
                        if (payload.isOk) {
                            // A successful status with no user object is treated as a network
                            // error.
                            payload.data?.let { user ->
                                UserUtils.saveUser(user)
                                hideProgress()
                                // Calling finish after starting the main screen removes
                                // registration from the back stack.
                                MainActivityBuilder.builder().start(this@RegisterActivity)
                                finish()
                            } ?: loadFail(getString(R.string.network_error))
                        } else {
                            loadFail(payload.msg ?: getString(R.string.network_error))
                        }
                    }
                    onError {
                        loadFail(it.message ?: getString(R.string.network_error))
                    }
                }
    }

    /**
     * Turns the server's flat industry list into the two parallel picker lists.
     */
    private fun getIndustryList() {
        showProgress()
        UberApi.getInstance().create(LoginService::class.java)
                .getIndustryList()
                .execute {
                    onNext { payload ->
                        if (payload.isOk) {
                            if (payload.data == null) {
                                loadFail(getString(R.string.network_error))
                            } else {
                                val data = payload.data
                                if (data != null) {
                                    // Fresh lists are made on every load, so a second call never
                                    // appends duplicates.
                                    mFirstIndustryList = ArrayList()
                                    mSecondIndustryList = ArrayList()
                                    val secondMap = LinkedHashMap<Int, List<IndustryItem>>()

                                    // Top-level industries have pid 0, sub-industries point to their parent's id
                                    data.forEach {item ->
                                        if (item.pid != null && item.pid == 0) {
                                            mFirstIndustryList!!.add(item)
                                        }
                                    }

                                    // For each parent, the whole data list is scanned for rows
                                    // whose pid equals that parent's id. For example, rows {id 1,
                                    // pid 0}, {id 5, pid 1} and {id 2, pid 0} give parents [1, 2]
                                    // and children [[5], []]. A parent with no children still gets
                                    // an empty list, which keeps the indexes aligned.
                                    mFirstIndustryList!!.let { itList ->
                                        for (item in itList) {
                                            val children = ArrayList<IndustryItem>()
                                            data.forEach { child ->
                                                if (child.pid == null || child.pid != 0) {
                                                    if (child.pid == item.id) {
                                                        children.add(child)
                                                    }
                                                }
                                            }
                                            mSecondIndustryList!!.add(children)
                                        }
                                    }
                                }
                            }

                            // Reached on any successful status, so the progress is hidden even
                            // when data was null and loadFail already ran.
                            hideProgress()
                        } else {
                            loadFail(payload.msg ?: getString(R.string.network_error))
                        }
                    }
                    onError {
                        loadFail(it.message ?: getString(R.string.network_error))
                    }
                }
    }

    /**
     * Queries professions by the top-level industry id. A successful reply with null data leaves
     * the earlier list in place.
     */
    fun getProfessionList() {
        UberApi.getInstance().create(LoginService::class.java)
                .getProfessionList(mSelectedIndustry)
                .execute {
                    onNext { payload ->
                        if (payload.isOk) {
                            val data = payload.data
                            if (data != null) {
                                mProfessionList = data
                            }
                            hideProgress()
                        } else {
                            loadFail(payload.msg ?: getString(R.string.network_error))
                        }
                    }
                    onError {
                        loadFail(it.message ?: getString(R.string.network_error))
                    }
                }
    }

    /**
     * Shared failure path: hides the progress dialog, then shows the message with a null title.
     */
    fun loadFail(errorMsg: String) {
        hideProgress()
        showError(null, errorMsg)
    }
}
