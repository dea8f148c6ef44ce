/*
 * Defines a readable source of known length. Callers call open2 at an offset before reading, read
 * until -1 marks the end, then close.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

public interface DataSource2 {

    /**
     * 获得资源的长度
     */
    int length() throws ProxyCacheException2;

    /**
     * 读取前先open（指定offset跳过）
     */
    void open2(int offset, int length) throws ProxyCacheException4, ProxyCacheSetupException;

    /**
     * 读取指定长度
     * @param length 指定长度，如果读取到结尾则返回的是实际长度
     * @return 返回读取的长度，结尾为-1
     */
    int read(int offset, byte[] bytes, int length) throws ProxyCacheException2;

    /**
     * 读取完后close输入流
     */
    void close();

}
