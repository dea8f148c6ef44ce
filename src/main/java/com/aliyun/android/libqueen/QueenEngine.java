/*
 * Wraps one native image-processing engine behind a long pointer. Construction checks that the
 * native library loaded, then creates a native instance or attaches to an existing one and stores
 * its address in nativePtr. Every later call forwards that address to a matching native method.
 * Most public methods check the pointer with ensureReady, call native code, and then report the
 * call and its arguments to the Tracker recorder. Frames arrive as textures, bitmaps, byte arrays
 * or native buffers, render draws from the current state, and release frees the Java-held textures
 * before the native instance and zeroes the pointer.
 */
package com.aliyun.android.libqueen;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.aliyun.android.libqueen.exception.InitializationException;
import com.aliyun.android.libqueen.util.ContextManager;
import com.aliyun.android.libqueen.util.stats.Tracker;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class QueenEngine {
    /**
     * Only ever assigned an application context, since both init paths call getApplicationContext,
     * so the engine does not keep the caller's Activity alive.
     */
    private Context context;
    /**
     * Address of the native engine. It is 0 before a successful init and after release, and
     * ensureReady rejects calls while it is 0.
     */
    private long nativePtr;
    private static final String TAG = "QueenEngine";
    /**
     * Evaluated once at class initialisation, so a failed load makes every constructor throw
     * InitializationException carrying loadError instead of failing inside a native call.
     */
    private static boolean libraryLoaded = NativeLoader.load();
    /**
     * Must stay below libraryLoaded, because static fields initialise in textual order and moving
     * this line up would read loadError before NativeLoader.load has run.
     */
    private static Throwable loadError = NativeLoader.loadError;

    /**
     * Created lazily by the first setInputBitmap call and reused for later bitmaps; release frees
     * it and sets it back to null.
     */
    private Texture2D inputTexture = null;
    /**
     * Single output texture object, reused by autoGenOutTexture and freed by release.
     */
    private Texture2D outputTexture = null;
    /**
     * Texture2D objects handed out by createTexture, kept so that release can free each one before
     * the native engine is torn down.
     */
    private ArrayList<NativeResource> textures = new ArrayList<>();
    /**
     * -1 means no thread has rendered yet. render and renderWithOesMatrix set it from the first
     * calling thread, and setRenderThreadId can overwrite it.
     */
    private long renderThreadId = -1;

    /**
     * @param context context对象，在QueenEngine内部做了一次Application Context的
     *                转换，不存在内存泄露
     * @throws InitializationException 引擎初始化失败抛出
     */
    public QueenEngine(Context context) throws InitializationException {
        // Equivalent to passing toScreen false, so withContext and toScreen both end up false.
        this(context, false);
    }


    /**
     * withContext is fixed to false here; only the three-flag and QueenConfig constructors can set
     * it.
     */
    public QueenEngine(Context context, boolean toScreen) throws InitializationException {
        this(context, false, toScreen);
    }

    /**
     * 构造对象。
     *
     * @param context     context 对象转化为Applicaiton context内部持有，不存在内存泄漏
     * @param withContext 对应 QueenConfig.withContext
     * @throws InitializationException 引擎初始化失败抛出
     */
    public QueenEngine(Context context, boolean withContext, boolean toScreen) throws InitializationException {
        // Fields other than the two flags keep their declared defaults, and initNative fills in
        // cachePath later.
        QueenConfig queenConfig = new QueenConfig();
        queenConfig.withContext = withContext;
        queenConfig.toScreen = toScreen;
        initialize(context, queenConfig);
    }

    public QueenEngine(Context context, QueenConfig queenConfig) throws InitializationException {
        initialize(context, queenConfig);
    }

    /**
     * Throws IllegalStateException when nativePtr is 0, which is the state after a failed
     * initialisation or after release.
     */
    private void ensureReady() {
        if (!isNativeReady()) {
            throw new IllegalStateException("queen engine is illegal state");
        }
    }

    /**
     * The tracker hears onInitStart before any check, and the library load is verified before
     * native code runs. A zero pointer after initNative becomes an exception, so onInit is
     * reported only for a working engine.
     */
    private void initialize(Context context, QueenConfig queenConfig) throws InitializationException {
        Tracker.getInstance().getRecorder().onInitStart(context, queenConfig);
        if (!isLibraryLoaded()) {
            throw new InitializationException(loadError);
        }

        initNative(context, queenConfig);
        if (!isNativeReady()) {
            throw new InitializationException("queen engine initialize failure");
        }


        Tracker.getInstance().getRecorder().onInit(context, queenConfig, this);
    }

    private void initNative(Context context, QueenConfig queenConfig) {
        if (!isLibraryLoaded()) {
            return;
        }

        this.context = context.getApplicationContext();
        // ContextManager receives the caller's context as given, while this engine keeps only the
        // application context.
        ContextManager.setContext(context);
        // The caller's QueenConfig is changed in place, so a config reused for another engine
        // carries this cache path forward.
        if (queenConfig.cachePath == null) {
            queenConfig.cachePath = this.context.getCacheDir().getPath();
        }
        nativePtr = nInit(this.context, queenConfig);
    }


    /**
     * 使用已有的Native引擎指针构造实例。
     *
     * @param context     context对象
     * @param enginePtr   Native引擎指针
     * @param queenConfig 配置
     * @throws InitializationException 创建的时候初始化引擎失败抛出
     */
    public QueenEngine(Context context, long enginePtr, QueenConfig queenConfig) throws InitializationException {
        // Attaches to an existing native engine instead of creating one. Unlike initialize, it
        // records no onInitStart, and it sets the context and the default cachePath before
        // validating enginePtr.
        if (!isLibraryLoaded()) {
            throw new InitializationException(loadError);
        }

        this.context = context.getApplicationContext();
        ContextManager.setContext(context);
        if (queenConfig.cachePath == null) {
            queenConfig.cachePath = this.context.getCacheDir().getPath();
        }

        // A zero enginePtr is rejected before the native call, and a zero result from that call is
        // rejected just after it.
        if (0 == enginePtr) {
            throw new InitializationException("invalid instancePrt");
        }
        nativePtr = nInitWithEnginePtr(enginePtr, this.context, queenConfig);
        if (!isNativeReady()) {
            throw new InitializationException("queen engine initialize failure");
        }

        Tracker.getInstance().getRecorder().onInit(context, queenConfig, this);
    }

    private boolean isNativeReady() {
        return nativePtr != 0;
    }

    private static boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    /**
     * 释放引擎，请在不用的时候调用
     */
    public void release() {
        // A second call finds nativePtr 0 and skips all teardown, but onRelease is still reported
        // on every call.
        if (isNativeReady()) {
            if (inputTexture != null) {
                inputTexture.release();
                inputTexture = null;
            }

            if (outputTexture != null) {
                outputTexture.release();
                outputTexture = null;
            }

            // These textures were built with this engine's pointer, so they are released while
            // nRelease has not yet run.
            for (NativeResource texture : textures) {
                texture.release();
            }

            nRelease(nativePtr);

            // After this, ensureReady makes every guarded method throw on this object.
            nativePtr = 0;
        }

        Tracker.getInstance().getRecorder().onRelease();
    }

    /**
     * Runs without ensureReady and passes no engine pointer, so it can be called after release;
     * the tracker still records the buffer address.
     */
    public void releaseNativeBuffer(long bufferPtr) {
        nReleaseNativeBuffer(bufferPtr);

        Tracker.getInstance().getRecorder().onReleaseNativeBuffer(bufferPtr);
    }

    /**
     * Returns the native result unchanged and reports it together with the material id.
     */
    public boolean removeMaterial(String materialId) {
        ensureReady();
        boolean result = nRemoveMaterial(nativePtr, materialId);

        Tracker.getInstance().getRecorder().onRemoveMaterial(materialId, result);

        return result;
    }

    void removeOutTexture() {
        ensureReady();
        nRemoveOutTexture(nativePtr);
    }


    /**
     * 调用Render 方法执行渲染输出
     */
    public int render() {
        // The readiness check and onRenderStart come before the GL reset, and resetGlState reports
        // its own event, so each frame records several tracker calls before the draw.
        ensureReady();

        Tracker.getInstance().getRecorder().onRenderStart();

        resetGlState();

        // Only the first render records its thread. For example, a first render on thread 12
        // followed by one on thread 15 leaves the value at 12.
        if (-1 == renderThreadId) {
            renderThreadId = Thread.currentThread().getId();
        }

        // The native status is returned as is; this method does not interpret it.
        int result = nRender(nativePtr);

        Tracker.getInstance().getRecorder().onRender(result);
        return result;
    }

    /**
     * Like render, but uploads the matrix after the GL reset and before nRender.
     * updateOesTextureMatrix uploads the same matrix without drawing.
     */
    public int renderWithOesMatrix(float[] little) {
        ensureReady();

        Tracker.getInstance().getRecorder().onRenderWithOesMatrixStart(little);

        resetGlState();
        nUpdateOesTextureMatrix(nativePtr, little);

        if (-1 == renderThreadId) {
            renderThreadId = Thread.currentThread().getId();
        }

        int result = nRender(nativePtr);

        Tracker.getInstance().getRecorder().onRenderWithOesMatrix(little, result);
        return result;
    }


    /**
     * 重置所有GL状态
     */
    void resetGlState() {
        // render, renderWithOesMatrix and updateInputTextureBuffer call this ahead of their native
        // work, and each call is reported to the tracker.
        ensureReady();
        nResetAllGLState(nativePtr);
        Tracker.getInstance().getRecorder().onResetGlState();
    }

    public void setAISegmentForegroundPadding(int value) {
        ensureReady();
        nSetAISegmentForegroundPadding(nativePtr, value);

        Tracker.getInstance().getRecorder().onSetAISegmentForegroundPadding(value);
    }

    public void setAlgAsync(int asyncMode, boolean run) {
        ensureReady();
        nSetAlgAsych(nativePtr, asyncMode, run);
        Tracker.getInstance().getRecorder().onSetAlgAsync(asyncMode, run);
    }

    /**
     * 设置Alg的帧间隔。
     *
     * @param algMode       指定算法
     * @param frameInterval 帧间隔
     */
    void setAlgFrameInterval(int algMode, int frameInterval) {
        // Package-private and, like setAlgResourcePath, setCurrentPts and setEffect, not reported
        // to the tracker.
        ensureReady();
        nSetAlgFrameInterval(nativePtr, algMode, frameInterval);
    }

    /**
     * @param algMode 指定资源的算法
     * @param path    资源的路径
     */
    void setAlgResourcePath(int algMode, String path) {
        ensureReady();
        nSetAlgResourcePath(nativePtr, algMode, path);
    }

    public void setArWriting(boolean isArWriting, int imageWidth) {
        // Has no ensureReady call, so a zero nativePtr reaches native code instead of raising
        // IllegalStateException. setPowerSaving, cleanScreen4ArWriting, copyNativeBuffer and
        // setSegmentInfoFlipY behave the same way.
        nSetArWriting(nativePtr, isArWriting, imageWidth);

        Tracker.getInstance().getRecorder().onSetArWriting(isArWriting, imageWidth);
    }

    public void setBeautyParams(int param, float intensity) {
        ensureReady();
        nSetBeautyParams(nativePtr, param, intensity);

        Tracker.getInstance().getRecorder().onSetBeautyParams(param, intensity);
    }

    void setCurrentPts(long pts) {
        ensureReady();
        nSetCurrentPts(nativePtr, pts);
    }

    void setEffect(int color) {
        ensureReady();
        nSetEffect(nativePtr, color);
    }

    /**
     * @param filterPath 滤镜地址
     */
    public void applyFilter(String filterPath) {
        // Same as setFilter with applyLut false.
        setFilter(filterPath, false);
    }

    public void setFilter(String filterPath, boolean applyLut) {
        ensureReady();
        nSetFilter(nativePtr, filterPath, applyLut);

        Tracker.getInstance().getRecorder().onSetFilter(filterPath, applyLut);
    }

    void setRenderThreadId(long threadId) {
        renderThreadId = threadId;
    }

    /**
     * 设置绿幕抠图效果
     *
     * @param image        绿幕抠图的背景路径
     * @param stretchMode  是否启用拉伸模式
     * @param similarValue 绿幕抠图精度
     * @param autoBlend    绿幕抠图背景叠加是否自适应屏幕
     */
    public void setGreenScreen(String image, boolean stretchMode, float similarValue, boolean autoBlend) {
        ensureReady();
        nSetGreenScreen(nativePtr, image, stretchMode, similarValue, autoBlend);
        Tracker.getInstance().getRecorder().onSetGreenScreen(image, stretchMode, similarValue, autoBlend);
    }

    public void setHairColor(float hairRed, float hairGreen, float hairBlue) {
        ensureReady();
        // Unlike most setters here, the colour change is not reported to the tracker.
        nSetHairColor(nativePtr, hairRed, hairGreen, hairBlue);
    }

    public void setInputBitmap(Bitmap bitmap) {
        ensureReady();
        // The first bitmap creates inputTexture, uploads it and binds it as the native input with
        // the bitmap's size. It also sets input flip 0 and render/face flip 0 and 2. Later bitmaps
        // only call updateBitmap and do not repeat the binding or the flips.
        if (null == inputTexture) {
            inputTexture = new Texture2D(nativePtr);
            inputTexture.loadBitmap(bitmap);
            // Bitmap input is bound with isPreMul false.
            nSetInputTexture(nativePtr, inputTexture.getTextureId(), bitmap.getWidth(), bitmap.getHeight(), false);
            setInputFlip(0);
            setRenderAndFaceFlip(0, 2);
        } else {
            inputTexture.updateBitmap(bitmap);
        }

        // Reports the texture id after either branch, so the id is always that of the single
        // reused inputTexture.
        Tracker.getInstance().getRecorder().onSetInputBitmap(bitmap, inputTexture.getTextureId());
    }

    /**
     * 设置输入画面翻转。
     *
     * @param flipState 翻转的Code
     */
    public void setInputFlip(int flipState) {
        ensureReady();
        nSetInputFlip(nativePtr, flipState);

        Tracker.getInstance().getRecorder().onSetInputFlip(flipState);
    }

    /**
     * 设置数据输入纹理
     *
     * @param texID  纹理的ID
     * @param width  纹理的宽度
     * @param height 纹理的高度
     */
    public void setInputTexture(int texID, int width, int height, boolean isPreMul) {
        ensureReady();
        // Logs the size on every call. release does not touch the texture given here, unlike
        // inputTexture.
        Log.i("QueenEngine#", "setInputTexture [width: " + width + ", height: " + height + "]");
        nSetInputTexture(nativePtr, texID, width, height, isPreMul);
        Tracker.getInstance().getRecorder().onSetInputTexture(texID, width, height, isPreMul);
    }

    /**
     * 设置美妆透明度。
     */
    public void setMakeupAlpha(int type, float lutQualityLevel, float alueAlpha) {
        ensureReady();
        nSetMakeupAlpha(nativePtr, type, lutQualityLevel, alueAlpha);

        Tracker.getInstance().getRecorder().onSetMakeupAlpha(type, lutQualityLevel, alueAlpha);
    }

    public void setMakeupImage(int type, String[] paths, int graphWidth, int graphHeight) {
        ensureReady();
        nSetMakeupImage(nativePtr, type, paths, graphWidth, graphHeight);

        Tracker.getInstance().getRecorder().onSetMakeupImage(type, paths, graphWidth, graphHeight);
    }

    public boolean addMaterial(String materialDir) {
        ensureReady();
        // Returns the native success flag, which is also reported together with the directory.
        boolean rt = nAddMaterial(nativePtr, materialDir);

        Tracker.getInstance().getRecorder().onAddMaterial(materialDir, rt);

        return rt;
    }

    /**
     * 设置输出区域
     *
     * @param x      x
     * @param y      y
     * @param width  width
     * @param height height
     */
    public void setOutputRect(int x, int y, int width, int height) {
        ensureReady();
        nSetOutputRect(nativePtr, x, y, width, height);

        Tracker.getInstance().getRecorder().onSetOutputRect(x, y, width, height);
    }

    public long allocateNativeBuffer(byte[] buffer) {
        // Runs without ensureReady or the engine pointer; the long that native code returns is
        // reported together with the source array.
        long buf = nAllocateNativeBuffer(buffer);

        Tracker.getInstance().getRecorder().onAllocateNativeBuffer(buffer, buf);
        return buf;
    }

    /**
     * 设置省电模式。
     *
     * @param enable boolean
     */
    public void setPowerSaving(boolean enable) {
        nSetPowerSaving(nativePtr, enable);

        Tracker.getInstance().getRecorder().onSetPowerSaving(enable);
    }

    public Texture2D generateOutTexture() {
        // Same as autoGenOutTexture(false).
        return autoGenOutTexture(false);
    }

    public void setPureColorToBackground(String colorStr, int duration, float alphaval) {
        ensureReady();
        nSetPureColorToBackground(nativePtr, colorStr, duration, alphaval);
    }


    public Texture2D autoGenOutTexture(boolean oritationOpt) {
        ensureReady();
        // A non-positive id yields null and leaves any earlier outputTexture as it was.
        int texId = nAutoGenOutTexture(nativePtr, oritationOpt);
        if (texId <= 0) {
            return null;

        }
        // The same Texture2D is reused across calls and only given a new id and size.
        if (null == outputTexture) {
            outputTexture = new Texture2D(nativePtr);
        }

        int[] size = new int[2];
        nGetOutSize(nativePtr, size);
        // With oritationOpt true, the two size values are passed in swapped order. For example, if
        // nGetOutSize fills {720, 1280}, the texture gets 1280 and then 720.
        if (oritationOpt) {
            outputTexture.setTexture(texId, size[1], size[0], false);
        } else {
            outputTexture.setTexture(texId, size[0], size[1], false);
        }

        Tracker.getInstance().getRecorder().onAutoGenOutTexture(oritationOpt, outputTexture);
        // Callers get the shared instance, so a kept reference sees later updates and is freed by
        // release.
        return outputTexture;
    }

    public void setRenderAndFaceFlip(int renderFlip, int faceFlip) {
        ensureReady();
        nSetRenderAndFaceFlip(nativePtr, renderFlip, faceFlip);

        Tracker.getInstance().getRecorder().onSetRenderAndFaceFlip(renderFlip, faceFlip);
    }

    public void setScreenViewport(int x, int y, int width, int height) {
        ensureReady();
        nSetScreenViewport(nativePtr, x, y, width, height);

        Tracker.getInstance().getRecorder().onSetScreenViewport(x, y, width, height);
    }


    public void cleanScreen4ArWriting() {
        nCleanScreen4ArWriting(nativePtr);
    }

    /**
     * 设置分割算法的背景处理类型。
     */
    public void setSegmentBackgroundProcessType(int backgroundProcessType) {
        ensureReady();
        nSetSegmentBackgroundProcessType(nativePtr, backgroundProcessType);

        Tracker.getInstance().getRecorder().onSetSegmentBackgroundProcessType(backgroundProcessType);
    }

    public long copyNativeBuffer(long in, long out) {
        long result = nCopyNativeBuffer(nativePtr, in, out);

        Tracker.getInstance().getRecorder().onCopyNativeBuffer(in, out, result);

        return result;
    }

    public void setSegmentInfoFlipY(boolean flipY) {
        nSetSegmentInfoFlipY(nativePtr, flipY);

        Tracker.getInstance().getRecorder().onSetSegmentInfoFlipY(flipY);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Each call adds a new Texture2D to the list that release frees, so the list grows by one per
     * call until then.
     */
    public Texture2D createTexture() {
        ensureReady();
        Texture2D texture = new Texture2D(nativePtr);
        textures.add(texture);

        return texture;
    }

    /**
     * 设置分割算法性能模式
     */
    public void setSegmentPerformanceMode(int performanceMode) {
        ensureReady();
        nSetSegmentPerformanceMode(nativePtr, performanceMode);

        Tracker.getInstance().getRecorder().onSetSegmentPerformanceMode(performanceMode);
    }

    public void enableBeautyType(int param, boolean enable) {
        // Forwards with onlyForFirst false, which ends in version 0.
        enableBeautyTypeEx(param, enable, false);
    }

    /**
     * Returns false unconditionally, without asking native code.
     */
    public boolean isAlgSupported() {
        return false;
    }

    public void updateBodyShape(int param, float percent) {
        ensureReady();
        nUpdateBodyShape(nativePtr, param, percent);

        Tracker.getInstance().getRecorder().onUpdateBodyShape(param, percent);
    }

    public void enableBeautyTypeWithLevel(int beautyType, boolean enable, int level) {
        // level travels as the version argument of nEnableBeautyType, with onlyForFirst false.
        enableBeautyTypeInternal(beautyType, enable, false, level);
    }

    public void updateFaceShape(int param, float percent) {
        ensureReady();
        nUpdateFaceShape(nativePtr, param, percent);

        Tracker.getInstance().getRecorder().onUpdateFaceShape(param, percent);
    }

    /**
     * @param beautyType   美颜类型
     * @param enable       是否开启
     * @param onlyForFirst 是否对第一张脸有效
     */
    public void enableBeautyTypeEx(int beautyType, boolean enable, boolean onlyForFirst) {
        // Fixes version at 0; enableBeautyTypeWithLevel is the wrapper that passes a level
        // instead.
        int version = 0;
        enableBeautyTypeInternal(beautyType, enable, onlyForFirst, version);
    }

    public void updateInputBitmap(Bitmap bitmap) {
        ensureReady();
        ThreadGuard.check(this);

        // getByteCount sizes the heap buffer for the whole bitmap. For example, a 720 x 1280
        // ARGB_8888 bitmap at 4 bytes per pixel gives 3,686,400 bytes. The array is submitted with
        // format code 2 and with orientation, flip and rotation values all 0.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);

        // updateInputData, updateInputDataWithFlag and updateInputDataAndRunAlg each call
        // ThreadGuard.check again, so this path runs the check four times in total.
        updateInputData(byteBuffer.array(), 2,
            bitmap.getWidth(), bitmap.getHeight(), 0, 0, 0, 0);

        Tracker.getInstance().getRecorder().onUpdateInputBitmap(bitmap);
    }

    public void enableBeautyTypeInternal(int beautyType, boolean enable, boolean onlyForFirst, int version) {
        ensureReady();
        nEnableBeautyType(nativePtr, beautyType, enable, onlyForFirst,version);

        Tracker.getInstance().getRecorder().onEnableBeautyType(beautyType, enable, onlyForFirst, version);
    }

    public void updateInputData(byte[] data, int format, int width, int height,
                                int orientation, int needRotate, int flip, int rotation) {
        ThreadGuard.check(this);
        // Forwards with preMul false.
        updateInputDataWithFlag(data, format, width, height, orientation, needRotate, flip, rotation, false);
    }

    public void enableLogDebug() {
        ensureReady();
        setLogDebug(nativePtr, true);

        Tracker.getInstance().getRecorder().onEnableLogDebug();
    }

    public void updateInputDataWithFlag(byte[] data, int format, int width, int height,
                                        int orientation, int needRotate, int flip, int rotation, boolean preMul) {
        ThreadGuard.check(this);
        // Forwards with needBeauty false, so every byte-array entry point ends in
        // updateInputDataAndRunAlg.
        updateInputDataAndRunAlg(data, format, width, height, orientation, needRotate, flip, rotation, preMul, false);
    }

    /**
     * 用来描点的时候使用，关闭和打开点位描点
     *
     * @param enable 是否开启
     */
    public void enableDetectPointDebug(int detectMode, boolean enable) {
        ensureReady();
        nEnableDetectPointDebug(nativePtr, detectMode, enable);

        Tracker.getInstance().getRecorder().onEnableDetectPointDebug(detectMode, enable);
    }

    public void updateInputDataAndRunAlg(byte[] data, int format, int width, int height,
                                         int orientation, int needRotate, int flip, int rotation,
                                         boolean preMul, boolean needBeauty) {
        ensureReady();
        ThreadGuard.check(this);
        // One native call carries the whole frame description, and the tracker then receives the
        // same arguments, including the data array.
        nUpdateInputDataAndRunAlg(nativePtr, data, format, width, height, orientation, needRotate, flip, rotation, preMul, needBeauty);

        Tracker.getInstance().getRecorder().onUpdateInputDataAndRunAlg(data, format, width, height, orientation, needRotate, flip, rotation, preMul, needBeauty);
    }

    void enableEffect(int effectId, boolean visible) {
        ensureReady();
        nEnableEffect(nativePtr, effectId, visible);
    }

    public void updateOesTextureMatrix(float[] little) {
        ensureReady();
        // Uploads the matrix without drawing; renderWithOesMatrix pairs the same upload with a GL
        // reset and nRender.
        nUpdateOesTextureMatrix(nativePtr, little);

        Tracker.getInstance().getRecorder().onUpdateOesTextureMatrix(little);
    }

    @Deprecated
    public void enableFacePointDebug(boolean visible) {
        ensureReady();
        // Calls nEnableDetectPointDebug with detectMode 0, not nEnableFacePointDebug, yet reports
        // the onEnableFacePointDebug event.
        nEnableDetectPointDebug(nativePtr, 0, visible);

        Tracker.getInstance().getRecorder().onEnableFacePointDebug(visible);
    }

    public void updateInputNativeBuffer(long buffer, int format, int width, int height,
                                        int orientation, int needRotate, int flip, int rotation) {
        ensureReady();
        ThreadGuard.check(this);
        // Native-buffer counterpart of the byte-array path, with no preMul or needBeauty
        // arguments; buffer is a native address, not a Java array.
        nUpdateInputNativeBufferAndRunAlg(nativePtr, buffer, format, width, height, orientation, needRotate, flip, rotation);

        Tracker.getInstance().getRecorder().onUpdateInputNativeBuffer(buffer, format, width, height, orientation, needRotate, flip, rotation);
    }

    public float getBeautyParams(int beautyType) {
        ensureReady();
        return nGetBeautyParams(nativePtr, beautyType);
    }

    public void updateInputTextureId(int textureId) {
        ensureReady();
        // Swaps only the input texture id, with no size, GL reset or ThreadGuard check.
        nUpdateInputTextureId(nativePtr, textureId);

        Tracker.getInstance().getRecorder().onUpdateInputTextureId(textureId);
    }


    public long getNativePtr() {
        return nativePtr;
    }

    public void updateInputTextureBuffer(int sourceTexturePtr, int width, int height, boolean needBeauty) {
        ensureReady();
        // The GL reset runs before ThreadGuard.check and before the native upload-and-detect call.
        resetGlState();
        ThreadGuard.check(this);
        nUpdateInputTextureBufferAndRunAlg(nativePtr, sourceTexturePtr, width, height, needBeauty);

        Tracker.getInstance().getRecorder().onUpdateInputTextureBuffer(sourceTexturePtr, width, height, needBeauty);
    }

    long getRenderThreadId() {
        return renderThreadId;
    }

    public void updateOutTextureSize(int texId, int width, int height) {
        // Forwards with preMultiplied false.
        updateOutTexture(texId, width, height, false);
    }

    public long getLicenseExpirationTime() {
        // Reads the pointer through getNativePtr without ensureReady and returns the native value
        // as is.
        return nGetLicenseExpirationTime(getNativePtr());
    }

    public void updateOutTexture(int textureName, int width, int height, boolean preMultiplied) {
        ensureReady();
        // preMultiplied is passed into the native parameter named needBeauty.
        nUpdateOutTexture(nativePtr, textureName, width, height, preMultiplied);

        Tracker.getInstance().getRecorder().onUpdateOutTexture(textureName, width, height, preMultiplied);
    }

    boolean isEffectEnable(int color) {
        ensureReady();
        return nIsEffectEnable(nativePtr, color);
    }

    boolean isEffectExit(int color) {
        ensureReady();
        return nIsEffectExit(nativePtr, color);
    }

    /**
     * Except nInit and nAllocateNativeBuffer, each native method here takes a long first.
     * nInitWithEnginePtr gets an existing engine pointer and nReleaseNativeBuffer gets a buffer
     * address, while the callers of the rest pass nativePtr.
     */
    private native long nInitWithEnginePtr(long instancePtr, Context context, QueenConfig queenConfig);

    private native long nInit(Context context, QueenConfig queenConfig);

    private native void setLogDebug(long ptr, boolean enable);

    private native void nRelease(long ptr);

    private native boolean nAddMaterial(long ptr, String materialDir);

    private native boolean nRemoveMaterial(long ptr, String materialDir);

    private native void nReleaseNativeBuffer(long ptr);

    private native long nAllocateNativeBuffer(byte[] buffer);

    private native long nCopyNativeBuffer(long ptr, long in, long out);

    private native void nSetCurrentPts(long ptr, long pts);

    private native void nUpdateOesTextureMatrix(long ptr, float[] little);

    private native void nEnableFacePointDebug(long ptr, boolean visible);

    private native void nUpdateInputDataAndRunAlg(long ptr, byte[] buffer, int format, int w, int h, int orientation,
                                                  int needRotate, int flip, int rotation, boolean preMul, boolean needBeauty);

    private native void nUpdateInputNativeBufferAndRunAlg(long ptr, long nativeBuffer, int format, int w, int h,
                                                          int orientation, int needRotate, int flip, int rotation);

    private native void nUpdateInputTextureId(long ptr, int inTexId);

    private native void nUpdateInputTextureBufferAndRunAlg(long ptr, int inTexId, int w, int h, boolean needBeauty);

    private native void nUpdateOutTexture(long ptr, int outTexId, int w, int h, boolean needBeauty);

    private native void nResetAllGLState(long ptr);

    private native void nUpdateBodyShape(long ptr, int shape, float value);

    private native void nUpdateFaceShape(long ptr, int shape, float value);

    private native float nGetBeautyParams(long ptr, int param);

    private native int nRender(long ptr);

    private native void nEnableBeautyType(long ptr, int param, boolean active, boolean onlyForFirst, int version);

    private native void nEnableEffect(long ptr, int effectType, boolean enable);

    private native void nSetInputFlip(long ptr, int flipState);

    private native void nSetInputTexture(long ptr, int texId, int width, int height, boolean needBeauty);

    private native void nSetEffect(long ptr, int effectType);

    private native boolean nIsEffectEnable(long ptr, int effectType);

    private native boolean nIsEffectExit(long ptr, int effectType);

    private native void nSetFilter(long ptr, String lutImagePath, boolean uWhite);

    private native void nSetMakeupAlpha(long ptr, int type, float alpha, float alpha2);

    private native void nSetMakeupImage(long ptr, int type, String[] makeupPaths, int width, int height);

    private native void nSetHairColor(long ptr, float red, float green, float blue);

    private native void nSetBeautyParams(long ptr, int param, float intensity);

    private native void nSetGreenScreen(long ptr, String imagePath, boolean stretchMode, float similarityValue, boolean fitScreenMode);

    private native void nSetOutputRect(long ptr, int x, int y, int w, int h);

    private native void nSetScreenViewport(long ptr, int x, int y, int w, int h);

    private native int nAutoGenOutTexture(long ptr, boolean isVerticalMirror);

    /**
     * Fills the caller's int array; autoGenOutTexture passes a two-element array and reads both
     * slots.
     */
    private native void nGetOutSize(long ptr, int[] params);

    private native void nSetRenderAndFaceFlip(long ptr, int renderFlip, int faceFlip);

    private native void nSetPureColorToBackground(long ptr, String colorStr, int duration, float alphaval);

    private native void nSetPowerSaving(long ptr, boolean enable);

    private native void nRemoveOutTexture(long ptr);

    private native void nSetAlgAsych(long ptr, int detectType, boolean isAsyn);

    private native void nSetAlgResourcePath(long ptr, int detectType, String resPath);

    private native void nSetAlgFrameInterval(long ptr, int detectType, int interval);

    private native void nSetArWriting(long ptr, boolean support, int format);

    private native void nCleanScreen4ArWriting(long ptr);

    private native void nSetSegmentBackgroundProcessType(long ptr, int type);

    private native long nGetLicenseExpirationTime(long ptr);

    private native void nSetSegmentInfoFlipY(long ptr, boolean flipY);

    private native void nSetSegmentPerformanceMode(long ptr, int type);

    private native void nEnableDetectPointDebug(long ptr, int detectMode, boolean enable);

    private native void nSetAISegmentForegroundPadding(long ptr, int value);

}
