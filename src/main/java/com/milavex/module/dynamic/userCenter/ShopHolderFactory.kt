/*
 * Stateless singleton that inflates layout_usercenter_shop into the parent through the adapter and
 * wraps the view in a ShopHolder; the view-type argument is not used.
 */
package com.milavex.module.dynamic.userCenter

import android.view.ViewGroup
import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.module.myself.entity.ShopItem

object ShopHolderFactory : (RecyclerAdapter<ShopItem>, ViewGroup, Int) -> ShopHolder {
    override fun invoke(p1: RecyclerAdapter<ShopItem>, p2: ViewGroup, p3: Int) = p1.let {
        ShopHolder(it, p2, it.getView(R.layout.layout_usercenter_shop, p2))
    }
}
