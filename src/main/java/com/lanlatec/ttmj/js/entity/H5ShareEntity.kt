/*
 * Holds share content passed to H5Host.share. Every field defaults to an empty string.
 */
package com.lanlatec.ttmj.js.entity

class H5ShareEntity {
    var handler = ""
    var title = ""
    var description = ""
    var link = ""
    var image = ""
}
