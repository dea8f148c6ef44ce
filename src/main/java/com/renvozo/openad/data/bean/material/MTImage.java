/*
 * An MTMedia that can only be made through its Builder. newBuilder gives an empty builder, the
 * setters chain, and build copies the four current values into a new image.
 */
package com.renvozo.openad.data.bean.material;

import java.io.Serializable;

public class MTImage extends MTMedia implements Serializable {

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Private, so newBuilder().build() is the only way to make one. Any value never set stays null
     * for url and 0 for the numbers.
     */
    private MTImage(Builder builder) {
        url = builder.url;
        size = builder.size;
        width = builder.width;
        height = builder.height;
    }

    public static final class Builder {
        private String url;
        private int size;
        private int width;
        private int height;

        private Builder() {
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder size(int val) {
            size = val;
            return this;
        }

        public Builder width(int val) {
            width = val;
            return this;
        }

        public Builder height(int val) {
            height = val;
            return this;
        }

        /**
         * Each call makes a new image from the builder's current values, so one builder can
         * produce several images.
         */
        public MTImage build() {
            return new MTImage(this);
        }
    }
}
