/*
 * Collects per-playback statistics from PlayStatsListener events into fields and writes them into
 * a report map. It also provides static helpers that describe the device's video decoder.
 * onPlayStart stamps the start time. onBufferingStart opens a timed interval, which onBufferingEnd
 * or onPlayStopped closes into either the seek list or the buffer list. Position updates add
 * forward progress to the total play time, and errors are stored with their second. fillReport
 * always writes a fixed set of keys and adds times and lists only when positive or non-empty.
 * collectCodecInfo finds the first decoder for a MIME type and serializes its name, its profile
 * and level names, and, on Lollipop and later, bitrate, height and 720p/1080p limits.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.SystemClock;
import android.util.Pair;
import android.util.Range;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.DispatchUrlBuilder;
import com.renvozo.openad.common.util.LogUtils;

import playstats.PlayStatsListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayStatsCollector implements PlayStatsListener {
    /**
     * Values reported as player_status; state starts at -1 until the first event sets one.
     */
    private static final int     STATE_OPEN         = 0;
    private static final int     STATE_BUFFERING    = 1;
    private static final int     STATE_SEEK         = 2;
    private static final int     STATE_PLAYING      = 3;
    private static final int     STATE_ERROR        = 4;

    /**
     * Starts as TYPE_PLAY (1); onError changes it to 2.
     */
    private              int     type               = PlayStatsCallback.TYPE_PLAY;
    private              String  videoId;
    private              String  url;
    /**
     * mediaTime and playTime are in seconds, connectTime in milliseconds; -1 means unset, and
     * fillReport drops any value that is not positive.
     */
    private              int     mediaTime          = -1;
    private              int     playTime           = -1;
    private              int     connectTime        = -1;
    /**
     * Milliseconds from onPlayStart to onPlayStopped; 0 when no start was recorded.
     */
    private              int     stayTime;
    /**
     * Each pair is (position in seconds, stall duration in ms).
     */
    private              ArrayList<Pair<Integer, Integer>> bufferTimes = new ArrayList<Pair<Integer, Integer>>();
    /**
     * Each pair is (seek position in seconds, stall duration in ms).
     */
    private              ArrayList<Pair<Integer, Integer>> seekTimes   = new ArrayList<Pair<Integer, Integer>>();
    /**
     * Each pair is (error time in seconds, error text).
     */
    private              ArrayList<Pair<Integer, String>>  errorInfos  = new ArrayList<Pair<Integer, String>>();
    private              int     state = -1;
    /**
     * Milliseconds summed only from forward moves of the play position.
     */
    private              long    totalPlayTime  = 0;
    private              long    startTime      = -1;
    /**
     * elapsedRealtime of the open buffering interval, or -1 when none is open.
     */
    private              long    bufferStartTime= -1;
    private              int     bufferPosition;
    /**
     * Updated by every onPositionChanged, so after any update with a media time of 1000 ms or
     * more, the next closed interval counts as a seek.
     */
    private              int     seekPosition   = -1;
    /**
     * Play position in milliseconds from the last onPositionChanged. onRestart resets it to 0.
     */
    private              long    lastPosition   = 0;
    private              int     vdecType       = 0;

    /**
     * Closes the open interval, if any. Example: buffering starts at 12500 ms, so bufferPosition
     * is 12. If onBufferingEnd arrives 800 ms later with seekPosition -1, (12, 800) goes to
     * bufferTimes and state becomes PLAYING. Closing from onPlayStopped with seekPosition 30 adds
     * (30, duration) to seekTimes and sets SEEK. Both positions are reset afterwards.
     */
    private void endInterval(boolean success) {
        if (bufferStartTime == -1) {
            return;
        }
        final int duration = (int)(SystemClock.elapsedRealtime() - bufferStartTime);
        bufferStartTime = -1;
        if (seekPosition > 0) {
            seekTimes.add(new Pair<Integer, Integer>(seekPosition, duration));
        } else {
            bufferTimes.add(new Pair<Integer, Integer>(bufferPosition, duration));
        }
        state = success ? (seekPosition > 0 ? STATE_SEEK : STATE_BUFFERING) : STATE_PLAYING;
        seekPosition = -1;
        bufferPosition = -1;
    }

    /**
     * Adds only the gain over lastPosition, without updating it; callers set lastPosition.
     * Example: lastPosition 4000 and playPosition 6500 add 2500, while playPosition 3000 adds
     * nothing.
     */
    private void accumulatePlayTime(long playPosition) {
        if (playPosition > lastPosition) {
            totalPlayTime += playPosition - lastPosition;
        }
    }


    /**
     * 播放错误数据
     */
    @Override
    public void onError(long time, String error) {
        // Milliseconds are truncated to seconds, so 65432 is stored as 65; every error appends a
        // new entry.
        type = 2;
        errorInfos.add(new Pair<Integer, String>((int)(time / 1000), error));
        state = STATE_ERROR;
    }

    @Override
    public void setVideoInfo(String vid, String url) {
        this.videoId = vid;
        this.url = url;
    }

    @Override
    public void onPlayStart() {
        // Base time for connectTime and stayTime.
        startTime = SystemClock.elapsedRealtime();
        state = STATE_OPEN;
    }



    @Override
    public void onBufferingStart(long position) {
        // Replaces any start already open, so only the latest buffering start is timed.
        bufferStartTime = SystemClock.elapsedRealtime();
        bufferPosition = (int) (position / 1000);
        state = STATE_BUFFERING;
    }

    @Override
    public void onBufferingEnd() {
        // An interval closed here leaves the state PLAYING.
        endInterval(false);
    }


    @Override
    public void onFirstFrame(int vdec_type) {
        // Measured only once per collector and only after onPlayStart. Example: start at 10000 ms
        // and first frame at 10750 ms give connectTime 750.
        if (startTime != -1 && connectTime == -1) {
            connectTime = (int)(SystemClock.elapsedRealtime() - startTime);
            state = STATE_PLAYING;
            vdecType = vdec_type;
        }
    }

    @Override
    public void onRestart(long playPosition) {
        // Counts progress up to the restart, then resets lastPosition, so the next pass is counted
        // again from 0. Example: lastPosition 9000 and a restart at 10000 add 1000.
        accumulatePlayTime(playPosition);
        if (LogUtils.isEnabled) {
            LogUtils.d("onRestart " + playPosition + " " + totalPlayTime + " " + lastPosition);
        }
        lastPosition = 0;
    }

    @Override
    public void onPlayStopped(long mediaTime, long playTime) {
        // Progress is added before the interval closes; a stall still open at stop is closed with
        // the SEEK or BUFFERING state.
        accumulatePlayTime(playTime);
        endInterval(true);
        this.mediaTime = (int) (mediaTime / 1000);
        this.playTime = (int) (playTime / 1000);
        // Example: started at 10000 ms and stopped at 40000 ms, stayTime is 30000.
        stayTime = startTime > 0 ? (int)(SystemClock.elapsedRealtime() - startTime) : 0;
        if (LogUtils.isEnabled) {
            LogUtils.d("onStopPlay " + mediaTime + " " + playTime + "  " + lastPosition + " " + totalPlayTime + " " + stayTime + " " + connectTime);
        }
    }

    @Override
    public void onPositionChanged(long mediaTime,long playTime) {
        // Adds progress against the previous lastPosition before replacing it; reversing these
        // lines would always add nothing.
        seekPosition = (int) (mediaTime / 1000);
        accumulatePlayTime(playTime);
        lastPosition = playTime;
    }


    /**
     * type, vid, url, player_status and vdec_type are always written, and vid and url stay null
     * without setVideoInfo. total_play_time is converted to whole seconds, so 125400 ms becomes
     * 125. The lists are serialized by DispatchUrlBuilder.listToJson.
     */
    public void fillReport(HashMap<String, Object> report) {
        report.put("type", type);
        report.put("vid", videoId);
        report.put("url", url);
        if (mediaTime > 0) {
            report.put("media_time", mediaTime);
        }
        if (playTime > 0) {
            report.put("play_time", playTime);
        }
        if (connectTime > 0) {
            report.put("connect_time", connectTime);
        }
        if (stayTime > 0) {
            report.put("stay_time", stayTime);
        }
        if (bufferTimes.size() > 0) {
            report.put("buffer_time", DispatchUrlBuilder.listToJson(bufferTimes));
        }
        if (totalPlayTime > 0) {
            report.put("total_play_time", totalPlayTime / 1000);
        }
        if (seekTimes.size() > 0) {
            report.put("seek_time", DispatchUrlBuilder.listToJson(seekTimes));
        }
        if (errorInfos.size() > 0) {
            report.put("player_error_info", DispatchUrlBuilder.listToJson(errorInfos));
        }

        report.put("player_status", state);
        report.put("vdec_type", vdecType);
    }

    /**
     * AVC levels map to "L1" through "L5.2" and HEVC levels to names such as "L4.1-High". Any
     * other level or MIME type yields "Unknown" followed by the number, for example "Unknown999".
     * A null mime throws NullPointerException from the string switch.
     */
    public static String getLevelName(String mime, int level) {
        StringBuilder levelName = new StringBuilder(100);
        switch (mime) {
            case "video/avc":
                switch (level) {
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
                        levelName.append("L1"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
                        levelName.append("L1b"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel11:
                        levelName.append("L1.1"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
                        levelName.append("L1.2"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
                        levelName.append("L1.3"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
                        levelName.append("L2"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel21:
                        levelName.append("L2.1"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
                        levelName.append("L2.2"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel3:
                        levelName.append("L3"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel31:
                        levelName.append("L3.1"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel32:
                        levelName.append("L3.2"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
                        levelName.append("L4"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
                        levelName.append("L4.1"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
                        levelName.append("L4.2"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
                        levelName.append("L5"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
                        levelName.append("L5.1"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCLevel52:
                        levelName.append("L5.2"); break;
                        default:
                            levelName.append("Unknown").append(level); break;
                }
                break;
            case "video/hevc":
                switch (level) {
                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel1:
                        levelName.append("L1-Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel1:
                        levelName.append("L1-High"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel2:
                        levelName.append("L2-Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel2:
                        levelName.append("L2-High"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel21:
                        levelName.append("L2.1-Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel21:
                        levelName.append("L2.1-High"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel3:
                        levelName.append("L3-Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel3:
                        levelName.append("L3-High"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel31:
                        levelName.append("L3.1-Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel31:
                        levelName.append("L3.1-High"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel4:
                        levelName.append("L4-Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel4:
                        levelName.append("L4-High"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel41:
                        levelName.append("L4.1-Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel41:
                        levelName.append("L4.1-High"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel5:
                        levelName.append("L5-Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel5:
                        levelName.append("L5-High"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel51:
                        levelName.append("L5.1-Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel51:
                        levelName.append("L5.1-High"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel52:
                        levelName.append("L5.2-Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel52:
                        levelName.append("L5.2-High"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel6:
                        levelName.append("L6-Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel6:
                        levelName.append("L6-High"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel61:
                        levelName.append("L6.1-Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel61:
                        levelName.append("L6.1-High"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel62:
                        levelName.append("L6.2-Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel62:
                        levelName.append("L6.2-High"); break;
                        default:
                            levelName.append("Unknown").append(level); break;
                }
                break;
            default:
                levelName.append("Unknown").append(level); break;
        }

        return levelName.toString();
    }

    /**
     * Same scheme as getLevelName for AVC and HEVC profiles, with "Unknown" plus the number as the
     * fallback.
     */
    public static String getProfileName(String mime, int profile) {
        StringBuilder builder = new StringBuilder(50);
        switch (mime) {
            case "video/avc":
                switch (profile) {
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
                        builder.append("Baseline"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
                        builder.append("Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileExtended:
                        builder.append("Extends"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
                        builder.append("High"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10:
                        builder.append("High10"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422:
                        builder.append("High422"); break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444:
                        builder.append("High444"); break;
                        default:
                            builder.append("Unknown").append(profile); break;
                }
                break;
            case "video/hevc":
                switch (profile) {
                    case MediaCodecInfo.CodecProfileLevel.HEVCProfileMain:
                        builder.append("Main"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10:
                        builder.append("Main10"); break;
                    case MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10:
                        builder.append("Main10HDR10"); break;
                        default:
                            builder.append("Unknown").append(profile); break;
                }
                break;
            default:
                builder.append("Unknown").append(profile); break;
        }
        return builder.toString();
    }

    /**
     * Returns without changes below API 16. data receives a JSON entry under key only when the
     * whole lookup succeeds. Any exception is printed and leaves data unchanged, because the put
     * comes last.
     */
    public static final void collectCodecInfo(String mime, HashMap<String, Object> data, String key) {
        if (Build.VERSION.SDK_INT < 16) {
            return;
        }
        try {
            int numCodecs = 0;
            MediaCodecInfo codecInfo = null;
            // Before Lollipop the static index API is used; from Lollipop on, REGULAR_CODECS is
            // used. Both loops skip encoders and stop at the first decoder whose supported types
            // match the MIME type, ignoring case.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                numCodecs = MediaCodecList.getCodecCount();
                for (int i = 0; i < numCodecs; ++i) {
                    MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                    if (info.isEncoder()) {
                        continue;
                    }
                    String [] types = info.getSupportedTypes();
                    for (int j = 0; j < types.length; ++j) {
                        if (types[j].equalsIgnoreCase(mime)) {
                            codecInfo = info;
                            // This break exits only the type loop; the check below ends the codec
                            // loop.
                            break;
                        }
                    }
                    if (codecInfo != null) {
                        break;
                    }
                }
            } else {
                MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                MediaCodecInfo[] infos = list.getCodecInfos();
                numCodecs = infos.length;
                for (int i = 0; i < numCodecs; ++i) {
                    MediaCodecInfo info = infos[i];
                    if (info.isEncoder()) {
                        continue;
                    }
                    String [] types = info.getSupportedTypes();
                    for (int j = 0; j < types.length; ++j) {
                        if (types[j].equalsIgnoreCase(mime)) {
                            codecInfo = info;
                            break;
                        }
                    }
                    if (codecInfo != null) {
                        break;
                    }
                }
            }
            if (codecInfo == null) {
                return;
            }
            HashMap<String, Object> codecData = new HashMap<String, Object>();
            codecData.put("codec", codecInfo.getName());
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);
            // Groups level names by profile name; for example, two Baseline entries give Baseline
            // mapped to [L3, L3.1].
            HashMap<String, ArrayList<String>> profileLevelMap = new HashMap<String, ArrayList<String>>();
            for (int i = 0; i < capabilities.profileLevels.length; ++i) {
                MediaCodecInfo.CodecProfileLevel profileLevel = capabilities.profileLevels[i];
                String profileName = getProfileName(mime, profileLevel.profile);
                ArrayList<String> levels = profileLevelMap.get(profileName);
                if (levels == null) {
                    levels = new ArrayList<String>();
                    profileLevelMap.put(profileName, levels);
                }
                levels.add(getLevelName(mime, profileLevel.level));
            }
            codecData.put("profile_levels", DispatchUrlBuilder.mapToJson(profileLevelMap));
            // Before Lollipop the report has no bitrate, height, width or fps keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                Range<Integer> bitrateRange = videoCapabilities.getBitrateRange();
                if (bitrateRange != null) {
                    codecData.put("max_bitrate", bitrateRange.getUpper().toString());
                }
                DecimalFormat df = new DecimalFormat("#0.0");

                Range<Integer> heightsRange = videoCapabilities.getSupportedHeights();
                // "[0,0]" stands in when the decoder reports no height range.
                String rangeStr = (heightsRange == null) ? "[0,0]" : heightsRange.toString();
                codecData.put("heights", rangeStr);

                // Example: a 720-row width range with upper bound 1920 is written as "1920.0", and
                // the test width is min(1280, 1920) = 1280. If 1280x720 is supported, the upper
                // frame rate is written, such as "60.0"; otherwise "0.0" is written.
                if (heightsRange != null && heightsRange.contains(720)) {
                    Range<Integer> sizeRange = videoCapabilities.getSupportedWidthsFor(720);
                    codecData.put("max_width_720p", df.format(sizeRange.getUpper()));
                    int width = Math.min(1280, sizeRange.getUpper());
                    if (width >= 720 && videoCapabilities.isSizeSupported(width, 720)) {
                        Range<Double> fpsRange = videoCapabilities.getSupportedFrameRatesFor(width, 720);
                        codecData.put("max_fps_720p", df.format(fpsRange.getUpper()));
                    } else {
                        codecData.put("max_fps_720p", "0.0");
                    }
                } else {
                    codecData.put("max_fps_720p", "0.0");
                }

                // Same steps as the 720p block, for 1080 rows with the width capped at 1920.
                if (heightsRange != null && heightsRange.contains(1080)) {
                    Range<Integer> sizeRange = videoCapabilities.getSupportedWidthsFor(1080);
                    codecData.put("max_width_1080p", df.format(sizeRange.getUpper()));
                    int width = Math.min(1920, sizeRange.getUpper());
                    if (width >= 1080 && videoCapabilities.isSizeSupported(width, 1080)) {
                        Range<Double> fpsRange = videoCapabilities.getSupportedFrameRatesFor(width, 1080);
                        codecData.put("max_fps_1080p", df.format(fpsRange.getUpper()));
                    } else {
                        codecData.put("max_fps_1080p", "0.0");
                    }
                } else {
                    codecData.put("max_fps_1080p", "0.0");
                }
            }
            data.put(key, DispatchUrlBuilder.mapToJson(codecData));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
