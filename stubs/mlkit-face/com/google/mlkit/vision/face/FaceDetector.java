/*
 * Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served): the detector.
 * process(image) finds no face in a blank (single-colour) picture and one face in any other picture;
 * the result comes as an already finished play-services Task, like the real detector's.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FaceDetector implements Closeable {

    FaceDetector(FaceDetectorOptions options) {
    }

    public Task<List<Face>> process(InputImage image) {
        List<Face> faces = new ArrayList<>();
        if (!isBlank(image)) {
            faces.add(new Face());
        }
        return Tasks.forResult(faces);
    }

    private static boolean isBlank(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap != null) {
            int first = bitmap.getPixel(0, 0);
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    if (bitmap.getPixel(x, y) != first) {
                        return false;
                    }
                }
            }
            return true;
        }
        ByteBuffer buffer = image.getByteBuffer();
        if (buffer == null || buffer.limit() == 0) {
            return true;
        }
        byte first = buffer.get(0);
        for (int i = 1; i < buffer.limit(); i++) {
            if (buffer.get(i) != first) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() {
    }
}
