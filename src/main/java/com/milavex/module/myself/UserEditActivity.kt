/*
 * An Android screen that shows the signed-in user's profile and sends each row to an editor, a
 * picker or a photo flow. onCreate binds the views, registers with
 * ProxyFactory.userUpdateObservable, starts the region-data load and the server detail request,
 * and fills the rows from UserUtils.getUser() through updateUserInfo. Whenever that observable
 * notifies with a UserUpdateObservable, update() fills the rows again, so edits saved elsewhere
 * show up here. The registration in onCreate has to be paired with deleteObserver in onDestroy.
 * The address row reads three parallel lists built by initData, and the avatar row opens a dialog
 * that leads to takePicture.
 */
package com.milavex.module.myself

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lxj.androidktx.core.toast
import com.qingmei2.rximagepicker.core.RxImagePicker
import com.qingmei2.rximagepicker.entity.Result
import com.qingmei2.rximagepicker_extension.MimeType
import com.qingmei2.rximagepicker_extension_wechat.WechatConfigrationBuilder
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.common.ImagePicker
import com.uber.baselibrary.common.UberGlideEngine
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.bean.myself.Address
import com.milavex.bean.myself.IndustryItem
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.LoginService
import com.milavex.utils.GetJsonDataUtil
import com.milavex.widget.SwitchView
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Observable
import java.util.Observer
import kotlin.jvm.internal.Ref
import org.json.JSONArray

class UserEditActivity : BaseActivity(), Observer {

    /**
     * Only a UserUpdateObservable sender triggers a refresh; the arg value is ignored, so the new
     * data is always read back from UserUtils.getUser().
     */
    override fun update(o: Observable, arg: Any?) {
        if (o is UserUpdateObservable) {
            updateUserInfo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops this activity from the shared observable; without it a later notification would
        // call updateUserInfo on a finished activity and keep it reachable.
        ProxyFactory.userUpdateObservable.deleteObserver(this)
    }

    private lateinit var mBack : ImageView
    private lateinit var mLLHead : RelativeLayout
    private lateinit var mImgHead : CircleImageView
    private lateinit var mLLRealname : RelativeLayout
    private lateinit var mRealname : TextView
    private lateinit var mLLNickname : RelativeLayout
    private lateinit var mNickname : TextView
    private lateinit var mLLSex : RelativeLayout
    /**
     * Left non-private, like mTvIndustry and mTvJob, so code outside this class can read or set
     * it.
     */
    lateinit var mTvSex : TextView

    private lateinit var mLLAddress : RelativeLayout
    private lateinit var mTvAddress : TextView

    private lateinit var mLLIndustry : RelativeLayout
    lateinit var mTvIndustry : TextView

    private lateinit var mLLJob : RelativeLayout
    lateinit var mTvJob : TextView

    private lateinit var mLLInfo : RelativeLayout
    private lateinit var mTvInfo : TextView

    private lateinit var mLLProfessions : RelativeLayout
    private lateinit var mTvProfessions : TextView

    private lateinit var mLLCompany : RelativeLayout
    private lateinit var mTvCompany : TextView

    private lateinit var mLLAccountType : RelativeLayout
    private lateinit var mTvAccountType : TextView

    private lateinit var mLLImage : RelativeLayout
    private lateinit var mLLCertificate : RelativeLayout

    private lateinit var mLLPhone : RelativeLayout
    private lateinit var mTvPhone : TextView

    private lateinit var mLLContact : RelativeLayout
    private lateinit var mTvContact : TextView

    private lateinit var mLLDescribe : RelativeLayout
    private lateinit var mTvDescribe : TextView

    private lateinit var mIsPublicSwitch : SwitchView

    /**
     * Cap passed to maxSelectable in takePicture; it is 1 for the avatar row and 9 for the image
     * and certificate rows, each set just before that flow starts.
     */
    var mMaxPic = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        System.out.print("12345678")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_edit)
        SetStatusBarColor(this, R.color.white)
        // Registered before the detail request is sent, so a notification triggered by its reply
        // already reaches update().
        ProxyFactory.userUpdateObservable.addObserver(this)
        mBack = findViewById(R.id.contact_back)
        mLLHead = findViewById(R.id.ll_head)
        mImgHead = findViewById(R.id.img_head)
        mLLRealname = findViewById(R.id.ll_realname)
        mRealname = findViewById(R.id.tv_real_name)
        mLLNickname = findViewById(R.id.ll_nickname)
        mNickname = findViewById(R.id.tv_nickname)
        mLLSex = findViewById(R.id.ll_sex)
        mTvSex = findViewById(R.id.tv_sex)
        mLLIndustry = findViewById(R.id.ll_industry)
        mTvIndustry = findViewById(R.id.tv_industry)
        mLLJob = findViewById(R.id.ll_job)
        mTvJob = findViewById(R.id.tv_job)
        mLLInfo = findViewById(R.id.ll_info)
        mTvInfo = findViewById(R.id.tv_info)
        mLLProfessions = findViewById(R.id.ll_professions)
        mTvProfessions = findViewById(R.id.tv_professions)
        mLLCompany = findViewById(R.id.ll_company)
        mTvCompany = findViewById(R.id.tv_company)
        mLLAccountType = findViewById(R.id.ll_account_type)
        mTvAccountType = findViewById(R.id.tv_account_type)
        mLLImage = findViewById(R.id.ll_image)
        mLLCertificate = findViewById(R.id.ll_certificate)
        mLLPhone = findViewById(R.id.ll_phone)
        mTvPhone = findViewById(R.id.tv_phone)
        mLLContact = findViewById(R.id.ll_contact)
        mTvContact = findViewById(R.id.tv_contact)
        mLLDescribe = findViewById(R.id.ll_describe)
        mTvDescribe = findViewById(R.id.tv_describe)

