/*
 * Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served): the entry point
 * that hands out detectors.
 */
package com.google.mlkit.vision.face;

public class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient() {
        return new FaceDetector(new FaceDetectorOptions.Builder().build());
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
