/*
 * Routes a shop link to one of three places: a full-screen logo preview, a store app opened by
 * deep link, or an in-app web page. goToShop picks the branch from type and shop_id. The per-store
 * helpers ask isPkgInstalled whether the store app is present, and every missing-app or parse
 * failure ends in gotoWebActivity with the given url. All methods sit in the companion object, so
 * callers use ShopUtil.goToShop without an instance, and no state is kept between calls.
 */
package com.milavex.module.myself

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.view.WindowManager

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.baselibrary.util.ToastUtils
import com.milavex.R

class ShopUtil {

    companion object {
        /**
         * 判断是否安装目标应用
         * @param context
         * @param pkgName 目标应用安装后的包名
         * @return 是否已安装目标应用
         */
        private fun isPkgInstalled(context: Context,pkgName:String): Boolean {
            var packageInfo: PackageInfo? = null
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, leaving
                // packageInfo null, so the result is false.
                packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return packageInfo != null
        }
        //type ：1、淘宝 2、京东 3、天猫 4、显示预览弹窗 其他默认淘宝
        fun goToShop(context: Context,type:Int,shop_id:String?,url:String?,logo:String?) {
            // Type 4 ignores shop_id and url and only shows the logo preview.
            if (type == 4) {
                val dialog = PreviewDialog(context, R.style.preview_dialog)
                var win = dialog.window!!
                // The window is sized to match the parent before show(), so the dialog opens full
                // screen.
                var params = win.attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.MATCH_PARENT
                win.attributes = params
                dialog.setUrl(logo)
                dialog.show()
            } else {
                if (!shop_id.isNullOrEmpty()) {
                    try {
                        // A non-numeric id such as "12a" throws NumberFormatException and lands in
                        // the catch below, which opens url as a web page; exceptions escaping the
                        // store helpers land there too.
                        val shopId = shop_id!!.toInt()
                        when(type){
                            //淘宝
                            1 -> {goToTaoBaoShop(context,shopId,url?: "")}
                            2 -> {goToJDShop(context,shopId,url?: "")}
                            3 -> {goToTMallShop(context,shopId,url?: "")}
                            //默认跳转到淘宝
                            else->{
                                goToTaoBaoShop(context,shopId,url?: "")
                            }
                        }
                    }catch (e:Exception){
                        //店铺id解析失败 直接跳转到H5页面
                        gotoWebActivity(context,url?: "","商铺")
                    }
                }else{
                    // With neither a shop id nor a url, nothing is opened.
                    if (!url.isNullOrEmpty()){
                        gotoWebActivity(context,url!!,"商铺")
                    }
                }
            }
        }

        private fun goToTaoBaoShop(context: Context,shop_id:Int,url:String){
            // When the store app is missing, a toast is shown and the url opens in WebViewActivity
            // instead; an empty url still opens that screen.
            if (isPkgInstalled(context,"com.taobao.taobao")){
                val str = "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=$shop_id"
                try {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    // NEW_TASK lets the launch work from a non-Activity context such as the
                    // application.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val content_url = Uri.parse(str)
                    intent.data = content_url
                    // A specific activity class in the store app is targeted; if it cannot be
                    // started, the catch logs the error and opens the url as a web page.
                    intent.setClassName("com.taobao.taobao", "com.taobao.android.shop.activity.ShopHomePageActivity")
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    gotoWebActivity(context,url,"淘宝商铺")
                }
            }else{
                //没有安装相应的app 内部跳转到H5访问
                ToastUtils.showErrorToast("您还没有安装淘宝客户端！",context)
                gotoWebActivity(context,url,"淘宝商铺")
            }
        }

        private fun goToJDShop(context: Context,shop_id:Int,url: String){
            if (isPkgInstalled(context,"com.jingdong.app.mall")){
                // The numeric shop id is inserted as one value inside the percent-encoded
                // parameter string of the deep link.
                val str = "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22$shop_id%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D"
                try {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val content_url = Uri.parse(str)
                    intent.data = content_url
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    gotoWebActivity(context,url,"京东商铺")
                }
            }else{
                ToastUtils.showErrorToast("您还没有安装京东客户端！",context)
                gotoWebActivity(context,url,"京东商铺")
            }
        }

        private fun goToTMallShop(context: Context,shop_id:Int,url: String){
            if (isPkgInstalled(context,"com.tmall.wireless")){
                val str = "tmall://page.tm/shop?shopId=$shop_id"
                try {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val content_url = Uri.parse(str)
                    intent.data = content_url
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    gotoWebActivity(context,url,"天猫商铺")
                }
            }else{
                ToastUtils.showErrorToast("您还没有安装天猫客户端！",context)
                gotoWebActivity(context,url,"天猫商铺")
            }
        }

        private fun goToWXProgram(context: Context,shop_id: Int,url: String){
            val api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID")
            if (api.isWXAppInstalled){
                val req = WXLaunchMiniProgram.Req()
                req.userName = shop_id.toString() // 填小程序原始id
                req.path = url
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可选打开 开发版，体验版和正式版
                api.sendReq(req)
            }else{
                ToastUtils.showErrorToast("您还没有安装微信客户端！",context)
                gotoWebActivity(context,url,"微信小程序")
            }
        }

        private fun gotoWebActivity(context: Context,url: String,title: String){
            // Every fallback path ends here, so the url is passed as given, even when empty.
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title",title)
            intent.putExtra("url",url)
            context.startActivity(intent)
        }
    }
}
