package com.lanlatec.app.util

import java.util.HashMap
import java.util.UUID

/**
 * 将当前集合的全部元素添加到目标列表
 *
 * @param list 目标列表
 */
fun <T> Collection<T>.addAll(list: MutableList<T>) {
    list.addAll(this)
}

/**
 * 如果列表中不存在（按引用比较），则添加
 * 
 * @param o 要添加的元素
 */
fun <T> MutableList<T>.addIfAbsent(o: T) {
    if (this.firstOrNull { it === o } == null) this.add(o)
}

/**
 * 生成随机UUID字符串
 * 
 * @return UUID字符串
 */
fun randomUuid() = UUID.randomUUID().toString()

/**
 * 移除所有符合条件的元素
 * 
 * <p>从后向前遍历以避免索引问题。
 * 
 * @param predicate 判断条件
 */
inline fun <T> MutableList<T>.removeIf(predicate: (T) -> Boolean) {
    for (i in indices.reversed()) {
        if (predicate(this[i])) {
            removeAt(i)
        }
    }
}

/**
 * 创建HashMap(快捷方法)
 * 
 * <p>从键值对字符串数组创建HashMap。
 * 数组格式：[key1, value1, key2, value2, ...]
 * 
 * @param hashmap 可变参数字符串数组
 * @return HashMap实例
 * @throws ArrayIndexOutOfBoundsException 如果键值对不匹配
 * 
 * <p>使用示例:
 * <pre>
 * val map = toHashMap("key1", "value1", "key2", "value2")
 * </pre>
 */
fun toHashMap(vararg hashmap: String): HashMap<String, String> {
    return HashMap<String, String>(hashmap.size / 2).apply {
        for (i in 0..hashmap.lastIndex step 2) {
            put(hashmap[i], hashmap[i + 1])
        }
    }
}