        mIsPublicSwitch = findViewById(R.id.is_public_switch)
        mTvAddress = findViewById(R.id.tv_address)
        mLLAddress = findViewById(R.id.ll_address)
        // Order matters: updateUserInfo sets mSelectedIndustry from the cached user before
        // getProfessionList sends it, e.g. industry_id "12" requests the professions for 12; with
        // no cached user the request carries -1.
        getData()
        updateUserInfo()
        getProfessionList()
        getIndustryList()

        mBack.setOnClickListener {
            finish()
        }
        mLLHead.setOnClickListener{
            mMaxPic = 1
            choosePic()
        }
        mLLAddress.setOnClickListener {
            showPickerView()
        }
        mLLRealname.setOnClickListener {
            // Throws if no user is cached, so this row assumes a signed-in user.
            val user = UserUtils.getUser()!!

            // The editor opens only when iden_pass is exactly 2; null or any other value shows the
            // toast instead.
            if (user.iden_pass == null || user.iden_pass != 2) {
                toast("已实名认证真实无法修改")
            } else {
                // Every text-row editor gets the same three extras; the type number tells the rows
                // apart: 2 real name, 3 nickname, 7 info, 16 company, 17 professions, 11 phone, 12
                // contact, 13 describe.
                val intent = Intent(this, InfoEditActivity::class.java)
                intent.putExtra("title", getString(R.string.me_real_name))
                intent.putExtra("type", 2)
                intent.putExtra("content", mRealname.text)
                startActivity(intent)
            }
        }
        mLLNickname.setOnClickListener {
            val intent = Intent(this, InfoEditActivity::class.java)
            intent.putExtra("title", getString(R.string.me_nick_name))
            intent.putExtra("type", 3)
            intent.putExtra("content", mNickname.text)
            startActivity(intent)
        }
        mLLSex.setOnClickListener(SexClickListener(this))
        mLLIndustry.setOnClickListener(IndustryClickListener(this))
        mLLJob.setOnClickListener(JobClickListener(this))
        mLLInfo.setOnClickListener {
            val intent = Intent(this, InfoEditActivity::class.java)
            intent.putExtra("title", "个人描述")
            intent.putExtra("type", 7)
            intent.putExtra("content", mTvInfo.text)
            startActivity(intent)
        }
        mLLCompany.setOnClickListener {
            val intent = Intent(this, InfoEditActivity::class.java)
            intent.putExtra("title", "公司名称")
            intent.putExtra("type", 16)
            intent.putExtra("content", mTvCompany.text)
            startActivity(intent)
        }
        mLLProfessions.setOnClickListener {
            val intent = Intent(this, InfoEditActivity::class.java)
            intent.putExtra("title", "自定义职业")
            intent.putExtra("type", 17)
            intent.putExtra("content", mTvProfessions.text)
            startActivity(intent)
        }
        mLLAccountType.setOnClickListener(AccountTypeClickListener(this))
        mLLCertificate.setOnClickListener {
            // The certificate row uses select type 10 and TAKE_TYPE 2, while the image row uses 9
            // and 1; both allow up to 9 pictures.
            mSelectType = 10
            mMaxPic = 9
            val intent = Intent(this, TakePhotoActivity::class.java)
            intent.putExtra("TAKE_TYPE", 2)
            startActivity(intent)
        }
        mLLImage.setOnClickListener {
            mSelectType = 9
            mMaxPic = 9
            val intent = Intent(this, TakePhotoActivity::class.java)
            intent.putExtra("TAKE_TYPE", 1)
            startActivity(intent)
        }
        mLLPhone.setOnClickListener {
            val intent = Intent(this, InfoEditActivity::class.java)
            intent.putExtra("title", "手机号")
            intent.putExtra("type", 11)
            intent.putExtra("content", mTvPhone.text)
            startActivity(intent)
        }
        mLLContact.setOnClickListener {
            val intent = Intent(this, InfoEditActivity::class.java)
            intent.putExtra("title", "联系方式")
            intent.putExtra("type", 12)
            intent.putExtra("content", mTvContact.text)
            startActivity(intent)
        }
        mLLDescribe.setOnClickListener {
            val intent = Intent(this, InfoEditActivity::class.java)
            intent.putExtra("title", "个人技能")
            intent.putExtra("type", 13)
            intent.putExtra("content", mTvDescribe.text)
            startActivity(intent)
        }
    }

    /**
     * 初始化数据
     */
    private val hanlder = Handler()
    /**
     * Loads the bundled province data on a short delay through the handler so it runs after
     * onCreate returns, and fetches the user detail from the server; the detail reply is handled
     * by GetDataSubscriber.
     */
    private fun getData(){
        hanlder.postDelayed({
            initData()
        }, 10)

        UberApi.getInstance().create(LoginService::class.java)
                .useDetail()
                .execute(null, GetDataSubscriber(this))
    }


    /**
     * 更新个人信息
     */
    private fun updateUserInfo() {
        // With no cached user nothing is changed and the rows keep their current text.
        val user = UserUtils.getUser()
        user?.let {
            Glide.with(this)
                    .load(user.pic)
                    .error(R.mipmap.icon_default_avatar)
                    .into(mImgHead)
            mRealname.text = user.real_name
            mNickname.text = user.nickname
            // Only sex == 1 gives the first label; any other value, null included, gives the
            // second.
            if (user.sex == 1) {
                mTvSex.text = "男"
            } else {
                mTvSex.text = "女"
            }
            viewAddress(user.office_address)

            mTvIndustry.text = user.industry_name
            // A null industry_id becomes 0; a non-numeric one such as "abc" throws
            // NumberFormatException, which is caught, leaving mSelectedIndustry at its previous
            // value (-1 on first load).
            try {
                val industryId = user.industry_id
                mSelectedIndustry = if (industryId != null) {
                    Integer.parseInt(industryId)
                } else {
                    0
                }
            } catch (ex: Exception) {

            }
            mTvJob.text = user.profession_name
            mTvInfo.text = user.info
            // Type 1 is the personal label; every other value shows the company label.
            if (user.type == 1) {
                mTvAccountType.text = "个人账号"
            } else {
                mTvAccountType.text = "公司账号"
            }
            mTvPhone.text = user.phone.toString()
            mTvContact.text = user.contact
            mTvDescribe.text = user.describe
            mTvProfessions.text = user.professions
            mTvCompany.text = user.company
            // Contact is shown as public unless is_show_contact is exactly 2, so null counts as
            // public.
            if (user.is_show_contact == null || user.is_show_contact != 2) {
                mIsPublicSwitch.setOpened(true)
            } else {
                mIsPublicSwitch.setOpened(false)
            }
            // Attached after the initial state is set, and each refresh attaches a new
            // SwitchStateListener.
            mIsPublicSwitch.setOnStateChangedListener(SwitchStateListener(this))
        }

    }

    /**
     * These lists start null and are public, so code outside this class can fill and read them.
     */
    var mFirstIndustryList: MutableList<IndustryItem>? = null//一级行业分类
    var mSecondIndustryList: MutableList<MutableList<IndustryItem>>? = null
    var mProfessionList: MutableList<IndustryItem>? = null
    lateinit var mAddrss: String

    /**
     * -1 means nothing chosen yet; updateUserInfo replaces it with the parsed industry id or 0.
     */
    var mSelectedIndustry = -1
    var mSelectedProfession = -1
    /**
     * Public so it can be called again after the industry changes; it always sends the current
     * mSelectedIndustry and shows progress first.
     */
    fun getProfessionList() {
        showProgress()
        UberApi.getInstance()
                .create(LoginService::class.java)
                .getProfessionList(mSelectedIndustry)
                .execute(null, ProfessionListSubscriber(this))
    }

    private fun getIndustryList() {
        showProgress()
        UberApi.getInstance()
                .create(LoginService::class.java)
                .getIndustryList()
                .execute(null, IndustryListSubscriber(this))
    }


    /**
     * Three parallel picker levels: options1Items[i] is a province, options2Items[i][c] a city
     * name, options3Items[i][c][a] an area. They stay empty until initData runs, about 10 ms after
     * getData.
     */
    var options1Items : List<Address> = ArrayList()
    val options2Items : MutableList<MutableList<Any>> = ArrayList()
    val options3Items : MutableList<MutableList<MutableList<Any>>> = ArrayList()

    fun viewAddress(arg: Any?) {
        // A null argument, such as a user with no office address, leaves the row empty.
        mTvAddress.text = arg?.toString() ?: ""
    }

    private fun showPickerView() {
        val pvOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // With a chosen option2 of -1 nothing is written. Otherwise (0,1,2) joins province
                // 0's pickerViewText, city 1 of that province and area 2 of that city with no
                // separator; the empty strings add nothing.
                if (option2 != -1) {
                    mAddrss = options1Items[options1].pickerViewText + "" +
                            options2Items[options1][option2] + "" +
                            options3Items[options1][option2][options3]
                    viewAddress(mAddrss)
                }
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build<Any>()
        // The picker reads the same list objects that initData filled, so their indices line up
        // with the ones the listener gets back.
        pvOptions.setPicker(options1Items, options2Items, options3Items)
        pvOptions.show()
    }


    /**
     * Expects a JSON array of objects; each element is turned back into a string and mapped by
     * Gson to an Address, keeping the array's order. Input that is not a JSON array throws
     * JSONException.
     */
    private fun parseData(result: String): List<Address> {//Gson 解析
        val detail: ArrayList<Address> = ArrayList<Address>()
        val data = JSONArray(result)
        val gson = Gson()
        var i = 0
        val len = data.length()
        while (i < len) {
            val entity: Address = gson.fromJson(data.optJSONObject(i).toString(), Address::class.java)
            detail.add(entity)
            i++
        }
        return detail
    }

    /**
     * Reads province.json from assets through GetJsonDataUtil and builds the three picker levels
     * from it.
     */
    private fun initData() {//从asset读取省市区
        //获取json数据
        val JsonData = GetJsonDataUtil.getJson(this, "province.json")
        //解析数据
        options1Items = parseData(JsonData)

        // One entry is appended to options2Items and options3Items per province, in the same
        // order, which keeps the three levels index-aligned.
        for (i in options1Items.indices) {//遍历省份
            val CityList: MutableList<Any> = ArrayList<Any>()//该省的城市列表（第二级）

            val Province_AreaList: MutableList<MutableList<Any>> = ArrayList()

            for (c in options1Items[i].cityList.indices) {//遍历省份下的城市
                val CityName = options1Items[i].cityList.get(c).name
                CityList.add(CityName)//添加城市


                val City_AreaList: MutableList<Any> = ArrayList<Any>()//该城市的所有地区列表
                // A city with a null or empty area list gets one "" entry, so the third column
                // always has an item at index 0 and the built address then ends with the city
                // name.
                if (options1Items[i].cityList[c].area == null || options1Items[i].cityList[c].area.size === 0) {
                    City_AreaList.add("")
                } else {
                    City_AreaList.addAll(options1Items[i].cityList[c].area)
                }

                Province_AreaList.add(City_AreaList)//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(CityList)
            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList)
        }
    }



    private fun choosePic(){

        // The title is set before the list items, and the dialog appears only after both are in
        // place.
        val dialog = MaterialDialog(this)
        dialog.title(text = "选择照片")
        // The chosen index from the album_selection array is handled by ChoosePicDialogAction.
        dialog.listItems(R.array.album_selection, selection = ChoosePicDialogAction(this))
        dialog.show()
    }

    var mSelectPicUrls: MutableSet<String> = mutableSetOf()
    var mSelectType = 9

    /**
     * Type 0 opens the gallery with the spec; any other value opens the camera, which does not use
     * the spec or mMaxPic.
     */
    @SuppressLint("CheckResult", "AutoDispose")
    fun takePicture(type: Int) {
        // Cleared first so each pick starts with no URLs left from an earlier selection.
        mSelectPicUrls.clear()

        // A mutable int holder shared with TakePictureConsumer, so the consumer can count pictures
        // across emissions.
        val picCount = Ref.IntRef()

        // Images only, at most mMaxPic selectable, numbered selection marks and four columns in
        // the grid.
        val spec  = WechatConfigrationBuilder(MimeType.ofImage(), false)
                .imageEngine(UberGlideEngine())
                .maxSelectable(mMaxPic)
                .countable(true)
                .spanCount(4)
                .build()

        val picker = RxImagePicker.create(ImagePicker::class.java)
        // The error callback only hides progress, so a failed pick leaves mSelectPicUrls empty.
        val observable: io.reactivex.Observable<Result>
        observable = if (type == 0) {
            picker.openGallery(this, spec)
        } else {
            picker.openCamera(this)
        }
        // The progress indicator is shown once a picture arrives (in TakePictureConsumer).
        observable.subscribe(TakePictureConsumer(this, picCount), { hideProgress() })
    }
}
