/*
 * Carries update flags, a package URL and nullable latest-version details in a nullable data
 * field, extending BaseEntity.
 */
package com.lanlatec.ttmj.network.entity

class VersionEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        /**
         * Both update flags start false until they are assigned.
         */
        var isForceUpdate = false
        var isRecommendUpdate = false
        var latestVersion: LatestVersion? = null
        var packageUrl: String = ""

        class LatestVersion {
            var id = 0
            var versionCode = 0
            var title: String = ""
            var changeLog: String = ""
            var osType: String = ""
            var versionName: String = ""
        }
    }
}
