/*
 * Integer codes for search and list types, passed around as plain Int with no enum check, such as
 * Detection for the ranking search. Codes 1 to 6 cover content lists and 7 to 10 social lists, so
 * every value must stay distinct.
 */
package com.milavex.module.plaza

object SearchType {

    /**
     * 动态
     */
    const val Dynamic: Int = 1
    /**
     * 发现
     */
    const val Detection : Int = 2
    /**
     * 问答
     */
    const val Answer: Int = 3
    /**
     * 私信
     */
    const val Message: Int = 4
    /**
     * uber列表
     */
    const val UberList: Int = 5
    /**
     * 订单任务列表
     */
    const val TaskList: Int = 6

    /**------------------------------
     * 社交
     */
    /**
     * 用户群组
     */
    const val UserGroup = 7
    /**
     * 新的Uber
     */
    const val NewFriend = 8
    /**
     * 会话组
     */
    const val Teams = 9
    /**
     * Uber 私信一起
     */
    const val TeamAndMessage = 10
}
