/*
 * Stand-in for RxFFmpeg's command listener (io.microshow.rxffmpeg.RxFFmpegInvoke.IFFmpegListener,
 * here under the name the app uses; RxFFmpeg and its native ffmpeg are not served).
 */
package com.lanlatec.rxffmpeg;

public interface FFmpegListener {

    void onFinish();

    /** progress in percent, progressTime in microseconds of output written. */
    void onProgress(int progress, long progressTime);

    void onCancel();

    void onError(String message);
}
