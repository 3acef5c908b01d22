/*
 * Drives the LemonAI speech module through its promise methods while a shadow microphone replays a
 * synthetic tone sequence. The tests grant or withhold the audio permission and then poll the
 * transcript until both tones appear as separate lines.
 */
package com.dorsafen.money.ai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;

import com.dorsafen.money.HostTestBase;
import com.facebook.react.bridge.Promise;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Voice input as the JS side drives it, with the microphone fed by the test. */
public class LemonAIModuleTest extends HostTestBase {

    /** 16 kHz audio: a 400 Hz tone, 1.5 s of silence, an 800 Hz tone, then silence. */
    private static short sample(long i) {
        // Samples 0–7999 (0.5 s) are 400 Hz, 8000–31999 (1.5 s) are silent and 32000–39999 (0.5 s)
        // are 800 Hz; hz 0 gives sin 0, so the silence is exact zeros.
        int hz = i < 8000 ? 400 : i >= 32000 && i < 40000 ? 800 : 0;
        // An amplitude of 16000 stays within short range; at 400 Hz, i = 10 gives sin(π/2) = 1 and
        // a sample of 16000.
        return (short) (16000 * Math.sin(2 * Math.PI * hz * i / 16000.0));
    }

    private Object call(String method) {
        LemonAIModule module = (LemonAIModule) reactContext().getNativeModule("LemonAI");
        JsPromise promise = new JsPromise();
        try {
            // Every method called here takes only a Promise, so it is looked up by name with that
            // single parameter type.
            LemonAIModule.class.getMethod(method, Promise.class).invoke(module, promise);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        promise.await();
        // A rejection message wins over a resolved value, so a test can compare against either
        // with one assertEquals.
        return promise.rejection != null ? promise.rejection : promise.value;
    }

    /** Feeds every recorder from one stream of samples; lists the recorders read from. */
    private List<AudioRecord> feedMicrophone() {
        // A one-element array lets the lambda advance the position. All recorders share it, so a
        // second recorder carries on where the first stopped.
        long[] position = {0};
        CopyOnWriteArrayList<AudioRecord> records = new CopyOnWriteArrayList<>();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                records.addIfAbsent(record);
                for (int i = 0; i < size; i++) {
                    data[offset + i] = sample(position[0]++);
                }
                return size;
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return records;
    }

    @Test
    public void transcribesEachUtteranceOnItsOwnLine() {
        feedMicrophone();

        assertEquals(true, call("initializeSTT"));
        assertEquals(true, call("startSTT"));
        assertEquals(true, call("isSTTRunning"));
        // tokens.txt: 400 Hz picks token 4, 800 Hz token 8
        waitFor("two utterances", () -> "\n三\n七".equals(call("getSTTResult")));
        assertEquals(true, call("stopSTT"));
        assertEquals(false, call("isSTTRunning"));
    }

    @Test
    public void startBeforeInitializationRecordsAndASecondStartReleasesTheFirstRecorder() {
        List<AudioRecord> records = feedMicrophone();
        assertEquals(true, call("startSTT"));
        waitFor("two utterances", () -> "\n三\n七".equals(call("getSTTResult")));
        assertEquals(true, call("startSTT"));
        // After the second start the first recorder reports STATE_UNINITIALIZED, which the test
        // takes as released, and the transcript is empty again.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, records.get(0).getState());
        assertEquals("", call("getSTTResult"));
        assertEquals(true, call("stopSTT"));
    }

    @Test
    public void startWithoutMicrophonePermissionIsRejected() {
        assertEquals("Permission denied", call("startSTT"));
    }
}
