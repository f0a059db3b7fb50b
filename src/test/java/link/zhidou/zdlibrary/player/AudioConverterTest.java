/*
 * Checks AudioConverter.mp32pcm, which must return the decoded PCM bytes of a file's audio track,
 * or null for a missing file. The test writes a WAV file by hand and registers its path with
 * WavMedia before decoding, then expects exactly the input samples back.
 */
package link.zhidou.zdlibrary.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import link.zhidou.standin.WavMedia;

/**
 * AudioConverter decodes the audio track of a file into PCM.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioConverterTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void decodesWavFileToPcm() throws Exception {
        // 0.5 s of a 16-bit mono 16 kHz ramp: more than one decoder buffer.
        byte[] pcm = new byte[16000];
        for (int i = 0; i < pcm.length; i++) {
            // (byte)(i * 7) wraps modulo 256, giving a varied repeating pattern, so a dropped or
            // misplaced chunk changes the output.
            pcm[i] = (byte) (i * 7);
        }
        File wav = writeWav(pcm, 16000, 1);
        WavMedia.register(wav.getPath());

        assertArrayEquals(pcm, AudioConverter.mp32pcm(wav.getPath()));
    }

    @Test
    public void missingFileGivesNull() {
        assertNull(AudioConverter.mp32pcm(new File(mFolder.getRoot(), "none.wav").getPath()));
    }

    private File writeWav(byte[] pcm, int rate, int channels) throws Exception {
        // This is the standard 44-byte RIFF/WAVE header. The RIFF size is 36 + data length, which
        // is the file length minus the 8 bytes of RIFF and the size field. Byte rate is rate ×
        // channels × 2 and block align is channels × 2 for 16-bit samples, so here they are 32000
        // and 2.
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt(pcm.length).put(pcm);
        // The file name is fixed, so this helper can run only once per test;
        // TemporaryFolder.newFile fails if the file already exists.
        File file = mFolder.newFile("ramp.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }
}
