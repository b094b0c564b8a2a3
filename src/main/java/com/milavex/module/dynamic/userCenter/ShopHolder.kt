/*
 * Holder for a shop row that, on each bind, looks up shopIcon and shopName in the given view and
 * fills them from the ShopItem.
 */
package com.milavex.module.dynamic.userCenter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.module.myself.entity.ShopItem

class ShopHolder(
        private val adapter: RecyclerAdapter<ShopItem>,
        private val parent: ViewGroup,
        itemView: View
) : RecyclerHolder<ShopItem>(itemView) {
    override fun setData(view: View, data: ShopItem, position: Int) {
        // The logo is passed as is, with a loading image as the placeholder, and the views are
        // looked up again on every bind.
        view.findViewById<ImageView>(R.id.shopIcon).loadUrl(data.logo, placeholder = R.mipmap.ic_image_default_loading)
        view.findViewById<TextView>(R.id.shopName).text = data.name
    }
}
