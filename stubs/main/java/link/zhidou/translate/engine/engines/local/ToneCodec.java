/*
 * Stand-in part: the sound of the local speech engines (LocalTtsEngine, LocalSttEngine), which stand
 * for the cloud text-to-speech and speech-to-text services. Text is sent as UTF-8, one 20 ms tone per
 * half byte (16 frequencies, 1000-4000 Hz, 16 kHz mono PCM); the decoder finds the tones again with
 * the Goertzel filter, so speech made by the TTS stand-in turns back into its text.
 */
package link.zhidou.translate.engine.engines.local;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Encodes text as tones and decodes a stream of samples back into text.
 */
final class ToneCodec {

    static final int SAMPLE_RATE = 16000;
    /**
     * Samples of one tone (20 ms).
     */
    static final int SYMBOL = 320;
    private static final int FREQ_BASE = 1000;
    private static final int FREQ_STEP = 200;
    private static final int AMPLITUDE = 8000;
    /**
     * A sample louder than this starts a burst of tones.
     */
    private static final int ONSET = 1000;
    /**
     * A window quieter than this (RMS) is silence.
     */
    private static final double SILENCE_RMS = 500;

    private ToneCodec() {
    }

    /**
     * The tones of the text, with 0.2 s of silence before and after.
     */
    static short[] encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int pad = SAMPLE_RATE / 5;
        short[] samples = new short[pad * 2 + bytes.length * 2 * SYMBOL];
        int pos = pad;
        for (byte b : bytes) {
            for (int nibble : new int[]{(b >> 4) & 0xF, b & 0xF}) {
                double freq = FREQ_BASE + FREQ_STEP * nibble;
                for (int i = 0; i < SYMBOL; i++) {
                    samples[pos++] = (short) (AMPLITUDE * Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE));
                }
            }
        }
        return samples;
    }

    /**
     * RMS of samples, scaled to 0-100.
     */
    static int volume(short[] samples, int count) {
        if (count <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        return (int) Math.min(100, Math.sqrt(sum / count) * 100 / AMPLITUDE);
    }

    /**
     * Decodes samples fed in pieces of any size.
     */
    static final class Decoder {

        private short[] mBuf = new short[SAMPLE_RATE];
        private int mLen;
        /**
         * Next sample to scan when outside a burst, or the start of the next tone inside one.
         */
        private int mPos;
        private boolean mInBurst;
        private int mHighNibble = -1;
        private int mSilent;
        private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();

        void feed(short[] samples, int count) {
            if (mLen + count > mBuf.length) {
                short[] bigger = new short[Math.max(mBuf.length * 2, mLen + count)];
                System.arraycopy(mBuf, 0, bigger, 0, mLen);
                mBuf = bigger;
            }
            System.arraycopy(samples, 0, mBuf, mLen, count);
            mLen += count;
            while (mInBurst ? decodeTone() : findOnset()) {
                // go on while a step is possible
            }
            System.arraycopy(mBuf, mPos, mBuf, 0, mLen - mPos);
            mLen -= mPos;
            mPos = 0;
        }

        private boolean findOnset() {
            for (int i = mPos; i < mLen; i++) {
                if (Math.abs(mBuf[i]) > ONSET) {
                    mSilent += i - mPos;
                    mPos = i;
                    mInBurst = true;
                    return true;
                }
            }
            mSilent += mLen - mPos;
            mPos = mLen;
            return false;
        }

        private boolean decodeTone() {
            if (mLen - mPos < SYMBOL) {
                return false;
            }
            int nibble = detect(mPos + SYMBOL / 8, SYMBOL * 3 / 4);
            mPos += SYMBOL;
            if (nibble < 0) {
                mInBurst = false;
                mHighNibble = -1;
                mSilent += SYMBOL;
                return true;
            }
            mSilent = 0;
            if (mHighNibble < 0) {
                mHighNibble = nibble;
            } else {
                mBytes.write(mHighNibble << 4 | nibble);
                mHighNibble = -1;
            }
            return true;
        }

        /**
         * The tone of the window, or -1 for silence or sound that is no tone.
         */
        private int detect(int off, int n) {
            double energy = 0;
            for (int i = off; i < off + n; i++) {
                energy += (double) mBuf[i] * mBuf[i];
            }
            if (Math.sqrt(energy / n) < SILENCE_RMS) {
                return -1;
            }
            int best = -1;
            double bestPower = 0;
            for (int k = 0; k < 16; k++) {
                double coeff = 2 * Math.cos(2 * Math.PI * (FREQ_BASE + FREQ_STEP * k) / SAMPLE_RATE);
                double s1 = 0;
                double s2 = 0;
                for (int i = off; i < off + n; i++) {
                    double s0 = mBuf[i] + coeff * s1 - s2;
                    s2 = s1;
                    s1 = s0;
                }
                double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
                if (power > bestPower) {
                    bestPower = power;
                    best = k;
                }
            }
            return bestPower * 2 / (n * energy) > 0.5 ? best : -1;
        }

        /**
         * The whole characters decoded since the last {@link #takeText()}.
         */
        String text() {
            byte[] bytes = mBytes.toByteArray();
            int end = 0;
            int i = 0;
            while (i < bytes.length) {
                int b = bytes[i] & 0xFF;
                int len = b < 0x80 ? 1 : b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC0 ? 2 : 1;
                if (i + len > bytes.length) {
                    break;
                }
                i += len;
                end = i;
            }
            return new String(bytes, 0, end, StandardCharsets.UTF_8);
        }

        boolean hasSpeech() {
            return mBytes.size() > 0;
        }

        /**
         * Samples of silence since the last tone.
         */
        int silentSamples() {
            return mSilent;
        }

        /**
         * The text of the sentence heard; starts the next one.
         */
        String takeText() {
            String text = text();
            mBytes.reset();
            mSilent = 0;
            return text;
        }
    }
}
