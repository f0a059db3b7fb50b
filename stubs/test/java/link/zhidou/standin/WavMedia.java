package link.zhidou.standin;

import android.media.MediaFormat;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Stand-in for the platform's WAV extractor and raw-audio decoder, which Robolectric does not
 * have: it reads a RIFF/WAVE file, hands its PCM data to MediaExtractor as one "audio/raw" track
 * with the file's rate and channels, and installs the "audio/raw" decoder, which passes PCM
 * through unchanged as the platform's does.
 */
public final class WavMedia {

    private WavMedia() {
    }

    /**
     * Makes the WAV file at the path readable through MediaExtractor and MediaCodec.
     */
    public static void register(String path) throws IOException {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) {
            throw new IOException("not a RIFF/WAVE file: " + path);
        }
        MediaFormat format = null;
        byte[] pcm = null;
        for (int pos = 12; pos + 8 <= wav.limit(); ) {
            int id = wav.getInt(pos);
            int size = wav.getInt(pos + 4);
            if (id == 0x20746d66) { // "fmt "
                format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW,
                        wav.getInt(pos + 12), wav.getShort(pos + 10));
            } else if (id == 0x61746164) { // "data"
                pcm = Arrays.copyOfRange(wav.array(), pos + 8, pos + 8 + size);
            }
            pos += 8 + size + (size & 1);
        }
        if (format == null || pcm == null) {
            throw new IOException("no fmt or data chunk: " + path);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, pcm);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }
}
