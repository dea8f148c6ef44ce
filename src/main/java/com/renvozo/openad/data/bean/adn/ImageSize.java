/*
 * Immutable, serializable width and height of an image. The constructor accepts any int, including
 * zero or negative values, and stores it unchanged.
 */
package com.renvozo.openad.data.bean.adn;

import java.io.Serializable;

public class ImageSize implements Serializable {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "ImageSize{width=" + width + ", height=" + height + '}';
    }
}
