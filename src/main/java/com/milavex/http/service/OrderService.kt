/*
 * Declares the Retrofit order endpoints: listing and reading orders, then advancing, paying and
 * confirming them one floor at a time. Each call is a form-encoded POST returning an RxJava
 * Observable of a Payload. updateProcedure, payOrder and confirmOrder all identify the step by
 * order_id together with its floor number.
 */
package com.milavex.http.service

import com.milavex.bean.plaza.PayMent
import com.milavex.http.Payload
import com.milavex.module.myself.entity.OrderDetailItem
import com.milavex.module.myself.entity.OrderReturn
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface OrderService {

    @FormUrlEncoded
    @POST("a/order/myList")
    fun getOrderList(@Field("page") page: Int = 1,
                     @Field("page_size") page_size: Int = 20,
                     @Field("pay_status") pay_status: Int,
                     @Field("is_user") is_user: Int): Observable<Payload<OrderReturn>>

    @FormUrlEncoded
    @POST("a/order/detail")
    fun getOrderDetail(@Field("order_id") order_id: Int,
                       @Field("is_user") is_user: Int): Observable<Payload<OrderDetailItem>>

    /**
     * is_last_floor is a Boolean, so Retrofit's string conversion posts it as "true" or "false"
     * rather than 1 or 0.
     */
    @FormUrlEncoded
    @POST("a/order/updateProcedure")
    fun updateProcedure(@Field("order_id") order_id: Int,
                        @Field("floor") floor: Int,
                        @Field("is_last_floor") is_last_floor: Boolean): Observable<Payload<Any>>

    @FormUrlEncoded
    @POST("a/order/payOrderStep")
    fun payOrder(@Field("order_id") order_id: Int,
                 @Field("floor") floor: Int,
                 @Field("type") type: Int): Observable<Payload<PayMent>>

    @FormUrlEncoded
    @POST("a/order/confirmOrder")
    fun confirmOrder(@Field("order_id") order_id: Int,
                     @Field("floor") floor: Int,
                     @Field("is_last_floor") is_last_floor: Boolean): Observable<Payload<Any>>
}
