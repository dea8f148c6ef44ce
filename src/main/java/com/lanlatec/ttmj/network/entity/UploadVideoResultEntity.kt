/*
 * Response entity with an optional data block whose id defaults to 0.
 */
package com.lanlatec.ttmj.network.entity

class UploadVideoResultEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        var id: Int = 0
    }
}
