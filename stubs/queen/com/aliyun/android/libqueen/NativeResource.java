/*
 * Stand-in for the Aliyun Queen SDK's NativeResource (not served): something held in native
 * memory. Only the member QueenEngine calls.
 */
package com.aliyun.android.libqueen;

public interface NativeResource {

    void release();
}
