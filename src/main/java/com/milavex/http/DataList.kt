/*
 * Read-only total count and item list, which start as 0 and an empty list.
 */
package com.milavex.http

class DataList<T> {
     var total = 0
         private set
     val data= emptyList<T>()
}
