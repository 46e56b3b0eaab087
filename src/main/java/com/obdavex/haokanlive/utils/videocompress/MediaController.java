/*
 * compressVideo checks its paths, the source file and the API level, then hands the work to
 * transcode. transcode probes the tracks once, then either copies the file byte for byte or runs
 * one loop. That loop feeds extractor samples to the decoder, lets the decoder render onto the
 * encoder's input surface, and writes the encoded buffers to a MediaMuxer. Muxer tracks are added
 * only when the encoder reports its output format, and copyTrack writes the audio after the video
 * loop ends. transcode's finally block releases every codec, surface, extractor and muxer, and
 * deletes the output unless the run finished.
 */
package com.obdavex.haokanlive.utils.videocompress;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Shrinks recorded videos before they are uploaded. The video track is decoded and re-encoded
 * as H.264 at a lower bit rate, keeping its size, frame rate and rotation; the audio track is
 * copied unchanged. The decoder draws straight into the encoder's input surface, so no frame is
 * copied through app memory. A video whose bit rate is already at or below the target is copied
 * as is. Needs Android 4.3 (API 18) for MediaMuxer and encoder input surfaces.
 */
public class MediaController {

    private static final String TAG = "MediaController";

    /**
     * MIME type passed both to createEncoderByType and to the output MediaFormat, so the muxer
     * receives H.264 for its MPEG-4 container.
     */
    private static final String OUTPUT_MIME = "video/avc";
    /** Bit rate of the re-encoded video, in bits per second. */
    private static final int TARGET_BIT_RATE = 2000000;
    /**
     * Used when the source format has no frame rate or reports one that is zero or negative.
     */
    private static final int DEFAULT_FRAME_RATE = 25;
    /**
     * KEY_I_FRAME_INTERVAL is in seconds, so the output has a key frame every two seconds.
     */
    private static final int I_FRAME_INTERVAL = 2;
    /**
     * Microseconds each dequeue call waits. Ten milliseconds keeps one idle codec from stalling
     * the loop while the other has work.
     */
    private static final long TIMEOUT_US = 10000L;
    /**
     * Read buffer size for copyTrack when the audio format gives no KEY_MAX_INPUT_SIZE.
     */
    private static final int DEFAULT_SAMPLE_SIZE = 256 * 1024;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile MediaController instance;

