/*
 * Gson type token for Payload<Any>, so generic parsing keeps its type argument.
 */
package com.milavex.http

import com.google.gson.reflect.TypeToken

class PayloadTypeToken : TypeToken<Payload<Any>>()
