/*
 * Hosts five tab fragments in one container and shows one at a time as bottom navigation tabs are
 * chosen, starting on the third. On creation it asks for storage, location and phone-state
 * permissions if any is missing, then starts a one-shot, high-accuracy location fix and sends a
 * successful result to the server with the current user's id. The fragments list and the bar items
 * must stay in the same order, because a tab position is used directly as the list index. The
 * location client is kept in a field so that starting again or destroying the activity releases
 * the previous one. Pressing back twice within one second finishes the activity.
 */
package com.milavex

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import androidx.core.app.ActivityCompat
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.bennyhuo.tieguanyin.annotations.Builder
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.common.BaseFragment
import com.uber.baselibrary.expansion.execute
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.OtherService
import com.milavex.module.dynamic.DynamicMainFragment
import com.milavex.module.friend.ContactMainFragment
import com.milavex.module.message.MessageMainFragment
import com.milavex.module.myself.MyselfMainFragment
import com.milavex.module.plaza.PlazaMainFragment
import com.milavex.oss.OSSManager
import kotlinx.android.synthetic.main.activity_main.*

@Builder
class MainActivity : BaseActivity() {

    // Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
    // the first press always show the hint.
    private var mExitTime : Long = 0
    //region Fragment初始化
    private val fragments = ArrayList<BaseFragment>()
    // Each fragment is built once, the first time initFragments reads it.
    private val dynamic by lazy { DynamicMainFragment() }
    private val message by lazy { MessageMainFragment() }
    private val plaza by lazy { PlazaMainFragment() }
    private val contact by lazy { ContactMainFragment() }
    private val myself by lazy { MyselfMainFragment() }
    //endregion
    @SuppressLint("AutoDispose", "CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // initFragments must run before switchFragment, which indexes the fragments list; index 2
        // is plaza, matching setFirstSelectedPosition(2) in initBottomBar.
        initFragments()
        initBottomBar()
        switchFragment(2)

        /**
         * 动态申请权限
         */
        arrays = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        )
        // Keeps only the statuses that are not granted; the list is only tested for emptiness.
        val needPermissionList =
                arrays.map {
                    ActivityCompat.checkSelfPermission(this, it)
                }.filter {
                    it != PackageManager.PERMISSION_GRANTED
                }
        if(needPermissionList.isNotEmpty()){
            // All five permissions are requested even if only one is missing; location starts only
            // in the granted callback, and a denial leaves no location report.
            requestUberPermissions(*arrays, denied = {}, granted = {
                initAMapLocation()
            })
        }else{
            initAMapLocation()
        }

        // Runs on every onCreate without waiting for the permission result.
        OSSManager.createDefaultToken()
    }

    // Fragments already attached to the container, such as ones the fragment manager restored
    // after recreation, are removed first so the five are not added twice.
    private fun initFragments(){
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.filter { it.id == R.id.container }.forEach {
            transaction.remove(it)
        }
        fragments.add(dynamic)
        fragments.add(message)
        fragments.add(plaza)
        fragments.add(contact)
        fragments.add(myself)
        fragments.forEach {
            transaction.add(R.id.container, it)
        }
        transaction.commit()
    }


    // Assigned in onCreate before its only use there.
    private lateinit var arrays : Array<String>

    // Held so the next start and onDestroy can release the running client.
    private var locationClient: AMapLocationClient? = null

    // Destroys any previous client before building a new one on AppContext rather than on the
    // activity.
    private fun initAMapLocation(){
        locationClient?.onDestroy()
        val client = AMapLocationClient(AppContext)
        locationClient = client
        val option = AMapLocationClientOption()
        // 注册签到的一次性发起
        option.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // 只是一次定位
        option.isOnceLocation = true
        client.setLocationOption(option)
        client.stopLocation()
        client.startLocation()
        client.setLocationListener {
            // Failed fixes are ignored; the report requires a stored user, because getUser()!!
            // throws when it returns null.
            if (it.errorCode == AMapLocation.LOCATION_SUCCESS) {
                // 上报地理位置
                UberApi.instance
                        .create(OtherService::class.java)
                        .updataUserLocation(
                                UserUtils.getUser()!!.id,
                                it.longitude.toString(),
                                it.latitude.toString())
                        .execute {

                        }
            }
        }

    }

    // Builds the five items in the same order as the fragments list; all share one active and one
    // inactive color.
    private fun initBottomBar(){
        val item1 = BottomNavigationItem(R.drawable.ic_home_dt_sel, R.string.dynamic)
                .setInactiveIconResource(R.drawable.ic_home_dt_nor)
                .setActiveColor("#2E5BFF")
                .setInActiveColor("#8B9EC7")
        val item2 = BottomNavigationItem(R.drawable.ic_home_xx_sel, R.string.message)
                .setInactiveIconResource(R.drawable.ic_home_xx_nor)
                .setActiveColor("#2E5BFF")
                .setInActiveColor("#8B9EC7")
        val item3 = BottomNavigationItem(R.drawable.ic_home_gc_sel, R.string.plaza)
                .setInactiveIconResource(R.drawable.ic_home_gc_nor)
                .setActiveColor("#2E5BFF")
                .setInActiveColor("#8B9EC7")
        val item4 = BottomNavigationItem(R.drawable.ic_home_txl_sel, R.string.content)
                .setInactiveIconResource(R.drawable.ic_home_txl_nor)
                .setActiveColor("#2E5BFF")
                .setInActiveColor("#8B9EC7")
        val item5 = BottomNavigationItem(R.drawable.ic_home_wd_sel, R.string.myself)
                .setInactiveIconResource(R.drawable.ic_home_wd_nor)
                .setActiveColor("#2E5BFF")
                .setInActiveColor("#8B9EC7")

        // Starting at position 2 matches the switchFragment(2) call in onCreate, so the bar and
        // the shown fragment agree.
        bottomBar.addItem(item1)
                .addItem(item2)
                .addItem(item3)
                .addItem(item4)
                .addItem(item5)
                .setMode(BottomNavigationBar.MODE_FIXED)
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
                .setBarBackgroundColor(R.color.white)
                .setFirstSelectedPosition(2)
                .initialise()

        // The tab position is passed straight through as the fragment index.
        bottomBar.setTabSelectedListener(object : BottomNavigationBar.SimpleOnTabSelectedListener() {
            override fun onTabSelected(position: Int) {
                super.onTabSelected(position)
                switchFragment(position)
            }
        })

    }

    // Hides every fragment, then shows the one at index in the same transaction; an index outside
    // 0 to 4 throws.
    private fun switchFragment(index: Int){
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEach {
            transaction.hide(it)
        }
        transaction.show(fragments[index]).commit()
    }

    // An intent with completeOrder set to true selects the third tab, which through the tab
    // listener shows plaza.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            if (intent.getBooleanExtra("completeOrder", false)) {
                bottomBar.selectTab(2)
            }
        }
    }

    // Example: with mExitTime 0, a press at 5000 ms gives 5000 > 1000, so the hint shows and
    // mExitTime becomes 5000; a press at 5600 ms gives 600, so the activity finishes. Back is
    // always consumed by returning true.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (System.currentTimeMillis() - mExitTime  > 1000) {  //如果两次按键时间间隔大于1000毫秒，则不退出
                    showError(msg = "再按一次退出程序")
                    mExitTime = System.currentTimeMillis()   //更新mExitTime
                } else {
                    finish()
                }
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    // Only delegates to the base class.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Releases the location client before the base class tears down the activity.
    override fun onDestroy() {
        locationClient?.onDestroy()
        locationClient = null
        super.onDestroy()
    }

}
