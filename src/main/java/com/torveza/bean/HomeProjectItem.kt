/*
 * Mutable, serializable record of one listed item: its position, name, icon number, per-platform
 * paths, type and free text.
 */
package com.torveza.bean

import java.io.Serializable

class HomeProjectItem :Serializable{
    var index:Int=0
    var name:String?=null
    var iconUrl:Int?=null
    var androidPath:String?=null
    var iosPath:String?=null
    var classType:String?=null
    var extraMsg:String?=null //依据不同的模块，用作不同的记录
}
