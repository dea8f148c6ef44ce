/*
 * Holds one object in a single process-wide instance so it can be passed between callers and
 * cleared with recycle(). The holder class creates the instance lazily, and every type argument
 * shares the same slot.
 */
package com.renvozo.openad.common.util;

public class TransferTempDataUtil<T> {

    private volatile T data;


    private static final class TransferTempDataUtilHolder {
        private static TransferTempDataUtil instance = new TransferTempDataUtil();
    }

    private TransferTempDataUtil() {

    }

    public static <T> TransferTempDataUtil<T> getInstance() {
        return TransferTempDataUtilHolder.instance;
    }

    public T getData() {
        return data;
    }

    public void recycle() {
        this.data = null;
    }

    public void setData(T data) {
        this.data = data;
    }
}
