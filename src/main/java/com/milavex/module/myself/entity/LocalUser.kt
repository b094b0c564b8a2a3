/*
 * Plain holder for a name and phone; unlike its neighbours, it is not Serializable.
 */
package com.milavex.module.myself.entity

class LocalUser {
    var name: String?= null
    var telPhone: String?= null
}
