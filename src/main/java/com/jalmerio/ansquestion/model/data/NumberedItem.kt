/*
 * Row data whose constructor fields all have defaults (kind is -1); only flag can change after
 * construction.
 */
package com.jalmerio.ansquestion.model.data

class NumberedItem(val kind:Int=-1,
                   val number:String = "",
                   val desc:String = ""
                   , val time:Long = 0 ,  val anyObject:Any = Any() ){
    var flag = false
}
