/*
 * Serializable step template holding step type, info and price.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class ProcedureItem: Serializable{
    /**
     * floor is the only non-null field here, and it starts at 1 rather than null.
     */
    var floor           : Int= 1
    var step_type       : Int?= null
    var info            : String?= null
    var price           : Int?= null
}
