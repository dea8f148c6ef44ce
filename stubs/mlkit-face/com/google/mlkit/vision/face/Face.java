/*
 * Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served): a detected face.
 * The app only counts the faces found, so this holds nothing.
 */
package com.google.mlkit.vision.face;

public class Face {
    Face() {
    }
}
