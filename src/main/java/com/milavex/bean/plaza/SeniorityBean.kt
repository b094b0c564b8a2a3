/*
 * Names a DataList of SeniorityData so callers avoid the generic type.
 */
package com.milavex.bean.plaza

import com.milavex.http.DataList

typealias SeniorityBean = DataList<SeniorityData>
