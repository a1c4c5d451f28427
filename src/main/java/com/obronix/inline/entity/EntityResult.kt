/*
 * Holds a reply's numeric result code and its accompanying message text.
 */
package com.obronix.inline.entity

class EntityResult {

    /**
     * result : 1
     * value : 用户登录成功
     */

    var result: Int = 0
    var value: String = ""
}
