/*
 * Declares the playback-strategy contract: initialisation and refresh, per-network-quality
 * transfer settings and retry-scaled timeouts, hardware decoding choices and variant selection.
 * StrategyConfig carries the values with built-in defaults. Its NetworkConfig holds one set of
 * transfer settings plus an hour window parsed lazily from timeRange.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.speed;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.VideoCodecConfig;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.ConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.FileBean;
import com.renvozo.openad.common.util.LogUtils;

import java.util.LinkedList;

public interface VideoStrategy {
    /**
     * Refreshes the A/B codes and may request a new strategy. In StrategyImpl, the request happens
     * only when the codes changed, forceRequest is true and init has run.
     */
    void updateStrategy(String abCodes, boolean forceRequest,
                        ConnectionFactory provider, boolean localTest);

    int getRetry();

    long getDefaultBytesDownloadOnce();

    long getBytesDownloadOnce(boolean isNetHigh);

    int getDefaultBufferFrames();

    int getBufferFrames(boolean isNetHigh);

    /**
     * retryCount scales the base timeout; StrategyImpl returns the base for 0 and a clamped value
     * otherwise.
     */
    long getConnectTimeout(boolean isNetHigh, int retryCount);

    long getSocketTimeout(boolean isNetHigh, int retryCount);

    String getVideoCodec();

    boolean isH264HardDecodingSupported();

    boolean isH265HardDecodingSupported();

    String getH264HardCodec();

    String getH265HardCodec();

    long getPreDownloadBytes();

    long getPreDownloadTimeout();

    int getPreDownloadQueue();

    /**
     * Ready once init has run (a prepared player may use the cache).
     */
    boolean isPreparedReady();

    /**
     * Ready for a player that is not prepared yet: init has run and the strategy is in fast mode.
     */
    boolean isUnpreparedReady();

    long getChaosConnectTimeout(); // 乱串场景的连接超时时间

    long getChaosSocketTimeout(); // 乱串场景的读取超时时间

    /**
     * StrategyImpl reads codecLimits index 0 as the H265 limit and index 1 as the H264 limit, and
     * treats h265Retry as a count of H265 failures compared with the strategy's threshold.
     */
    FileBean chooseBestFile(int speedKbs, int h265Retry, int[] codecLimits, FileBean[] fileBeans);

    void init(Context context, ConnectionFactory httpConnectFactory,
              boolean isTest, String abCodes);

    /**
     * Defaults apply until a strategy is loaded; StrategyImpl replaces the whole object rather
     * than editing its fields.
     */
    class StrategyConfig {
        public static final int MODE_DEFAULT = 0;
        public static final int MODE_FAST = 1;

        public String videoCodec = "H264";
        /**
         * Divisor applied to the measured speed to get a target bitrate; parsing keeps it at 1 or
         * more.
         */
        public int speedRate = 2;
        /**
         * Highest H265 failure count at which H265 stays allowed.
         */
        public int h265Retry = 5;
        public int strategyMode = MODE_DEFAULT;  // 0:default; 1:fast;

        public boolean h264HardDecoding = false;  // 是否支持H264硬解
        public boolean h265HardDecoding = false;  // 是否支持H265硬解
        public String h264HardCodec = null;         // 硬解H264的编码器名称
        public String h265HardCodec = null;         // 硬解H265的编码器名称

        public long chaosConnectTimeout = 1200;   // 乱串场景的连接超时时间 ms
        public long chaosSocketTimeout = 1000;    // 乱串场景的读取超时时间 ms

        public NetworkConfig defaultNetwork = new NetworkConfig();
        /**
         * The normal slots start with 3000 ms connect and 5000 ms socket timeouts; the others use
         * 2000 ms for both.
         */
        public NetworkConfig defaultNormalNetwork = new NetworkConfig(3000, 5000);
        public NetworkConfig highNetwork = new NetworkConfig();
        public NetworkConfig highNormalNetwork = new NetworkConfig(3000, 5000);

        public boolean isDefaultMode() {
            return MODE_DEFAULT == strategyMode;
        }

        public boolean isFastMode() {
            return MODE_FAST == strategyMode;
        }

        /**
         * True when the configured video codec is H265 according to VideoCodecConfig; StrategyImpl
         * uses it as the first gate for allowing H265 variants.
         */
        public boolean supportsHardwareCodec() {
            return VideoCodecConfig.isH265(videoCodec);
        }

        public static class NetworkConfig {
            public static final int RETRY_FIXED = 0;
            public static final int RETRY_LINEAR = 1;
            public static final int RETRY_EXPONENTIAL = 2;

            public int bufferFrames = 300;
            /**
             * 2097152 bytes is 2 MiB per download; preDownloadBytes of 524288 is 512 KiB.
             */
            public long bytesDownloadOnce = 2097152L;
            public long connectTimeout = 2000;
            public long socketTimeout = 2000;
            public int retry = 3;
            public int retryStrategy = RETRY_FIXED;
            public long preDownloadBytes = 524288L;
            public long preDownloadTimeout = 1000L;
            public int preDownloadQueue = 5;
            /**
             * Comma-separated inclusive hour ranges; the default covers the whole day.
             */
            public String timeRange = "0-23";

            /**
             * Bounds that adjustTimeout applies to every retried timeout.
             */
            public static final long MIN_TIMEOUT = 1000;
            public static final long MAX_TIMEOUT = 20000;
            /**
             * Hours expanded from timeRange on first use; an empty list means they have not been
             * expanded yet.
             */
            private volatile LinkedList<Integer> allowedHours = new LinkedList<Integer>();

            public NetworkConfig(long connectTimeout, long socketTimeout) {
                this.connectTimeout = connectTimeout;
                this.socketTimeout = socketTimeout;
            }

            public NetworkConfig() {
            }

            public boolean isRetryFixed() {
                return retryStrategy == RETRY_FIXED;
            }

            public boolean isRetryLinear() {
                return retryStrategy == RETRY_LINEAR;
            }

            public boolean isRetryExponential() {
                return retryStrategy == RETRY_EXPONENTIAL;
            }

            /**
             * Expands each "start-end" period into its hours once, then answers by lookup. A
             * period without exactly one dash, or with non-numbers, is skipped. A reversed period
             * such as "22-2" adds no hours, so a window crossing midnight must be written as
             * "22-23,0-2". Changing timeRange after the hours are cached has no effect. If nothing
             * expands, parsing repeats on every call and the answer is false.
             */
            public boolean isInTimeRange(int currentHour) {
                if (allowedHours.isEmpty() && !TextUtils.isEmpty(timeRange)) {
                    String[] periods = timeRange.split(",");
                    for (String period : periods) {
                        String[] startEnd = period.split("-");
                        if (startEnd.length == 2) {
                            try {
                                int startHour = Integer.valueOf(startEnd[0]);
                                int endHour = Integer.valueOf(startEnd[1]);

                                for (int hour = startHour; hour <= endHour; hour++) {
                                    allowedHours.push(hour);
                                }
                            } catch (Throwable e) {
                                LogUtils.e("isInTimeRange error ", e);
                            }
                        }
                    }
                }
                return allowedHours.contains(currentHour);
            }

        }

        /**
         * Shows the codec, rate, retry, mode and decoder fields only; the network slots and chaos
         * timeouts are left out.
         */
        @Override
        public String toString() {
            return "{videoCodec:" + videoCodec +
                    ",rate:" + speedRate +
                    ",retry:" + h265Retry +
                    ",mode:" + strategyMode +
                    ",isSupportH264HardDecode:" + h264HardDecoding +
                    ",isSupportH265HardDecode:" + h265HardDecoding +
                    ",H264HardCodec:" + h264HardCodec +
                    ",H265HardCodec:" + h265HardCodec + "}";
        }
    }

}
