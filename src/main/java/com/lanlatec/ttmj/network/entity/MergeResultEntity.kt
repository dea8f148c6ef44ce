/*
 * Holds an optional data object that wraps one optional opus record. The record has numeric id,
 * status, type, timing and retry fields that start at zero, several URL strings that start empty,
 * and a VIP flag.
 */
package com.lanlatec.ttmj.network.entity

class MergeResultEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        var opus: Opus? = null

        class Opus {
            var estimateProcessTime = 0
            var firstFrameUrl: String = ""
            var id = 0
            var imgUrl: String = ""
            var retryInterval = 0
            var retryTimes = 0
            /**
             * status, type, unlockType and watermarkStatus are bare integers, and this class gives
             * no meaning to any of their values.
             */
            var status = 0
            var type = 0
            var uid = 0
            var unlockType = 0
            var validDeadline = 0
            var videoTemplateId = 0
            var videoTemplateType = 0
            var videoUrl: String = ""
            var videoUrlCoverUrl: String = ""
            var videoUrlFirstFrameUrl: String = ""
            var videoUrlGifUrl: String = ""
            var videoUrlWithWatermark: String = ""
            var isVip = false
            var watermarkStatus = 0
        }
    }
}
