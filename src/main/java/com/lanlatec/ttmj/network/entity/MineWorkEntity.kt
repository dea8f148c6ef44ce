/*
 * Holds one page of work items inside a nullable data object, along with a total count and a flag
 * for whether more pages follow.
 */
package com.lanlatec.ttmj.network.entity

class MineWorkEntity : BaseEntity() {

    /**
     * Stays null until assigned, so callers must check it before reading the count or the list.
     */
    var data: Data? = null

    class Data {

        var opusCount: Int = 0
        /**
         * Nullable and set apart from opusCount; nothing here ties the list size to that count.
         */
        var opusList: MutableList<OpusList>? = null
        var isHasNextPage: Boolean = false

        class OpusList {
            var estimateProcessTime: Int = 0
            var firstFrameUrl: String = ""
            var id: Int = 0
            var imgUrl: String = ""
            var isVip: Boolean = false
            var retryInterval: Int = 0
            var retryTimes: Int = 0
            var status: Int = 0
            var type: Int = 0
            var uid: Int = 0
            var unlockType: Int = 0
            var validDeadline: Int = 0
            var videoTemplateId: Int = 0
            var videoTemplateType: Int = 0
            var videoUrl: String = ""
            var videoUrlCoverUrl: String = ""
            var videoUrlFirstFrameUrl: String = ""
            var videoUrlGifUrl: String = ""
            var videoUrlWithWatermark: String = ""
            var watermarkStatus: Int = 0
        }
    }
}
