/*
 * Holds an optional data object whose only field is a job id.
 */
package com.lanlatec.ttmj.network.entity

class MergeJobEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        var jobId = 0
    }
}
