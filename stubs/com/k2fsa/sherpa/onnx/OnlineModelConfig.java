// Stand-in for the sherpa-onnx speech engine (no registry serves it, no model can be had): only what this app calls.
package com.k2fsa.sherpa.onnx;

public class OnlineModelConfig {
    OnlineTransducerModelConfig transducer;
    String tokens;

    public void setTransducer(OnlineTransducerModelConfig transducer) {
        this.transducer = transducer;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    /**
     * The model type and debug flag are ignored here, whereas sherpa-onnx passes them to its
     * engine.
     */
    public void setModelType(String modelType) {
    }

    public void setDebug(boolean debug) {
    }
}
