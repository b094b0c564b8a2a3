/*
 * Gson fills each province from its name and city array; the picker's first column shows the name.
 */
package com.milavex.bean.myself

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

/**
 * 省份（assets/province.json 的一项）：名字与所属城市列表，作为地址选择器的第一级
 */
class Address : IPickerViewData {
    var name: String = ""
    @SerializedName("city")
    var cityList: List<City> = ArrayList()

    override fun getPickerViewText(): String = name
}
