/*
 * Response whose whole payload is one flag, false when not sent.
 */
package com.lanlatec.ttmj.network.entity

class BooleanResultEntity : BaseEntity () {
    var data: Boolean = false
}
