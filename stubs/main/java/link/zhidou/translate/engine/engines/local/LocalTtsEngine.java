/*
 * Stand-in for the cloud text-to-speech engines behind PolicyManager (outside services). It speaks
 * the text as tones (ToneCodec) into a WAV file in the cache folder and plays that through the app's
 * MediaPlayerUtils. No network.
 */
package link.zhidou.translate.engine.engines.local;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.CredentialProvider;
import link.zhidou.translate.engine.engines.tts.TtsEngine;
import link.zhidou.translate.engine.engines.tts.TtsResult;
import link.zhidou.translate.engine.record.VoiceRecorder;
import link.zhidou.zdlibrary.player.MediaPlayerUtils;

/**
 * Speech synthesis as tones, played at once.
 */
public class LocalTtsEngine extends BaseEngine implements TtsEngine {

    public static final String ENGINE_CODE = "LOCAL-V";

    private FlowableEmitter<TtsResult> mPlaying;

    public LocalTtsEngine(Context context) {
        super(context);
    }

    @Override
    public Flowable<TtsResult> startTts(CredentialProvider credentialProvider, String text, Language lang) {
        return Flowable.create(emitter -> {
            if (TextUtils.isEmpty(text)) {
                emitter.onNext(TtsResult.obtain(EngError.ERR_TTS_UNKNOWN, text, lang, ENGINE_CODE));
                emitter.onComplete();
                return;
            }
            File wav = new File(mContext.getCacheDir(), "tts_" + System.nanoTime() + ".wav");
            try {
                write(wav, ToneCodec.encode(text));
            } catch (IOException e) {
                emitter.onNext(TtsResult.obtain(EngError.ERR_TTS_CACHE_FILE, text, lang, ENGINE_CODE));
                emitter.onComplete();
                return;
            }
            MediaPlayerUtils player = MediaPlayerUtils.getInstance(mContext);
            setPlaying(emitter);
            emitter.setCancellable(() -> {
                if (clearPlaying(emitter)) {
                    player.stop();
                }
                wav.delete();
            });
            player.play(wav.getPath(), new MediaPlayerUtils.OnPlayListener() {
                @Override
                public void onStart() {
                    emitter.onNext(TtsResult.obtain(STEP_TTS_START, text, lang, ENGINE_CODE));
                }

                @Override
                public void onCompletion() {
                    clearPlaying(emitter);
                    emitter.onNext(TtsResult.obtain(STEP_TTS_END, text, lang, ENGINE_CODE));
                    emitter.onComplete();
                }

                @Override
                public void onError(String msg) {
                    clearPlaying(emitter);
                    emitter.onNext(TtsResult.obtain(EngError.ERR_TTS_UNKNOWN.extraMsg(msg), text, lang, ENGINE_CODE));
                    emitter.onComplete();
                }
            });
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public void stopTts() {
        FlowableEmitter<TtsResult> playing;
        synchronized (this) {
            playing = mPlaying;
        }
        if (playing != null) {
            MediaPlayerUtils.getInstance(mContext).stop();
            clearPlaying(playing);
            playing.onComplete();
        }
    }

    private synchronized void setPlaying(FlowableEmitter<TtsResult> emitter) {
        mPlaying = emitter;
    }

    private synchronized boolean clearPlaying(FlowableEmitter<TtsResult> emitter) {
        if (mPlaying != emitter) {
            return false;
        }
        mPlaying = null;
        return true;
    }

    private static void write(File wav, short[] samples) throws IOException {
        ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        pcm.asShortBuffer().put(samples);
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(VoiceRecorder.wavHeader(ToneCodec.SAMPLE_RATE, samples.length * 2));
            out.write(pcm.array());
        }
    }
}
