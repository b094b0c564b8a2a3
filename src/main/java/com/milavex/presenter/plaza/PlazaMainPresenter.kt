/*
 * Fetches plaza data through PlazaService, created from UberApi.instance on each call, and hands
 * successful results to the PlazaMainFragment view. Every request goes through execute(view) with
 * an onNext block that checks payload.isOk and forwards only non-null data to a view callback. The
 * type argument chooses between two listings: 0 uses getMilaVexList and 1 uses getTeamlist, and
 * any other value sends no request.
 */
package com.milavex.presenter.plaza

import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.WhitData
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.PlazaService
import com.milavex.module.plaza.PlazaMainFragment

class PlazaMainPresenter : BasePresenter<PlazaMainFragment>() {
    /**
     * The view's getDataSuccess runs only when isOk is true and data is non-null; otherwise
     * nothing reaches the view.
     */
    fun getMainData() {
        UberApi.instance.create(PlazaService::class.java).getHomeData().execute(view) {
            onNext { payload ->
                val ext = when (payload.isOk) {
                    true -> WhitData(payload.data?.let { data ->
                        print("TTATTATTT")
                        print(data)
                        view.getDataSuccess(data)
                    })
                    false -> OtherWise
                }
                // The when covers both OtherWise and WhitData, and its value is not used
                // afterwards.
                val result = when (ext) {
                    is OtherWise -> Unit
                    is WhitData -> ext.data
                }
            }
            onError { }
        }
    }

    fun getUberList(type: Int) {
        if (type == 0) {
            // The first listing always asks for page 1; later pages come through getLoadMore.
            UberApi.instance.create(PlazaService::class.java).getMilaVexList(1).execute(view) {
                onNext { payload ->
                    when (payload.isOk) {
                        true -> WhitData(payload.data?.data?.let { view.getUberList(it) })
                        false -> OtherWise
                    }
                }
                onError { (it as java.lang.Throwable).printStackTrace() }
            }
        } else if (type == 1) {
            UberApi.instance.create(PlazaService::class.java).getTeamlist(1, 1, 20).execute(view) {
                onNext { payload ->
                    when (payload.isOk) {
                        true -> WhitData(payload.data?.let { view.getUberList(it) })
                        false -> OtherWise
                    }
                }
            }
        }
    }

    /**
     * page_size, default 5, is only passed on for type 0; type 1 always requests 20 per page.
     */
    fun getLoadMore(type: Int, page: Int, page_size: Int = 5) {
        if (type == 0) {
            UberApi.instance.create(PlazaService::class.java).getMilaVexList(page, page_size).execute(view) {
                onNext { payload ->
                    when (payload.isOk) {
                        // Unlike getUberList, this also passes the received item count, so 5 items
                        // give getUberList(list, 5).
                        true -> WhitData(payload.data?.data?.let { view.getUberList(it, it.size) })
                        false -> OtherWise
                    }
                }
                onError { (it as java.lang.Throwable).printStackTrace() }
            }
        } else if (type == 1) {
            // The first argument is left to the service's default value
            UberApi.instance.create(PlazaService::class.java).getTeamlist(page = page, page_size = 20).execute(view) {
                onNext { payload ->
                    when (payload.isOk) {
                        true -> WhitData(payload.data?.let { view.getUberList(it) })
                        false -> OtherWise
                    }
                }
            }
        }
    }


}
