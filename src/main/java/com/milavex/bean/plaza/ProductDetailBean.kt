/*
 * Base bean that gives each detail item a fixed layout type.
 */
package com.milavex.bean.plaza

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 *  为了实现多布局
 */
open class ProductDetailBean(private val type: Int) : MultiItemEntity{
    /**
     * Returns the type from the constructor: DetailService passes 1 and DetailInfo passes 2.
     */
    override fun getItemType(): Int {
        return type
    }

}
