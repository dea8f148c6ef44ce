/*
 * Holds configuration values: feature switches, a template id, and three nested groups of retry
 * counts, intervals and duration choices. Each nested group is nullable and can be absent
 * independently of the switches.
 */
package com.lanlatec.ttmj.network.entity

import com.lanlatec.ttmj.StringDecoder

class PreloadEntity : BaseEntity() {

    var data: Data? = null

    class Data {
        /** 客服微信号 */
        var customerServiceWeChat: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        var guideVideoTemplateId: Int = 0
        /** 广告是否打开 */
        var isAdOpen: Boolean = false
        var isTemplateUploadOpen: Boolean = false
        /** 是否白包模式 */
        var isWhitePackageModeOpen: Boolean = false

        var magicFaceVideoTemplateQcSynStrategy: MagicFaceVideoTemplateQcSynStrategy? = null
        var magicMirrorConfig: MagicMirrorConfig? = null
        var videoFaceFusionJobSynStrategy: VideoFaceFusionJobSynStrategy? = null

        class MagicFaceVideoTemplateQcSynStrategy {

            var qcRetryInterval: Int = 0
            var qcRetryTimes: Int = 0
        }

        class MagicMirrorConfig {

            var durationDefault: Int = 0
            /**
             * Nullable and not checked against durationDefault, so the default value need not
             * appear in this list.
             */
            var durationList: MutableList<Int>? = null
        }

        class VideoFaceFusionJobSynStrategy {

            var retryInterval: Int = 0
            var retryTimes: Int = 0
        }
    }
}
