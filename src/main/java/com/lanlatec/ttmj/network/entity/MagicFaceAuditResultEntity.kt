/*
 * Response with the audit status, ID and video URL of one magic face video template. Both data and
 * the template are nullable.
 */
package com.lanlatec.ttmj.network.entity

class MagicFaceAuditResultEntity : BaseEntity(){
    var data:Data?=null
    class Data{
        var magicFaceVideoTemplate: MagicFaceVideoTemplate ?=null
        class MagicFaceVideoTemplate{
            /**
             * 审核状态
             */
            var auditStatus:Int = 0

            /**
             * 模板ID
             */
            var id: Int = 0

            /**
             * 视频url
             */
            var videoUrl: String = ""
        }
    }
}
