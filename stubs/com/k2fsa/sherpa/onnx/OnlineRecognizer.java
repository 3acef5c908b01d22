// Stand-in for the sherpa-onnx speech engine (no registry serves it, no model can be had): only what this app calls.
// It recognises no speech: each voiced stretch of audio becomes one token of the tokens file, picked by its pitch.
package com.k2fsa.sherpa.onnx;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnlineRecognizer {
    /** 20 ms at 16 kHz. */
    private static final int FRAME = 320;
    /** A frame whose RMS is above this is voiced. */
    private static final double VOICED_RMS = 0.02;

    private final List<String> tokens = new ArrayList<>();
    private final EndpointConfig endpointConfig;
    private final int sampleRate;

    public OnlineRecognizer(AssetManager assetManager, OnlineRecognizerConfig config) {
        OnlineModelConfig model = config.modelConfig;
        endpointConfig = config.enableEndpoint ? config.endpointConfig : null;
        sampleRate = config.featConfig.sampleRate;
        try {
            // This only checks that the model files open, whereas sherpa-onnx loads them into its
            // native engine.
            for (String file : new String[]{model.transducer.encoder, model.transducer.decoder, model.transducer.joiner}) {
                assetManager.open(file).close();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(model.tokens), StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    tokens.add(line.trim().split("\\s+")[0]);
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot load model: " + e.getMessage(), e);
        }
    }

    /**
     * The hotwords are ignored here, whereas sherpa-onnx uses them to bias decoding.
     */
    public OnlineStream createStream(String hotwords) {
        return new OnlineStream();
    }

    public boolean isReady(OnlineStream stream) {
        return stream.samples.length >= FRAME;
    }

    /** Takes one frame: voiced frames extend the stretch under way, a silent one ends it as a token. */
    public synchronized void decode(OnlineStream stream) {
        float[] frame;
        synchronized (stream) {
            frame = Arrays.copyOf(stream.samples, FRAME);
            stream.samples = Arrays.copyOfRange(stream.samples, FRAME, stream.samples.length);
        }
        double energy = 0;
        int crossings = 0;
        for (float sample : frame) {
            energy += sample * sample;
            if ((sample >= 0) != (stream.lastSample >= 0)) {
                crossings++;
            }
            stream.lastSample = sample;
        }
        stream.utteranceSamples += FRAME;
        if (Math.sqrt(energy / FRAME) > VOICED_RMS) {
            stream.voicedSamples += FRAME;
            stream.voicedZeroCrossings += crossings;
            stream.trailingSilenceSamples = 0;
            return;
        }
        stream.trailingSilenceSamples += FRAME;
        if (stream.voicedSamples > 0) {
            // Two zero crossings a period.
            double hz = stream.voicedZeroCrossings / 2.0 * sampleRate / stream.voicedSamples;
            stream.tokens.add(tokens.get((int) (Math.round(hz / 100) % tokens.size())));
            stream.voicedSamples = 0;
            stream.voicedZeroCrossings = 0;
        }
    }

    public boolean isEndpoint(OnlineStream stream) {
        if (endpointConfig == null) {
            return false;
        }
        float silence = stream.trailingSilenceSamples / (float) sampleRate;
        return silence >= (stream.tokens.isEmpty() ? endpointConfig.rule1MinTrailingSilence : endpointConfig.rule2MinTrailingSilence)
                || stream.utteranceSamples / (float) sampleRate >= endpointConfig.rule3MinUtteranceLength;
    }

    public OnlineRecognizerResult getResult(OnlineStream stream) {
        // The result joins the picked tokens with spaces, whereas sherpa-onnx returns the text the
        // model decoded.
        return new OnlineRecognizerResult(String.join(" ", stream.tokens));
    }

    public void reset(OnlineStream stream) {
        stream.tokens.clear();
        stream.utteranceSamples = 0;
        stream.trailingSilenceSamples = 0;
        stream.voicedSamples = 0;
        stream.voicedZeroCrossings = 0;
    }
}
