/*
 * Captures List<SeniorityData> as a runtime type so Gson can deserialize a JSON array of these
 * entries.
 */
package com.milavex.module.friend

import com.google.gson.reflect.TypeToken
import com.milavex.bean.plaza.SeniorityData

class SeniorityDataListToken : TypeToken<List<SeniorityData>>()
