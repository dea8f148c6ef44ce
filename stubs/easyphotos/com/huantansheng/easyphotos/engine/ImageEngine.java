/*
 * Stand-in for EasyPhotos' image engine contract (com.huantansheng.easyphotos.engine.ImageEngine;
 * EasyPhotos is not served). The album picker loads its thumbnails through the engine the app
 * hands it (MediaPickUtil.getImageEngine()).
 */
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadPhoto(Context context, Uri uri, ImageView imageView);

    void loadGifAsBitmap(Context context, Uri gifUri, ImageView imageView);

    void loadGif(Context context, Uri gifUri, ImageView imageView);

    Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception;
}
