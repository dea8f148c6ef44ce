/*
 * Stand-in for the Aliyun Queen SDK's usage tracker (util.stats.Tracker, not served): the SDK
 * records each engine call for its statistics; this stand-in records nothing. Only the calls
 * QueenEngine makes.
 */
package com.aliyun.android.libqueen.util.stats;

/**
 * A single static Tracker instance holds one Recorder, and getRecorder returns that same Recorder
 * on every call. Each Recorder hook accepts any arguments, including none or a null array, and
 * returns without reading or storing them, so hooks can be called in any order.
 */
public class Tracker {

    private static final Tracker INSTANCE = new Tracker();

    private final Recorder recorder = new Recorder();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public static class Recorder {

        public void onInitStart(Object... args) {
        }

        public void onInit(Object... args) {
        }

        public void onRelease(Object... args) {
        }

        public void onReleaseNativeBuffer(Object... args) {
        }

        public void onRemoveMaterial(Object... args) {
        }

        public void onRenderStart(Object... args) {
        }

        public void onRender(Object... args) {
        }

        public void onRenderWithOesMatrixStart(Object... args) {
        }

        public void onRenderWithOesMatrix(Object... args) {
        }

        public void onResetGlState(Object... args) {
        }

        public void onSetAISegmentForegroundPadding(Object... args) {
        }

        public void onSetAlgAsync(Object... args) {
        }

        public void onSetArWriting(Object... args) {
        }

        public void onSetBeautyParams(Object... args) {
        }

        public void onSetFilter(Object... args) {
        }

        public void onSetGreenScreen(Object... args) {
        }

        public void onSetInputBitmap(Object... args) {
        }

        public void onSetInputFlip(Object... args) {
        }

        public void onSetInputTexture(Object... args) {
        }

        public void onSetMakeupAlpha(Object... args) {
        }

        public void onSetMakeupImage(Object... args) {
        }

        public void onAddMaterial(Object... args) {
        }

        public void onSetOutputRect(Object... args) {
        }

        public void onAllocateNativeBuffer(Object... args) {
        }

        public void onSetPowerSaving(Object... args) {
        }

        public void onAutoGenOutTexture(Object... args) {
        }

        public void onSetRenderAndFaceFlip(Object... args) {
        }

        public void onSetScreenViewport(Object... args) {
        }

        public void onSetSegmentBackgroundProcessType(Object... args) {
        }

        public void onCopyNativeBuffer(Object... args) {
        }

        public void onSetSegmentInfoFlipY(Object... args) {
        }

        public void onSetSegmentPerformanceMode(Object... args) {
        }

        public void onUpdateBodyShape(Object... args) {
        }

        public void onUpdateFaceShape(Object... args) {
        }

        public void onUpdateInputBitmap(Object... args) {
        }

        public void onEnableBeautyType(Object... args) {
        }

        public void onEnableLogDebug(Object... args) {
        }

        public void onEnableDetectPointDebug(Object... args) {
        }

        public void onUpdateInputDataAndRunAlg(Object... args) {
        }

        public void onUpdateOesTextureMatrix(Object... args) {
        }

        public void onEnableFacePointDebug(Object... args) {
        }

        public void onUpdateInputNativeBuffer(Object... args) {
        }

        public void onUpdateInputTextureId(Object... args) {
        }

        public void onUpdateInputTextureBuffer(Object... args) {
        }

        public void onUpdateOutTexture(Object... args) {
        }
    }
}
