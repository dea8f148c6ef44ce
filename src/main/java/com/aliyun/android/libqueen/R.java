package com.aliyun.android.libqueen;

public final class R {
    private R() {}
}
