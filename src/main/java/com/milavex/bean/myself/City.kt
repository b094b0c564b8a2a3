/*
 * Both lists start empty, so an unfilled city offers no districts.
 */
package com.milavex.bean.myself

/**
 * 城市：名字与所辖区县，作为地址选择器的第二、三级
 */
class City {
    var name: String = ""
    var area: List<String> = ArrayList()
}
