/*
 * Stand-in for RxFFmpeg's command runner (io.microshow.rxffmpeg.RxFFmpegInvoke.runCommand / exit, here
 * under the name the app uses; RxFFmpeg and its native ffmpeg are not served). It runs one kind of
 * command: muxing streams picked with -map from the -i inputs into the MP4 output (the last
 * argument), as built by FFmpegCommands.buildMuxAudioCommand. The work is done by the pure-Java
 * mp4parser (org.mp4parser:muxer). Streams are copied as they are: nothing is re-encoded, so an
 * audio input must already be AAC (MP4/M4A or ADTS) or MP3; "-c:x" options are read and left aside.
 * -shortest cuts every stream to the shortest one. Like RxFFmpeg, runCommand is synchronous.
 */
package com.lanlatec.rxffmpeg;

import org.mp4parser.Container;
import org.mp4parser.muxer.MemoryDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.SampleImpl;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.WrappingTrack;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.mp4parser.muxer.tracks.MP3TrackImpl;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FFmpegInvoker {

    private static final List<String> FLAGS = Arrays.asList("-y", "-n", "-shortest");

    private static volatile boolean sExit;

    /** Cancels the command running: it ends with onCancel and leaves no output. */
    public static void exit() {
        sExit = true;
    }

    /** Returns 0 when the output is written, 1 otherwise (cancelled or failed). */
    public static int runCommand(String[] command, FFmpegListener listener) {
        sExit = false;
        List<String> inputs = new ArrayList<>();
        List<String> maps = new ArrayList<>();
        boolean shortest = false;
        String output = null;
        int start = command.length > 0 && !command[0].startsWith("-") ? 1 : 0;
        for (int i = start; i < command.length; i++) {
            String arg = command[i];
            if (arg.equals("-i") && i + 1 < command.length) {
                inputs.add(command[++i]);
            } else if (arg.equals("-map") && i + 1 < command.length) {
                maps.add(command[++i]);
            } else if (arg.equals("-shortest")) {
                shortest = true;
            } else if (FLAGS.contains(arg)) {
                // overwrite flags: the output is always written anew
            } else if (arg.startsWith("-") && i + 1 < command.length) {
                i++;
            } else {
                output = arg;
            }
        }
        if (output == null || inputs.isEmpty() || maps.isEmpty()) {
            listener.onError("unsupported command: " + Arrays.toString(command));
            return 1;
        }
        List<Closeable> opened = new ArrayList<>();
        File outFile = new File(output);
        try {
            List<Track> tracks = new ArrayList<>();
            for (String map : maps) {
                tracks.add(pickTrack(map, inputs, opened));
            }
            if (shortest) {
                tracks = clipToShortest(tracks);
            }
            if (sExit) {
                listener.onCancel();
                return 1;
            }
            Movie movie = new Movie();
            for (Track track : tracks) {
                movie.addTrack(track);
            }
            Container container = new DefaultMp4Builder().build(movie);
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                container.writeContainer(out.getChannel());
            }
            if (sExit) {
                outFile.delete();
                listener.onCancel();
                return 1;
            }
            listener.onProgress(100, (long) (durationSeconds(tracks) * 1_000_000));
            listener.onFinish();
            return 0;
        } catch (Exception e) {
            outFile.delete();
            listener.onError(e.getMessage() != null ? e.getMessage() : e.toString());
            return 1;
        } finally {
            for (Closeable closeable : opened) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** map "input:type[:index]", type v (video) or a (audio). */
    private static Track pickTrack(String map, List<String> inputs, List<Closeable> opened) throws IOException {
        String[] parts = map.split(":");
        int input = Integer.parseInt(parts[0]);
        if (input < 0 || input >= inputs.size()) {
            throw new IOException("no input " + input + " for map " + map);
        }
        String handler = parts.length > 1 && parts[1].equals("a") ? "soun" : "vide";
        int index = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        String path = inputs.get(input);
        if (!new File(path).isFile()) {
            throw new IOException(path + ": No such file or directory");
        }
        List<Track> found = new ArrayList<>();
        for (Track track : readTracks(path, handler, opened)) {
            if (handler.equals(track.getHandler())) {
                found.add(track);
            }
        }
        if (index >= found.size()) {
            throw new IOException("Stream map '" + map + "' matches no streams");
        }
        return found.get(index);
    }

    private static List<Track> readTracks(String path, String handler, List<Closeable> opened) throws IOException {
        if (isIsoFile(path)) {
            Movie movie = MovieCreator.build(path);
            opened.addAll(movie.getTracks());
            return movie.getTracks();
        }
        if (handler.equals("soun")) {
            MemoryDataSourceImpl source = new MemoryDataSourceImpl(audioFrames(path));
            opened.add(source);
            Track track = isAdts(source) ? new AACTrackImpl(source) : withSampleEntry(new MP3TrackImpl(source));
            opened.add(track);
            return Collections.singletonList(track);
        }
        throw new IOException(path + ": Invalid data found when processing input");
    }

    /** MP3TrackImpl (1.9.56) reads its samples before it makes its sample entry: give them the entry. */
    private static Track withSampleEntry(Track track) {
        final SampleEntry entry = track.getSampleEntries().get(0);
        final List<Sample> samples = track.getSamples();
        final List<Sample> withEntry = new AbstractList<Sample>() {
            @Override
            public Sample get(int index) {
                return new SampleImpl(samples.get(index).asByteBuffer(), entry);
            }

            @Override
            public int size() {
                return samples.size();
            }
        };
        return new WrappingTrack(track) {
            @Override
            public List<Sample> getSamples() {
                return withEntry;
            }
        };
    }

    /** An ISO media file (MP4, M4A) has "ftyp" (or another box type) at bytes 4..8. */
    private static boolean isIsoFile(String path) throws IOException {
        byte[] head = readHead(path, 8);
        String type = new String(head, 4, 4, "ISO-8859-1");
        return type.equals("ftyp") || type.equals("moov") || type.equals("mdat") || type.equals("free");
    }

    /** ADTS AAC frames start with the 12-bit sync word and layer 00 (MP3 frames have another layer). */
    private static boolean isAdts(MemoryDataSourceImpl source) throws IOException {
        ByteBuffer head = ByteBuffer.allocate(2);
        source.read(head);
        source.position(0);
        return head.position() == 2 && (head.get(0) & 0xFF) == 0xFF && (head.get(1) & 0xF6) == 0xF0;
    }

    /** The audio frames of an elementary AAC or MP3 file: without an ID3v2 tag before, or ID3v1 tag after. */
    private static byte[] audioFrames(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        int start = 0;
        if (bytes.length >= 10 && bytes[0] == 'I' && bytes[1] == 'D' && bytes[2] == '3') {
            int size = (bytes[6] & 0x7F) << 21 | (bytes[7] & 0x7F) << 14 | (bytes[8] & 0x7F) << 7 | (bytes[9] & 0x7F);
            boolean footer = (bytes[5] & 0x10) != 0;
            start = Math.min(bytes.length, 10 + size + (footer ? 10 : 0));
        }
        int end = bytes.length;
        if (end - start >= 128 && bytes[end - 128] == 'T' && bytes[end - 127] == 'A' && bytes[end - 126] == 'G') {
            end -= 128;
        }
        return Arrays.copyOfRange(bytes, start, end);
    }

    private static byte[] readHead(String path, int length) throws IOException {
        byte[] head = new byte[length];
        try (FileInputStream in = new FileInputStream(path)) {
            int read = 0;
            while (read < length) {
                int n = in.read(head, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        return head;
    }

    private static double seconds(Track track) {
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }

    private static double durationSeconds(List<Track> tracks) {
        double max = 0;
        for (Track track : tracks) {
            max = Math.max(max, seconds(track));
        }
        return max;
    }

    private static List<Track> clipToShortest(List<Track> tracks) {
        double shortest = Double.MAX_VALUE;
        for (Track track : tracks) {
            shortest = Math.min(shortest, seconds(track));
        }
        List<Track> clipped = new ArrayList<>();
        for (Track track : tracks) {
            if (seconds(track) <= shortest) {
                clipped.add(track);
                continue;
            }
            long timescale = track.getTrackMetaData().getTimescale();
            long[] durations = track.getSampleDurations();
            long time = 0;
            int samples = 0;
            while (samples < durations.length && (double) (time + durations[samples]) / timescale <= shortest) {
                time += durations[samples];
                samples++;
            }
            clipped.add(new ClippedTrack(track, 0, samples));
        }
        return clipped;
    }
}
