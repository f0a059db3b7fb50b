/*
 * Tests voice translation started from the device key. Setup fixes English to Chinese as the
 * device languages and makes recorded audio come from the mMic buffer. say fills that buffer with
 * the encoded sound of a text plus silence, and the test thread waits until mMicPos reaches its
 * end. Each test signs in, presses the key on the device or through the debug broadcasts, waits
 * for an eight-byte frame with 0x03 at index 1 on the key characteristic, and checks the
 * clipboard.
 */
package link.zhidou.free.talk.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import link.zhidou.free.talk.ShellTestBase;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.standin.TranslatorDevice;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.translate.engine.Translator;
import link.zhidou.translate.engine.engines.Credential;

/**
 * The device key drives a voice translation: key down starts listening (and sets the device's
 * sleep timer), key up ends it, and the result is copied and told to the device. The debug key
 * broadcast does the same. Translation credentials come from the signed-in device.
 */
public class DeviceKeyTest extends ShellTestBase {
    /**
     * mMic and mMicPos are shared between the test thread and the recording thread, so every
     * access locks this test instance.
     */
    private short[] mMic = new short[0];
    private int mMicPos;

    @Before
    public void speakWithTheDeviceUser() {
        grantAll();
        PolicyManager.from(mApp).setCustomLanguage(DeviceConsts.BelreRiaConsts.PREF_BLT_ORIG_LANG, Language.en_US);
        PolicyManager.from(mApp).setCustomLanguage(DeviceConsts.BelreRiaConsts.PREF_BLT_TRANS_LANG, Language.zh_CN);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                synchronized (DeviceKeyTest.this) {
                    // Returns at most what is left and 0 once the buffer is used up. Example: 5000
                    // samples, position 4000 and size 2048 give n = 1000.
                    int n = Math.min(size, mMic.length - mMicPos);
                    System.arraycopy(mMic, mMicPos, data, offset, Math.max(n, 0));
                    mMicPos += Math.max(n, 0);
                    return Math.max(n, 0);
                }
            }
        });
    }

    @Test
    public void keyPressTranslatesWhatWasSaidAndTellsTheDevice() {
        signIn();
        mDevice.keyDown();
        mDevice.keyUp();
        // the first press only gets the translator ready
        runUntil(() -> Translator.from(mApp).isReady());
        say("thank you");

        assertTrue(mDevice.keyDown());
        runUntil(() -> mMicPos >= mMic.length);
        // The first write on the key characteristic must be this exact frame, sent on key down.
        assertArrayEquals("ACAAAAAC".getBytes(), mDevice.getWrites(TranslatorDevice.CHAR_KEY).get(0));
        mDevice.keyUp();

        runUntil(() -> transDoneFrames() > 0);
        // The last write is the done frame: 0x03 at index 1, and ProtocolKB must take it as a key
        // action.
        byte[] done = last(mDevice.getWrites(TranslatorDevice.CHAR_KEY));
        assertEquals(0x03, done[1]);
        assertTrue(ProtocolKB.isKBKeyAction(TranslatorDevice.SERVICE_KEY, TranslatorDevice.CHAR_KEY, done).v1);
        // The clipboard holds the translation, then the original in brackets, then a trailing
        // space.
        assertEquals("谢谢 (thank you) ", clipboard());
    }

    @Test
    public void debugKeyBroadcastTranslatesTheOtherWayRound() {
        signIn();
        // boot().blockingGet() makes the translator ready directly, in place of a first key press.
        Translator.from(mApp).boot().blockingGet();
        say("谢谢");

        // With KEYCODE_B the direction is reversed, which is why the Chinese text is spoken.
        mApp.sendBroadcast(new Intent(ProtocolKB.DEBUG_RECEIVER_KEY_DOWN).putExtra("keyCode", DeviceConsts.KeyConsts.KEYCODE_B));
        runUntil(() -> mMicPos >= mMic.length);
        mApp.sendBroadcast(new Intent(ProtocolKB.DEBUG_RECEIVER_KEY_UP).putExtra("keyCode", DeviceConsts.KeyConsts.KEYCODE_B));

        runUntil(() -> transDoneFrames() > 0);
        assertEquals("thank you (谢谢) ", clipboard());
    }

    @Test
    public void credentialsComeFromTheSignedInDeviceOnly() {
        ProtocolKB protocol = MApp.getDeviceDelegate().getProtocolKB();
        // Before sign-in no credential is given for "stt"; after it, the user id is the device
        // address without colons and the token is not empty.
        assertNull(protocol.credentialProvider().provide("stt"));

        signIn();
        Credential credential = protocol.credentialProvider().provide("stt");
        assertEquals("AABBCCDDEEFF", credential.getUserId());
        assertTrue(credential.getToken().length() > 0);
    }

    private void say(String text) {
        short[] speech = ReflectionHelpers.callStaticMethod(ToneCodecAccess.CLASS, "encode",
                ReflectionHelpers.ClassParameter.from(String.class, text));
        synchronized (this) {
            // Arrays.copyOf pads with zeros, so 3200 silent samples follow the speech; 10000
            // samples become 13200.
            mMic = Arrays.copyOf(speech, speech.length + 3200);
            mMicPos = 0;
        }
    }

    private int transDoneFrames() {
        // Counts the writes of exactly 8 bytes with 0x03 at index 1.
        return (int) mDevice.getWrites(TranslatorDevice.CHAR_KEY).stream().filter(w -> w.length == 8 && w[1] == 0x03).count();
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static byte[] last(List<byte[]> writes) {
        return writes.get(writes.size() - 1);
    }

    /**
     * The sound of the local speech engines.
     */
    private static final class ToneCodecAccess {
        /**
         * ToneCodec is loaded by name through the test class loader, and say calls its encode
         * method by reflection.
         */
        static final Class<?> CLASS = ReflectionHelpers.loadClass(DeviceKeyTest.class.getClassLoader(),
                "link.zhidou.translate.engine.engines.local.ToneCodec");
    }
}
