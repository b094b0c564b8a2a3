/*
 * Reacts to a share-data response for the detail screen. When the payload reports OK, it shares
 * the given name, info and type through ShareUtils, then calls DynamicService.refreshCount with 1
 * and this id, passing that result to ShareCountSubscriber together with the original payload.
 * Payloads that are not OK are ignored.
 */
package com.milavex.module.dynamic.detail

import com.uber.baselibrary.expansion.SubscriberHelper
import com.uber.baselibrary.expansion.execute
import com.milavex.bean.dynamic.ShareData
import com.milavex.http.Payload
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService
import com.milavex.utils.ShareUtils
import com.milavex.utils.UberShareBean

class DynamicDetailOnClickLambda (internal val activity: DynamicDetailActivity,
private val id: Int,private val name:String, private val info:String,private val type:Int): Function1<SubscriberHelper<Payload<ShareData>>, Unit> {
  override fun invoke(helper: SubscriberHelper<Payload<ShareData>>): Unit {
      helper.onNext { t:Payload<com.milavex.bean.dynamic.ShareData> ->
              if (  t.isOk){
                  // Uses a fixed link when the data or its url is null.
                  val share: UberShareBean = UberShareBean(name, info,t.data?.url ?: "http://www.sharesite.example/" ,type)
                  ShareUtils.share(activity, share, ShareCallback)
                  UberApi.instance.create(DynamicService::class.java)
                          .refreshCount(1, id)
                          .execute { ShareCountSubscriber(this@DynamicDetailOnClickLambda, payload = t).invoke(this) }
              }
      }
  }
}
