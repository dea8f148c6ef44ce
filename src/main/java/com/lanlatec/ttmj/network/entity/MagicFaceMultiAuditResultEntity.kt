package com.lanlatec.ttmj.network.entity

class MagicFaceMultiAuditResultEntity : BaseEntity(){
    var data: Data? = null

    class Data {
        var videoAuditStatusList: List<VideoAuditStatusList>? = null

        /**
         * Each entry's id defaults to -1, unlike the 0 default in MagicFaceAuditResultEntity, so
         * an entry sent without an id reads as -1.
         */
        class VideoAuditStatusList {
            /**
             * 审核状态
             */
            var auditStatus:Int = 0

            /**
             * 模板ID
             */
            var id: Int = -1
        }
    }
}
