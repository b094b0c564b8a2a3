/*
 * Shows the totals, end date and members of the record in pinHistory, and lets the user share its
 * url into a WeChat chat. onCreate inflates the layout and sets up the horizontal member list
 * through initView. It then fills the views and teamList from pinHistory, and initEvent wires the
 * buttons last. teamList is handed to the adapter while still empty and is filled afterwards in
 * place. Whether the end time has passed picks which button is visible, and only the share
 * button's listener reaches startShareWX.
 */
package com.milavex.module.myself

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Required
import com.bumptech.glide.Glide
import com.lxj.androidktx.core.dp2px
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.myself.PinHistory
import com.milavex.http.UserUtils
import com.milavex.utils.TimeUtil
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@Builder
class PinActivity : BaseActivity(), IWXAPIEventHandler {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: RecyclerAdapter<Team>
    private var mWxApi: IWXAPI? = null
    /**
     * Read as soon as onCreate runs, so it must be set before the activity starts.
     */
    @Required
    lateinit var pinHistory: PinHistory
    private var maps : Map<String,String> = mutableMapOf()
    private val teamList = mutableListOf<Team>()
    private val WX_APP_ID = "YOUR_WX_APP_ID"

    /**
     * LocalDate and DateTimeFormatter from java.time need API 26 on Android.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pin_share)

        initView()

        pinHistory?.let {
            findViewById<TextView>(R.id.package_total).text = it.sum.toString()
            findViewById<TextView>(R.id.package_count).text = it.package_num.toString()
            // timeStr must match yyyy-MM-dd HH:mm:ss. LocalDate.parse keeps only the date part, so
            // the day views show unpadded numbers, for example month 3 rather than 03.
            val timeStr = TimeUtil.timeStamp2Date(it.end_time,null)
            var formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            var localDate = LocalDate.parse(timeStr,formatter)
            findViewById<TextView>(R.id.year).text = localDate.year.toString()
            findViewById<TextView>(R.id.month).text = localDate.monthValue.toString()
            findViewById<TextView>(R.id.day).text = localDate.dayOfMonth.toString()

            // The end time is compared with the current time from TimeUtil as longs. A strictly
            // later end shows the share button and hides the expired one, and an equal or earlier
            // end does the reverse.
            var finishDate = TimeUtil.date2TimeStamp(timeStr,"yyyy-MM-dd HH:mm:ss").toLong()
            var currentDate = TimeUtil.timeStamp().toLong()

            if(finishDate>currentDate){
                findViewById<TextView>(R.id.pin_expire).gone()
                findViewById<TextView>(R.id.pin_group).visible()
            }else{
                findViewById<TextView>(R.id.pin_expire).visible()
                findViewById<TextView>(R.id.pin_group).gone()
            }

            // Clearing first means the list holds only the entries parsed here.
            teamList.clear()
            // name and pic must be non-null comma-separated lists paired by position, and pic
            // needs an entry at each name's index. For example, names a,b with pics x,y give
            // Team(a,x) and Team(b,y).
            var nameList = it.name!!.split(",")
            var picList = it.pic!!.split(",")
            for((index,value) in nameList.withIndex()){
                teamList.add(Team(value,picList.get(index)))
            }
        }

        initEvent()
    }

    private fun initView(){
        findViewById<ImageView>(R.id.pin_share_back).setOnClickListener {
            finish()
        }

        mRecyclerView = findViewById(R.id.pin_list)
        var linearLayoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        mRecyclerView.layoutManager = linearLayoutManager
        // The factory looks up the pin_item views once per holder, and setData reuses them for
        // every item bound to that holder.
        mAdapter = RecyclerAdapter<Team>(this,{adapter, parent, position ->
            val view = adapter.getView(R.layout.pin_item,parent)
            val pinCell = view.findViewById<LinearLayout>(R.id.pin_cell)
            val iconHead = view.findViewById<CircleImageView>(R.id.pin_head)
            val iconName = view.findViewById<TextView>(R.id.pin_name)

            object : RecyclerHolder<Team>(view){
                override fun setData(view: View, data: Team, position: Int) {
                    // Outer cells get wider outer margins. With three items, positions 0, 1 and 2
                    // get left/right margins of 20/15, 15/15 and 15/20 dp. A single item matches 0
                    // first and gets 20/15. The cast requires pin_cell's parent to be a
                    // RelativeLayout.
                    when(position){
                        0->{
                            val params = pinCell.getLayoutParams() as RelativeLayout.LayoutParams
                            params.leftMargin = dp2px(20)
                            params.rightMargin = dp2px(15)
                            pinCell.layoutParams = params
                        }
                        mAdapter.dataList.size - 1->{
                            val params = pinCell.getLayoutParams() as RelativeLayout.LayoutParams
                            params.leftMargin = dp2px(15)
                            params.rightMargin = dp2px(20)
                            pinCell.layoutParams = params
                        }else->{
                            val params = pinCell.getLayoutParams() as RelativeLayout.LayoutParams
                            params.leftMargin = dp2px(15)
                            params.rightMargin = dp2px(15)
                            pinCell.layoutParams = params
                        }
                    }

                    iconName.setText(data.name)
                    // If loading the picture fails, the default avatar is shown instead.
                    Glide.with(this@PinActivity)
                            .load(data.pic)
                            .error(R.mipmap.icon_default_avatar)
                            .into(iconHead)
                }
            }
        })
        mRecyclerView.adapter = mAdapter
        mAdapter.setDataList(teamList)
        mAdapter.notifyDataSetChanged()

    }

    private fun initEvent(){

        // Only reports the expiry and never shares.
        findViewById<TextView>(R.id.pin_expire).onClick {
            showError(msg = "当前团分享已过期,请发起新的拼团")
        }

        findViewById<TextView>(R.id.pin_group).setOnClickListener {
            // Requires a non-null url.
            startShareWX(pinHistory!!.url!!)
        }
    }

    private fun startShareWX(url:String){
        // Each tap creates and registers a new API instance. handleIntent routes any WeChat
        // callback carried by this activity's intent to onReq or onResp here.
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false)
        mWxApi?.handleIntent(this.intent, this)
        mWxApi?.registerApp(WX_APP_ID)

        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        // Title and description are the same text, built around the current user's name or an
        // empty string when there is none.
        msg.title = "这是"+(UserUtils.user?.name?:"")+"发起的拼团"
        msg.description = "这是"+(UserUtils.user?.name?:"")+"发起的拼团"
        msg.thumbData = systemBitmapToByteArray()

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("Req")
        req.message = msg
        // WXSceneSession targets a chat conversation.
        req.scene = SendMessageToWX.Req.WXSceneSession

        mWxApi?.sendReq(req)
    }

    /**
     * Adds the current time in milliseconds after type, or uses the time alone when type is null,
     * for example Req followed by the millis.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis()
                .toString() else type + System.currentTimeMillis()
    }

    //获取本应用ICON图标Bitmap
    private fun getSystemBitmap(): Bitmap {
        val appInfo =
                packageManager.getApplicationIcon(packageName)
        // The app icon must be a BitmapDrawable for this cast to succeed.
        return (appInfo as BitmapDrawable).bitmap
    }

    //本应用ICON图标Bitmap对象转为Byte数组
    private fun systemBitmapToByteArray(): ByteArray {
        val baos =
                ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect.
        getSystemBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos)
        val array: ByteArray = baos.toByteArray()
        // toByteArray has already copied the bytes, and closing a ByteArrayOutputStream has no
        // effect.
        try {
            baos.close()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return array
    }

    /**
     * Both callbacks are empty, so requests and responses from WeChat are not acted on.
     */
    override fun onReq(p0: BaseReq?) {

    }

    override fun onResp(p0: BaseResp?) {
    }

    /**
     * One member cell: a display name and a picture string loaded by Glide.
     */
    data class Team(val name:String, val pic:String)
}
