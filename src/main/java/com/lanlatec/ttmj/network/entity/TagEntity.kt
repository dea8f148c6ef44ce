/*
 * Holds one page of tags, each with an id, a name and an integer type, plus a total count and a
 * next-page flag.
 */
package com.lanlatec.ttmj.network.entity

class TagEntity : BaseEntity() {

    var data: Data? = null

    class Data {

        var tagCount: Int = 0
        var tagList: MutableList<TagList>? = null
        var isHasNextPage: Boolean = false

        class TagList {

            var id: Int = 0
            var name: String = ""
            var type: Int = 0
        }
    }
}
