/*
 * Runs streaming speech recognition on the device with a sherpa-onnx online recognizer and
 * publishes the running transcript. initializeSherpa builds the recognizer once, on a
 * single-thread executor under a write lock, after copying the model asset tree into app storage.
 * startSTT waits for that build, then opens a 16 kHz mono microphone recorder and starts
 * processSamples on its own thread. That thread decodes 100 ms chunks and joins finished sentences
 * into the transcript that getSTTResult returns. stopSTT clears the recording flag and releases
 * the recorder.
 */
package com.dorsafen.money.ai;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.k2fsa.sherpa.onnx.EndpointConfig;
import com.k2fsa.sherpa.onnx.FeatureConfig;
import com.k2fsa.sherpa.onnx.OnlineModelConfig;
import com.k2fsa.sherpa.onnx.OnlineRecognizer;
import com.k2fsa.sherpa.onnx.OnlineRecognizerConfig;
import com.k2fsa.sherpa.onnx.OnlineStream;
import com.k2fsa.sherpa.onnx.OnlineTransducerModelConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SherpaONNX {
    /**
     * Built at most once by initializeSherpa and not cleared afterwards; startSTT reads it only
     * after waiting on the build.
     */
    private OnlineRecognizer recognizer;
    /**
     * Replaced by startSTT and released and nulled by stopSTT, while the recording thread reads it
     * concurrently.
     */
    private AudioRecord audioRecord;
    /**
     * The recorder, the feature config and every acceptWaveform call use this rate, so they stay
     * in agreement.
     */
    private final int sampleRateInHz = 16000;
    private Thread recordingThread;
    /**
     * Volatile, so the recording loop on its own thread sees a stop set from a bridge thread.
     */
    private volatile boolean isRecording = false;
    /**
     * Reset to 0 by startSTT and incremented only when an endpoint yields non-empty text.
     */
    private int idx = 0; // sentence index
    /**
     * Only the write lock is taken, around building the recognizer.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Committed sentences, each preceded by "\n"; written by the recording thread and cleared by
     * startSTT.
     */
    private String lastText = "";
    /**
     * Volatile, so getSTTResult sees the latest transcript published by the recording thread.
     */
    private volatile String runningText = "";
    /**
     * A single thread means overlapping initialization requests run in submission order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    @ReactMethod
    public Future<?> initializeSherpa(Context context, Promise promise) {
        // The single-thread executor runs initializations one at a time, and the write lock is
        // held while the recognizer is built. The returned future completes when this one is done.
        return executorService.submit(() -> {
            try {
                lock.writeLock().lock();
                // A later call finds the recognizer built and only resolves true.
                if (recognizer == null) {
                    String modelDirRelative = "ai/icefall-asr-zipformer-streaming-wenetspeech-20230615";
                    String encoder = modelDirRelative + "/encoder-" +
                            "epoch-12-avg-4-chunk-16-left-128.int8.onnx";
                    String decoder = modelDirRelative + "/decoder-" +
                            "epoch-12-avg-4-chunk-16-left-128.onnx";
                    String joiner = modelDirRelative + "/joiner-" +
                            "epoch-12-avg-4-chunk-16-left-128.onnx";
                    String tokens = modelDirRelative + "/tokens.txt";
                    // Copies the asset directory into the files directory under the same relative
                    // path, skipping files that already exist there.
                    initializeSherpaDir(context, modelDirRelative, modelDirRelative);
                    // The sample rate matches the one the microphone records at.
                    FeatureConfig featureConfig = new FeatureConfig(sampleRateInHz, 80, 0.0F);
                    EndpointConfig endpointConfig = new EndpointConfig();
                    OnlineRecognizerConfig config = new OnlineRecognizerConfig();
                    config.setFeatConfig(featureConfig);
                    config.setEndpointConfig(endpointConfig);
                    // Enables the isEndpoint check that processSamples uses to split the
                    // transcript into sentences.
                    config.setEnableEndpoint(true);
                    OnlineModelConfig modelConfig = new OnlineModelConfig();
                    modelConfig.setTransducer(new OnlineTransducerModelConfig(encoder, decoder, joiner));
                    modelConfig.setTokens(tokens);
                    modelConfig.setModelType("zipformer2");
                    modelConfig.setDebug(false);
                    config.setModelConfig(modelConfig);
                    // Built from the AssetManager, so the model paths above are resolved against
                    // the app's assets.
                    recognizer = new OnlineRecognizer(context.getAssets(), config);
                }
            } finally {
                if (promise != null) {
                    // If construction threw, this still resolves false, and the exception then
                    // surfaces through the future's get().
                    promise.resolve(recognizer != null);
                }
                // Unlocking in finally keeps a failed build from leaving the lock held.
                lock.writeLock().unlock();
            }
        });
    }

    @ReactMethod
    public void startSTT(Context context, Promise promise) {
        // Queues initialization, which is waited for below once permission is known. The null
        // promise means nothing reports its result.
        Future<?> initialization = initializeSherpa(context, null);
        // Initialization has already been queued, so it runs even when permission is refused.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            promise.reject("Permission denied");
            return;
        }
        try {
            // The recording thread needs the recognizer, so recording starts only once it is built.
            initialization.get();
        } catch (ExecutionException | InterruptedException e) {
            // A failure is only logged; the null check below decides the outcome.
            Log.e("LemonAI", "Failed to initialize", e);
        }
        // A failed build resolves false rather than rejecting.
        if (recognizer == null) {
            promise.resolve(false);
            return;
        }
        if (recordingThread != null) {
            // A start while recording ends that session first: its thread is done and its
            // recorder released before the new ones begin.
            isRecording = false;
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            audioRecord.stop();
            audioRecord.release();
        }
        // Twice the minimum byte size the platform reports for this format.
        final int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC, sampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        isRecording = true;
        // Cleared before the thread starts, so a new session never shows the previous transcript.
        lastText = "";
        idx = 0;
        runningText = "";

        recordingThread = new Thread(() -> processSamples());
        recordingThread.start();
        // Resolves true once the thread has started, before any audio has been decoded.
        promise.resolve(true);
    }

    @ReactMethod
    public void stopSTT(Promise promise) {
        // The loop exits after its current read; the thread is not joined here.
        isRecording = false;
        // With no active recorder this only resolves true.
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            // Nulled so the next startSTT does not try to join a finished session's thread.
            recordingThread = null;
        }
        promise.resolve(true);
    }

    @ReactMethod
    public void isSTTRunning(Promise promise) {
        // True from a successful startSTT until stopSTT, or until a later startSTT tears down the
        // previous session.
        promise.resolve(isRecording);
    }

    @ReactMethod
    public void getSTTResult(Promise promise) {
        promise.resolve(runningText);
    }

    private void processSamples() {
        // One stream per session, released when the loop ends.
        OnlineStream stream = recognizer.createStream("");
        final int interval = 100; // ms
        // For example, 100 * 16000 / 1000 gives 1600 samples per read.
        final int bufferSize = (int) (interval * sampleRateInHz / 1000.0); // in samples
        short[] buffer = new short[bufferSize];
        while (isRecording) {
            // Read the field once; stopSTT may clear it from another thread
            AudioRecord record = audioRecord;
            // -1 once the recorder is gone; it is treated like an empty read, and the loop
            // rechecks the flag.
            int ret = record != null ? record.read(buffer, 0, buffer.length) : -1;
            if (ret > 0) {
                float[] samples = new float[ret];
                for (int i = 0; i < ret; i++) {
                    // Scales 16-bit PCM into [-1, 1): -32768 maps to -1.0 and 32767 to about
                    // 0.99997.
                    samples[i] = buffer[i] / 32768.0f;
                }
                stream.acceptWaveform(samples, sampleRateInHz);
                // Decodes every frame that is ready, so the partial result covers all audio read
                // so far.
                while (recognizer.isReady(stream)) {
                    recognizer.decode(stream);
                }
                boolean isEndpoint = recognizer.isEndpoint(stream);
                String text = recognizer.getResult(stream).getText();
                if (isEndpoint) {
                    // Append 0.8 s of silence at the end
                    float silenceTail = 0.8f;
                    // At 16000 Hz that is 12800 zero samples, which lets the model finish the last
                    // words.
                    float[] tailPadding = new float[(int) (sampleRateInHz * silenceTail)];
                    stream.acceptWaveform(tailPadding, sampleRateInHz);
                    // Let decoder consume the rest
                    while (recognizer.isReady(stream)) {
                        recognizer.decode(stream);
                    }
                    text = recognizer.getResult(stream).getText();
                }
                // The transcript is the committed text plus the current partial sentence, e.g.
                // lastText "\nA" and text "B" give "\nA\nB".
                String allText = lastText;

                if (!TextUtils.isEmpty(text)) {
                    allText = lastText + "\n" + text;
                }
                if (isEndpoint) {
                    // Resetting after an endpoint makes the next sentence decode from an empty
                    // state.
                    recognizer.reset(stream);
                    if (!TextUtils.isEmpty(text)) {
                        // An endpoint with empty text commits nothing, so silence adds no blank
                        // lines.
                        lastText = lastText + "\n" + text;
                        allText = lastText;
                        idx += 1;
                    }
                }
                runningText = allText;
            }
        }
        stream.release();
    }

    /**
     * Recursively mirrors an asset directory into the files directory at outputDirRelative.
     */
    private void initializeSherpaDir(Context context, String assetsDir, String outputDirRelative) {
        AssetManager assetManager = context.getAssets();
        File outputDirFile = new File(context.getFilesDir(), outputDirRelative);
        if (!outputDirFile.exists()) {
            outputDirFile.mkdirs();
        }
        try {
            String[] assetsList = assetManager.list(assetsDir);
            // A null listing leaves nothing to copy.
            if (assetsList == null) return;
            for (String asset : assetsList) {
                // An empty assetsDir denotes the asset root, so no separator is added.
                String assetPath = assetsDir.isEmpty() ? asset : (assetsDir + "/" + asset);
                File outFile = new File(outputDirFile, asset);
                // A non-empty listing marks a directory, which is recreated and copied
                // recursively; anything else is copied as a file.
                if (Objects.requireNonNull(assetManager.list(assetPath)).length > 0) {
                    outFile.mkdirs();
                    initializeSherpaDir(context, assetPath, outputDirRelative + "/" + asset);
                } else {
                    // Files already present are kept, so later launches do not copy them again.
                    if (!outFile.exists()) {
                        // Both streams are closed on success and on an I/O error alike.
                        try (InputStream inputStream = assetManager.open(assetPath);
                             OutputStream outputStream = new FileOutputStream(outFile)) {
                            byte[] buffer = new byte[8192];
                            int bytes;
                            while ((bytes = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, bytes);
                            }
                            outputStream.flush();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An I/O error stops copying at this directory level only; it is logged, and the
            // caller goes on to build the recognizer.
            Log.e("LemonAI", "Failed to copy assets", e);
        }
    }
}
