/*
 * Takes an error's status number, message and code when built, but keeps none as properties.
 */
package com.torveza.bean

class ErrorBean(status:Int, msg:String, code:String) {
}
