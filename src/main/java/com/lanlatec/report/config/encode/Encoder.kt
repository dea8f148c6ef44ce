package com.lanlatec.report.config.encode

import okhttp3.RequestBody

/**
 * 编码接口
 */
interface Encoder {
    /**
     * 编码
     * @param dataList 数据列表
     * @return 编码后的数据
     */
    fun encode(dataList: List<HashMap<String, Any?>>): RequestBody?
}
