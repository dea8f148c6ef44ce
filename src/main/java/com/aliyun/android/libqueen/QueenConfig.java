package com.aliyun.android.libqueen;

import androidx.annotation.Keep;

/**
 * Kept from shrinking and renaming because the whole object is handed to native init.
 */
@Keep
public class QueenConfig {
    public int countryCode = 0; // 国家标识符
    public String licenseFile; // 表示License文件路径
    public String licenseKey; // License KEY
    /**
     * When left null, engine setup writes the application cache directory into this field on the
     * caller's instance.
     */
    public String cachePath = null; // 缓存路径
    public boolean withContext = false; // native 层是否需要创建 context
    public boolean withNewGlThread = false; // 是否创建一个新的 gl 线程
    public boolean toScreen = false; // 是否直接显示到屏幕上
    public String resDir = null; // 资源文件路径
    public boolean enableStats = true; // 是否开启Stats
    public boolean enableDebugLog = false; // 是否打开debug日志
    public String extraInfo = null; // 额外信息
    public long shareGlContext = 0; // 原生层是否使用传入的gl Context。 如果使用，传入Egl Context
    public int algInputMode = 0; // 算法输入模式
}
