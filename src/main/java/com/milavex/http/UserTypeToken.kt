/*
 * Gson type token for User, used to parse the stored user JSON.
 */
package com.milavex.http

import com.google.gson.reflect.TypeToken
import com.milavex.bean.myself.User

class UserTypeToken : TypeToken<User>()
