/*
 * Describes one ad request slot: its position id, viewer targeting (gender, age range, keywords),
 * wanted material and ad size, orientation, half-screen flag and video playback options. An
 * instance is made only through the nested Builder, whose constructor takes the position id.
 * build() copies every Builder field into a new MtAdSlot, which has getters but no setters. The
 * AGE and GENDER enums exist so the Builder can turn a choice into the int the slot stores, with
 * null mapped to UNKNOWN (0). Orientation defaults to PORTRAIT in both Builder and slot.
 */
package com.renvozo.openad.data.bean;

import com.renvozo.openad.data.bean.adn.AdSize;
import com.renvozo.openad.data.bean.adn.ImageSize;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class MtAdSlot {

    /**
     * Default PORTRAIT (2); overwritten by the Builder's value in the constructor.
     */
    @MTOrientation
    private int orientation = MTOrientation.PORTRAIT;

    private String adPositionId;
    /**
     * Holds GENDER.getValue() rather than the enum, so 0 means unknown or unset, 1 male and 2
     * female.
     */
    private int gender;
    /**
     * Holds AGE.getValue(): 0 unknown or unset, up to 5 for OTHER.
     */
    private int ageRange;
    private List<String> keywords;
    private ImageSize materialSize;
    private AdSize adSize; // 用于指定图片或Feed/视频自渲染广告尺寸
    private boolean halfScreen; // 用于标注Banner为半屏
    private Video video; // 用于控制主图自渲染视频的行为

    /**
     * Copies each field from the Builder. Keywords, sizes and the Video object are stored by
     * reference, so changing them after build() changes this slot too.
     */
    private MtAdSlot(Builder builder) {
        this.adPositionId = builder.adPositionId;
        gender = builder.gender;
        ageRange = builder.ageRange;
        keywords = builder.keywords;
        orientation = builder.orientation;
        materialSize = builder.materialSize;
        adSize = builder.adSize;
        halfScreen = builder.halfScreen;
        video = builder.video;
    }

    public String getAdPositionId() {
        return adPositionId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public int getAgeRange() {
        return ageRange;
    }

    public int getGender() {
        return gender;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public ImageSize getMaterialSize() {
        return materialSize;
    }

    public int getOrientation() {
        return orientation;
    }

    public Video getVideo() {
        return video;
    }

    public boolean isHalfScreen() {
        return halfScreen;
    }

    /**
     * Kept at runtime; marks an int parameter or field as expected to be LANDSCAPE (1) or PORTRAIT
     * (2). The compiler does not enforce it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface MTOrientation {
        int LANDSCAPE = 1;
        int PORTRAIT = 2;
    }

    /**
     * Mutable playback options: both flags default to false until set. The slot holds the same
     * object passed to Builder.video().
     */
    public static class Video {

        private boolean autoPlay;
        private boolean mutePlay;

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public boolean isMutePlay() {
            return mutePlay;
        }

        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        public void setMutePlay(boolean mutePlay) {
            this.mutePlay = mutePlay;
        }
    }

    public static final class Builder {

        @MTOrientation
        private int orientation = MTOrientation.PORTRAIT;
        private String adPositionId;
        private int gender;

        private int ageRange;
        private List<String> keywords;
        private ImageSize materialSize;
        private AdSize adSize;
        private boolean halfScreen;
        private Video video;

        /**
         * The position id is the only value passed up front; every other field keeps its default
         * unless its setter is called.
         */
        public Builder(String adPositionId) {
            this.adPositionId = adPositionId;
        }

        public Builder adSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        /**
         * Turns the enum into its int code, for example UNDER24 gives 2. Passing null stores
         * AGE.UNKNOWN's 0, the same value as never calling this method.
         */
        public Builder ageRange(AGE ageRange) {
            this.ageRange = ageRange == null ? AGE.UNKNOWN.getValue() : ageRange.getValue();
            return this;
        }

        public MtAdSlot build() {
            return new MtAdSlot(this);
        }

        /**
         * Same mapping as ageRange: FEMALE gives 2, and null gives GENDER.UNKNOWN's 0.
         */
        public Builder gender(GENDER gender) {
            this.gender = gender == null ? GENDER.UNKNOWN.getValue() : gender.getValue();
            return this;
        }

        public Builder halfScreen(boolean halfScreen) {
            this.halfScreen = halfScreen;
            return this;
        }

        public Builder keywords(List<String> keywords) {
            this.keywords = keywords;
            return this;
        }

        public Builder materialSize(ImageSize materialSize) {
            this.materialSize = materialSize;
            return this;
        }

        /**
         * Stores the int as given; nothing rejects values other than 1 or 2.
         */
        public Builder orientation(@MTOrientation int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder video(Video video) {
            this.video = video;
            return this;
        }
    }

    public enum AGE {
        UNKNOWN(0), UNDER17(1), UNDER24(2), UNDER34(3), UNDER44(4), OTHER(5);

        private int value;

        AGE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum GENDER {
        UNKNOWN(0), MALE(1), FEMALE(2);

        private int value;

        GENDER(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
