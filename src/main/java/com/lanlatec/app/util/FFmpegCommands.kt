package com.lanlatec.app.util

/**
 * FFmpeg argument lists for FFmpegInvoker.runCommand.
 */
object FFmpegCommands {

    /**
     * Puts the audio of audioFile under the picture of videoFile, into muxFile (overwritten): the
     * video stream is copied as it is, the audio encoded as AAC, and the output ends with the
     * shorter of the two.
     */
    @JvmStatic
    fun buildMuxAudioCommand(videoFile: String, audioFile: String, muxFile: String): Array<String> {
        return arrayOf(
            "ffmpeg", "-y",
            "-i", videoFile,
            "-i", audioFile,
            "-map", "0:v:0", "-map", "1:a:0",
            "-c:v", "copy",
            "-c:a", "aac",
            "-shortest",
            muxFile
        )
    }
}
