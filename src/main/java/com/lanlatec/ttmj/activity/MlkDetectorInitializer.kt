/*
 * Each invoke returns a new ML Kit face detector client.
 */
package com.lanlatec.ttmj.activity

import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

/**
 * 人脸检测
 */
internal object MlkDetectorInitializer : () -> FaceDetector {
    override fun invoke() : FaceDetector {
        // No builder options are set, so the detector uses ML Kit's default mode, landmark and
        // classification settings.
        val mlkDetectorOpts : FaceDetectorOptions = FaceDetectorOptions.Builder()
                .build()
        return FaceDetection.getClient(mlkDetectorOpts)
    }
}
