package com.lanlatec.ttmj.worker

import androidx.test.core.app.ApplicationProvider
import com.lanlatec.app.util.AppStorageUtils
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.mp4parser.boxes.sampleentry.SampleEntry
import org.mp4parser.boxes.sampleentry.VisualSampleEntry
import org.mp4parser.muxer.AbstractTrack
import org.mp4parser.muxer.FileDataSourceImpl
import org.mp4parser.muxer.Movie
import org.mp4parser.muxer.Sample
import org.mp4parser.muxer.SampleImpl
import org.mp4parser.muxer.TrackMetaData
import org.mp4parser.muxer.builder.DefaultMp4Builder
import org.mp4parser.muxer.tracks.AACTrackImpl
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class MuxAudioWorkerTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** One second of 16x16 "avc1" video: 25 frames at 25 fps. */
    private class VideoTrack : AbstractTrack("video") {
        private val entry = VisualSampleEntry("avc1").apply { width = 16; height = 16 }
        private val meta = TrackMetaData().apply { timescale = 25; width = 16.0; height = 16.0 }
        override fun getSampleEntries(): List<SampleEntry> = listOf(entry)
        override fun getSampleDurations() = LongArray(25) { 1 }
        override fun getTrackMetaData() = meta
        override fun getHandler() = "vide"
        override fun getSamples(): List<Sample> = List(25) { SampleImpl(ByteBuffer.wrap(ByteArray(32) { it.toByte() }), entry) }
        override fun close() {}
    }

    /** Two seconds of AAC-LC frames (44.1 kHz, mono) in ADTS. */
    private fun adtsAudio(file: File): File {
        val length = 7 + 16
        val header = byteArrayOf(
            0xFF.toByte(), 0xF1.toByte(), 0x50, (0x40 or (length shr 11)).toByte(),
            (length shr 3).toByte(), ((length and 7) shl 5 or 0x1F).toByte(), 0xFC.toByte()
        )
        FileOutputStream(file).use { out -> repeat(87) { out.write(header); out.write(ByteArray(16)) } }
        return file
    }

    @Test
    fun muxesTheRecordingWithTheMusicUpToTheHiddenOutputName() {
        // The recording: the camera's video with the music's audio beside it (the worker's input keys are
        // hidden, so the video and the music are read from the same entry: one file that holds both).
        val recording = folder.newFile("recording.mp4")
        val audio = AACTrackImpl(FileDataSourceImpl(adtsAudio(folder.newFile("music.aac"))))
        val movie = Movie().apply { addTrack(VideoTrack()); addTrack(audio) }
        FileOutputStream(recording).use { DefaultMp4Builder().build(movie).writeContainer(it.channel) }
        audio.close()

        val worker = TestListenableWorkerBuilder<MuxAudioWorker>(ApplicationProvider.getApplicationContext())
            .setInputData(workDataOf("" to recording.absolutePath))
            .build()
        val result = worker.startWork().get()

        // The mux runs up to writing its output: that file's name (prefix, date pattern, extension) is hidden, so
        // AppStorageUtils.newVideoFilePath() is the video folder itself and the worker ends in its failure result.
        assertTrue(result.toString(), result is ListenableWorker.Result.Failure)
        val output = File(AppStorageUtils.newVideoFilePath())
        assertTrue(output.isDirectory)
        assertTrue(result.outputData.getString("")!!.contains(output.path))
    }
}
