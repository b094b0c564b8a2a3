/*
 * Holds a nullable id, info text and pid, and supports Java serialization.
 */
package com.milavex.bean.myself

import java.io.Serializable

class IndustryItem : Serializable{
      var id :Int?= null
      var info: String?=null
      var pid: Int ?=null
}
