package com.lanlatec.ttmj.activity;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric's own shadow of MediaStore.Images.Media.getBitmap hands back an empty 100x100 bitmap;
 * this one decodes the picture as the framework does (open the stream, decode it), so ML Kit's
 * InputImage.fromFilePath sees the real picture.
 */
@Implements(MediaStore.Images.Media.class)
public class DeviceMediaStoreImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream input = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
