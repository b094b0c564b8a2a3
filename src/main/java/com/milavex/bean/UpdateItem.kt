/*
 * Serializable update description holding info text, version, download URL and a nullable force
 * flag.
 */
package com.milavex.bean

import java.io.Serializable

class UpdateItem: Serializable {

    var info: String? = null
    var version: String? = null
    var app_url: String? = null
    var force: Int? = null
}
