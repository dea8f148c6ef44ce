/*
 * Holds an optional data object with a job count and a nullable list of jobs, each with two URL
 * strings.
 */
package com.lanlatec.ttmj.network.entity

class MakingJobEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        var jobCount = 0
        var jobList: List<JobList>? = null

        class JobList {
            var id = 0
            var portraitUrl: String = ""
            var videoTemplateFaceUrl: String = ""
        }
    }
}
