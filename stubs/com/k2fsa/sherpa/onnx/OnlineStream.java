// Stand-in for the sherpa-onnx speech engine (no registry serves it, no model can be had): only what this app calls.
package com.k2fsa.sherpa.onnx;

import java.util.ArrayList;
import java.util.List;

/** Audio not yet decoded, and what has been decoded of the current utterance. */
public class OnlineStream {
    float[] samples = new float[0];
    final List<String> tokens = new ArrayList<>();
    /** Samples of the current utterance, of its trailing silence, and of the voiced stretch under way. */
    long utteranceSamples;
    long trailingSilenceSamples;
    long voicedSamples;
    long voicedZeroCrossings;
    float lastSample;

    /**
     * Ignores sampleRate, unlike sherpa-onnx, which resamples other rates.
     */
    public synchronized void acceptWaveform(float[] waveform, int sampleRate) {
        float[] joined = new float[samples.length + waveform.length];
        System.arraycopy(samples, 0, joined, 0, samples.length);
        System.arraycopy(waveform, 0, joined, samples.length, waveform.length);
        samples = joined;
    }

    /**
     * Only empties samples; sherpa-onnx frees the native stream.
     */
    public void release() {
        samples = new float[0];
    }
}
