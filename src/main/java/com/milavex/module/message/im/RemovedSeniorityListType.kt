/*
 * Gives Gson the full List<SeniorityData> type, which erasure would otherwise lose.
 */
package com.milavex.module.message.im

import com.google.gson.reflect.TypeToken
import com.milavex.bean.plaza.SeniorityData

import java.util.List

class RemovedSeniorityListType : TypeToken<List<SeniorityData>>()
