/*
 * Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served): detector options.
 * The app builds them with no settings, so the builder only builds.
 */
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    FaceDetectorOptions() {
    }

    public static class Builder {
        public Builder() {
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