    public static MediaController getInstance() {
        if (instance == null) {
            synchronized (MediaController.class) {
                // A second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new MediaController();
                }
            }
        }
        return instance;
    }

    private MediaController() {
    }

    /**
     * Writes a compressed copy of the video at sourcePath to destPath (an .mp4), replacing what
     * is there. Blocks until done, so call it off the main thread. One compression runs at a
     * time; a second caller waits for the first.
     *
     * @return true when destPath holds the finished video; false when the source can't be read,
     * has no video track, the device lacks the codecs, or encoding fails part way.
     */
    public synchronized boolean compressVideo(String sourcePath, String destPath) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destPath)) {
            return false;
        }
        File source = new File(sourcePath);
        // A zero-length file cannot hold a track, so it is rejected before MediaExtractor is asked
        // to parse it.
        if (!source.isFile() || source.length() == 0) {
            Log.e(TAG, "no video at " + sourcePath);
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.e(TAG, "video compression needs API 18");
            return false;
        }
        try {
            // Any exception from transcode, such as a failed codec creation or a muxer
            // IllegalStateException, becomes false here; transcode's finally block has already
            // cleaned up by then.
            return transcode(source, new File(destPath));
        } catch (Exception e) {
            Log.e(TAG, "compression failed", e);
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean transcode(File source, File dest) throws IOException {
        // A separate extractor used only to list the tracks. It is released before the working
        // extractor opens, so that one has just the video track selected.
        MediaExtractor probe = new MediaExtractor();
        probe.setDataSource(source.getAbsolutePath());
        int videoTrack = -1;
        int audioTrack = -1;
        MediaFormat videoFormat = null;
        MediaFormat audioFormat = null;
        for (int i = 0; i < probe.getTrackCount(); i++) {
            MediaFormat format = probe.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime == null) {
                continue;
            }
            // Only the first video and the first audio track are kept; any further tracks are left
            // out of the output.
            if (videoTrack < 0 && mime.startsWith("video/")) {
                videoTrack = i;
                videoFormat = format;
            } else if (audioTrack < 0 && mime.startsWith("audio/")) {
                audioTrack = i;
                audioFormat = format;
            }
        }
        probe.release();
        if (videoFormat == null) {
            Log.e(TAG, "no video track in " + source);
            return false;
        }

        int width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Duration is in microseconds; when it is absent the 0 makes estimateBitRate return 0.
        long durationUs = videoFormat.containsKey(MediaFormat.KEY_DURATION)
                ? videoFormat.getLong(MediaFormat.KEY_DURATION) : 0L;
        int sourceBitRate = videoFormat.containsKey(MediaFormat.KEY_BIT_RATE)
                ? videoFormat.getInteger(MediaFormat.KEY_BIT_RATE)
                : estimateBitRate(source.length(), durationUs);
        // A bit rate of 0 means unknown, and such a video is re-encoded rather than copied. For
        // example, 30,000,000 bytes over 60 s estimates to 4,000,000 bit/s, which is above the
        // target, so the video is transcoded.
        if (sourceBitRate > 0 && sourceBitRate <= TARGET_BIT_RATE) {
            // Already small: re-encoding would only lose quality.
            return copy(source, dest);
        }
        int frameRate = videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                ? videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : DEFAULT_FRAME_RATE;
        if (frameRate <= 0) {
            frameRate = DEFAULT_FRAME_RATE;
        }

        // The source width and height are reused, so the size is unchanged and only the bit rate
        // drops.
        MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
        // COLOR_FormatSurface tells the encoder its input comes from createInputSurface rather
        // than from byte buffers.
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, TARGET_BIT_RATE);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

        MediaExtractor extractor = null;
        MediaCodec encoder = null;
        MediaCodec decoder = null;
        Surface encoderSurface = null;
        MediaMuxer muxer = null;
        // muxerStarted decides whether samples may be written and whether stop is called; finished
        // decides whether dest survives the finally block.
        boolean muxerStarted = false;
        boolean finished = false;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(source.getAbsolutePath());
            extractor.selectTrack(videoTrack);

            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // createInputSurface has to come after configure and before start.
            encoderSurface = encoder.createInputSurface();
            encoder.start();

            // The rotation is read before KEY_ROTATION is zeroed below, so the muxer hint keeps
            // the source value.
            int rotation = rotationOf(source, videoFormat);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                // The muxer hint carries the rotation, so the decoder must render frames unrotated.
                videoFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
            }
            decoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(videoFormat, encoderSurface, null, 0);
            decoder.start();

            // A failed delete is only logged, and the muxer is still created on the same path.
            if (dest.exists() && !dest.delete()) {
                Log.w(TAG, "could not replace " + dest);
            }
            muxer = new MediaMuxer(dest.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The orientation hint has to be set before muxer.start, which happens later when the
            // encoder format arrives.
            muxer.setOrientationHint(rotation);

            // The decoder and the encoder share one BufferInfo. Each dequeue overwrites it, so its
            // fields are read right after their own call.
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decoderDone = false;
            boolean encoderDone = false;
            int muxerVideoTrack = -1;
            int muxerAudioTrack = -1;

            // Each pass does at most one step per stage: feed one sample, drain one decoded frame,
            // drain one encoded buffer. The loop ends only when the encoder emits end of stream,
            // which follows the decoder's end of stream.
            while (!encoderDone) {
                if (!inputDone) {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer in = inputBuffer(decoder, inIndex);
                        int size = extractor.readSampleData(in, 0);
                        // A negative size means the extractor has run out of samples, so an empty
                        // buffer flagged END_OF_STREAM tells the decoder.
                        if (size < 0) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // The sample time travels with the frame through the surface, so
                            // encoded frames keep the source timing.
                            decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }

                if (!decoderDone) {
                    int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (outIndex >= 0) {
                        // Buffers without data, such as the final end-of-stream buffer, are
                        // released without rendering.
                        boolean render = info.size > 0;
                        // Rendering hands the frame, with its timestamp, to the encoder surface.
                        decoder.releaseOutputBuffer(outIndex, render);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            decoderDone = true;
                            // A surface-fed encoder gets end of stream through
                            // signalEndOfInputStream, not through a flagged input buffer.
                            encoder.signalEndOfInputStream();
                        }
                    }
                }

                int encIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // MediaMuxer accepts no tracks after start, so the audio track is added here as
                // well, though its samples come later. Other negative indices, such as
                // try-again-later, fall through and the loop polls again.
                if (encIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (muxerStarted) {
                        throw new IllegalStateException("encoder format changed twice");
                    }
                    muxerVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                    if (audioFormat != null) {
                        muxerAudioTrack = muxer.addTrack(audioFormat);
                    }
                    muxer.start();
                    muxerStarted = true;
                } else if (encIndex >= 0) {
                    ByteBuffer encoded = outputBuffer(encoder, encIndex);
                    // Codec config buffers are skipped because the muxer takes that data from the
                    // format given to addTrack.
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    if (!config && info.size > 0 && muxerStarted) {
                        // Position and limit bound the buffer to this frame's bytes for
                        // writeSampleData.
                        encoded.position(info.offset);
                        encoded.limit(info.offset + info.size);
                        muxer.writeSampleData(muxerVideoTrack, encoded, info);
                    }
                    // The buffer is released whether or not it was written, so the encoder does
                    // not run out of output buffers.
                    encoder.releaseOutputBuffer(encIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encoderDone = true;
                    }
                }
            }

            // The encoder ended without reporting a format, so no track exists; finished stays
            // false and the finally block deletes dest.
            if (!muxerStarted) {
                return false;
            }
            if (muxerAudioTrack >= 0) {
                // Audio samples are written after all the video samples, in one pass through a
                // fresh extractor.
                copyTrack(source, audioTrack, audioFormat, muxer, muxerAudioTrack);
            }
            finished = true;
        } finally {
            if (extractor != null) {
                extractor.release();
            }
            // The decoder is stopped before the encoder and its surface are released, since the
            // decoder renders into that surface.
            if (decoder != null) {
                stopQuietly(decoder);
            }
            if (encoder != null) {
                stopQuietly(encoder);
            }
            if (encoderSurface != null) {
                encoderSurface.release();
            }
            if (muxer != null) {
                try {
                    // stop is called only after start; an unstarted muxer would throw here.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (IllegalStateException e) {
                    // A failed stop leaves the file unusable, so the run counts as failed and dest
                    // is deleted below.
                    finished = false;
                    Log.e(TAG, "muxer stop failed", e);
                }
                muxer.release();
            }
            if (!finished && dest.exists() && !dest.delete()) {
                Log.w(TAG, "could not remove partial " + dest);
            }
        }
        return finished;
    }

    /** Copies every sample of one track of source into the muxer's track unchanged. */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static void copyTrack(File source, int track, MediaFormat format, MediaMuxer muxer,
                                  int muxerTrack) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(source.getAbsolutePath());
            extractor.selectTrack(track);
            // Audio samples are copied into this buffer without decoding, so its size follows the
            // largest sample the format reports.
            int capacity = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : DEFAULT_SAMPLE_SIZE;
            // At least 1024 bytes, in case the format reports a tiny or zero maximum.
            ByteBuffer buffer = ByteBuffer.allocate(Math.max(capacity, 1024));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                // MediaExtractor and MediaCodec use different constants for a sync sample, so the
                // flag is translated here.
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0;
                // Offset 0 because readSampleData filled the cleared buffer from position 0.
                info.set(0, size, extractor.getSampleTime(), flags);
                muxer.writeSampleData(muxerTrack, buffer, info);
                extractor.advance();
            }
        } finally {
            extractor.release();
        }
    }

    /** Rotation in degrees recorded with the video (0, 90, 180 or 270). */
    private static int rotationOf(File source, MediaFormat format) {
        // Rotation comes from the format on API 23 and later; otherwise from retriever metadata on
        // API 17 and later; failing both, it is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && format.containsKey(MediaFormat.KEY_ROTATION)) {
            return normaliseRotation(format.getInteger(MediaFormat.KEY_ROTATION));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(source.getAbsolutePath());
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) {
                    // A value that is not a number makes parseInt throw NumberFormatException,
                    // which the catch below turns into a rotation of 0.
                    return normaliseRotation(Integer.parseInt(rotation.trim()));
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "no rotation metadata", e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // nothing left to free
                }
            }
        }
        return 0;
    }

    private static int normaliseRotation(int degrees) {
        // The value is folded into 0 to 359, then rounded down to a multiple of 90. For example,
        // -90 gives 270, 450 gives 90 and 100 gives 90.
        int rotation = ((degrees % 360) + 360) % 360;
        return rotation - rotation % 90;
    }

    private static int estimateBitRate(long bytes, long durationUs) {
        if (durationUs <= 0) {
            return 0;
        }
        // Bytes times eight, per second of duration. For example, 5,000,000 bytes over 10,000,000
        // µs gives 4,000,000 bit/s.
        long bitsPerSecond = bytes * 8L * 1000000L / durationUs;
        // The result is capped at Integer.MAX_VALUE so the int cast cannot wrap to a negative
        // rate.
        return bitsPerSecond > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) bitsPerSecond;
    }

    @SuppressWarnings("deprecation")
    private static ByteBuffer inputBuffer(MediaCodec codec, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffer(index);
        }
        // Before API 21 the codec exposes one shared buffer array whose buffers keep their earlier
        // position, so the buffer is cleared before readSampleData.
        ByteBuffer buffer = codec.getInputBuffers()[index];
        buffer.clear();
        return buffer;
    }

    @SuppressWarnings("deprecation")
    private static ByteBuffer outputBuffer(MediaCodec codec, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffer(index);
        }
        return codec.getOutputBuffers()[index];
    }

    private static void stopQuietly(MediaCodec codec) {
        // stop can throw when the codec is in an error state. The exception is logged, and release
        // still runs so the codec is freed.
        try {
            codec.stop();
        } catch (IllegalStateException e) {
            Log.w(TAG, "codec stop failed", e);
        }
        codec.release();
    }

    private static boolean copy(File source, File dest) throws IOException {
        // When source and dest are the same file there is nothing to copy, and opening a
        // FileOutputStream on it would truncate the source before it is read.
        if (source.getCanonicalPath().equals(dest.getCanonicalPath())) {
            return true;
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return true;
    }
}
