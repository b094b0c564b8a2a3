/*
 * Gives Gson the full List<String> type, which erasure would otherwise lose.
 */
package com.milavex.module.message.im

import com.google.gson.reflect.TypeToken

class TeamInfoActivityStringListType :
	TypeToken<List<String>>()
