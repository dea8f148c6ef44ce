/*
 * Holds one page of video templates: a next-page flag, a count and a nullable list whose entries
 * add a tag id and optional GIF dimensions to the detail fields.
 */
package com.lanlatec.ttmj.network.entity

class VideoTemplateEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        var isHasNextPage = false
        /**
         * Kept apart from the list, so nothing here makes it equal the list's size.
         */
        var videoTemplateCount = 0
        var videoTemplateList: List<VideoTemplateList>? = null

        class VideoTemplateList {
            var coinNum = 0
            /**
             * Null when it is not set; its width and height default to 0 and its format to an
             * empty string.
             */
            var gifMetaInfo: GifMetaInfo? = null
            var id = 0
            var isLike = false
            var jumpProtocolType = 0
            var tagId = 0
            var type = 0
            var uploaderId = 0
            var name: String = ""
            var url: String = ""
            var faceUrl: String = ""
            var gifUrl: String = ""
            var imgUrl: String = ""
            var firstFrameUrl: String = ""
            var uploaderName: String = ""
            var uploaderPortraitUrl: String = ""
            var playType: Int = 1
            var jumpProtocolUrl: String = ""

            class GifMetaInfo {
                var height = 0
                var width = 0
                var format: String = ""
            }
        }
    }
}
