/*
 * Stand-in for the Aliyun Queen SDK's Texture2D (not served): a GL texture of the native engine.
 * Only the members QueenEngine calls; with no native engine it holds only its id and size.
 */
package com.aliyun.android.libqueen;

import android.graphics.Bitmap;

public class Texture2D implements NativeResource {

    private final long enginePtr;
    private int textureId;
    private int width;
    private int height;

    public Texture2D(long enginePtr) {
        this.enginePtr = enginePtr;
    }

    public void loadBitmap(Bitmap bitmap) {
        updateBitmap(bitmap);
    }

    public void updateBitmap(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public void setTexture(int textureId, int width, int height, boolean own) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }

    public int getTextureId() {
        return textureId;
    }

    @Override
    public void release() {
        textureId = 0;
    }
}
