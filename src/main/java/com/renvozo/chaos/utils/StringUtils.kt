package com.renvozo.chaos.utils

import com.danikula.videocache.lib3.UrlUtils

object StringUtils {

    /**
     * Key under which a video's dispatch is renewed: the file name of its URL without the query
     * (the same for its http and https forms).
     */
    @JvmStatic
    fun getRequestKey(url: String): String = UrlUtils.getFileName(UrlUtils.getPureUrl(url))
}
