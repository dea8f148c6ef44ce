/*
 * Video material that adds a duration to the url, size, width and height fields it inherits from
 * MTMedia. convert2MTVideo copies the protobuf Video message of a bid response through the
 * Builder. The private constructor then writes the inherited fields directly, so MTMedia must keep
 * them reachable from subclasses.
 */
package com.renvozo.openad.data.bean.material;

import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass;

import java.io.Serializable;

/**
 * description:视频素材
 */
public class MTVideo extends MTMedia implements Serializable {

    private long duration;

    /**
     * Returns null only for a null message. All five values are copied as they stand, and the
     * duration is passed on without any unit conversion.
     */
    public static MTVideo convert2MTVideo(SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.Video videoBean){
        if(videoBean == null){
            return null;
        }
        return MTVideo.newBuilder().duration(videoBean.getDuration())
                .height(videoBean.getHeight())
                .width(videoBean.getWidth())
                .size(videoBean.getSize())
                .url(videoBean.getUrl())
                .build();
    }
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder fields never set arrive here as 0, or as null for the url.
     */
    private MTVideo(Builder builder) {
        url = builder.url;
        size = builder.size;
        width = builder.width;
        height = builder.height;
        this.duration = builder.duration;
    }


    public long getDuration() {
        return duration;
    }

    public static final class Builder {
        private String url;
        private int size;
        private int width;
        private int height;
        private long duration;

        private Builder() {
        }


        public Builder duration(long val) {
            duration = val;
            return this;
        }

        public Builder height(int val) {
            height = val;
            return this;
        }

        public Builder size(int val) {
            size = val;
            return this;
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder width(int val) {
            width = val;
            return this;
        }

        public MTVideo build() {
            return new MTVideo(this);
        }
    }
}
