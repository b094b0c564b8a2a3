/*
 * Holder factory for a gallery of URL strings: each call inflates item_dynamic_multiple_image
 * under the parent and returns a holder whose setData loads the bound URL into dynamicImageItem.
 * The view type argument is ignored, so every row uses this one layout.
 */
package com.milavex.module.dynamic.detail

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R

internal  object GalleryHolderFactory : (RecyclerAdapter<String>,ViewGroup,Int)-> RecyclerHolder<String>{
    override fun invoke(_adapter:RecyclerAdapter<String>,parent:ViewGroup,type:Int)=object: RecyclerHolder<String>(_adapter.getView(R.layout.item_dynamic_multiple_image,parent)){
        override fun setData(view:View, data:String,position:Int) {
            view.findViewById<ImageView>(R.id.dynamicImageItem).loadUrl(data)
        }
    }
}
