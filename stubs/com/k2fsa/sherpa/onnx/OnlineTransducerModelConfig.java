// Stand-in for the sherpa-onnx speech engine (no registry serves it, no model can be had): only what this app calls.
package com.k2fsa.sherpa.onnx;

public class OnlineTransducerModelConfig {
    final String encoder;
    final String decoder;
    final String joiner;

    public OnlineTransducerModelConfig(String encoder, String decoder, String joiner) {
        this.encoder = encoder;
        this.decoder = decoder;
        this.joiner = joiner;
    }
}
