package com.renvozo.openad.data.bean.material;

import java.io.Serializable;

/** A picture or video of an ad: its url, file size and pixel size. */
public class MTMedia implements Serializable {

    protected String url;
    protected int size;
    protected int width;
    protected int height;

    public String getUrl() {
        return url;
    }

    public int getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{url='" + url + "', size=" + size + ", width=" + width + ", height=" + height + '}';
    }
}
