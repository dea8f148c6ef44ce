/*
 * Mutable holder for the URLs and metadata of one item to play. The play URL is used when present,
 * and the cache URL and original URL serve as lookup keys. Fields not set through a setter stay
 * null or zero.
 */
package com.renvozo.chaos.player;

public class PlayerSource {

        private String playUrl;
        private String cacheUrl;
        private String originalUrl;
        private long duration;
        private String key;

        /**
         * The first argument is stored as originalUrl, not key. key and cacheUrl stay null until
         * their setters are called.
         */
        public PlayerSource(String key, String playUrl) {
            this.originalUrl = key;
            this.playUrl = playUrl;
        }


        public String getPlayUrl() {
            return playUrl;
        }

        public String getCacheUrl() {
            return cacheUrl;
        }

        public String getOriginalUrl() {
            return originalUrl;
        }

        public long getDuration() {
            return duration;
        }

        public String getKey() {
            return key;
        }

        public void setPlayUrl(String playUrl) {
            this.playUrl = playUrl;
        }

        public void setCacheUrl(String cacheUrl) {
            this.cacheUrl = cacheUrl;
        }

        public void setOriginalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setKey(String key) {
            this.key = key;
        }

    }
