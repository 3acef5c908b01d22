// Stand-in for the sherpa-onnx speech engine (no registry serves it, no model can be had): only what this app calls.
package com.k2fsa.sherpa.onnx;

public class FeatureConfig {
    final int sampleRate;

    public FeatureConfig(int sampleRate, int featureDim, float dither) {
        // featureDim and dither are dropped, while sherpa-onnx keeps them in its config.
        this.sampleRate = sampleRate;
    }
}
