/*
 * Home page banner response: a page of banners, each with an image, a title and a jump target,
 * plus a next-page flag.
 */
package com.lanlatec.ttmj.network.entity

/**
 * 首页Banner
 */
class HomeBannerEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        /**
         * 是否有下一页
         */
        var isHasNextPage: Boolean = false

        /**
         * 数据列表
         */
        var itemList: List<BannerList>? = null

        /**
         * imgUrl, title and jumpProtocolUrl are vals that default to empty strings, so Kotlin code
         * cannot assign them after construction.
         */
        class BannerList {
            /**
             * banner图
             */
            val imgUrl: String = ""

            /**
             * 标题
             */
            val title: String = ""

            /**
             * 跳转链接
             */
            val jumpProtocolUrl: String = ""

            var jumpProtocolType: Int = 0
                /**
                 * With a private setter, only code inside BannerList can change this value from
                 * Kotlin.
                 */
                private set
        }
    }
}
