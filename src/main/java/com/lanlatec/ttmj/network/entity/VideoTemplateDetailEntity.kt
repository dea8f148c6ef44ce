/*
 * Describes one video template, nested as data.videoTemplate with each level nullable, extending
 * BaseEntity; its fields mirror a list entry in VideoTemplateEntity without the tag id or GIF
 * size.
 */
package com.lanlatec.ttmj.network.entity

class VideoTemplateDetailEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        var videoTemplate: VideoTemplate? = null

        class VideoTemplate {
            var coinNum = 0
            var id = 0
            var isLike = false
            var jumpProtocolType = 0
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
            /**
             * Starts at 1 rather than 0, unlike the other Int fields here.
             */
            var playType: Int = 1
            var jumpProtocolUrl: String = ""
        }
    }
}
